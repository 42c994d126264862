package cn.talreno.network;

public final class R {

    public static final class string {
        public static final int action_settings = 2131165259;
        public static final int app_name = 2131165260;
        public static final int err_nouser = 2131165287;
        public static final int err_param = 2131165288;
        public static final int err_pwd = 2131165289;
        public static final int err_sign_file = 2131165290;
        public static final int err_sign_pwd = 2131165291;
        public static final int err_sign_pwd_unkonw = 2131165292;
        public static final int err_unknow = 2131165293;
        public static final int hello_world = 2131165299;
    }

}
