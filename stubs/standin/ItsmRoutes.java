/*
 * Stand-in server routes (see StandInServer): the ITSM's getInterfaceVersion and getAPIInfo, and the
 * business admin's projectLogin, sendLoginCode and sendVerifyCode.
 */
package standin;

class ItsmRoutes {

    static void register(final StandInServer s) {
        s.route("/tgmonitor/version/getInterfaceVersion", true, r -> StandInServer.ok().put("data", s.apiVersion));
        s.route("/tgmonitor/rest/app!getAPIInfo", true, r -> StandInServer.ok()
                .put("data", String.valueOf(s.apiVersion))
                .put("host", "127.0.0.1").put("port", String.valueOf(s.port()))
                .put("host_tech", "127.0.0.1").put("port_tech", String.valueOf(s.port()))
                .put("OSS_HOST", s.url()).put("OSS_BUCKET_NAME", s.bucket)
                .put("businessAdminServerUrl", s.url() + "/businessadmin")
                .put("sessionId", StandInServer.newId()));

        String account = "/businessadmin/service/ba/account/";
        s.route(account + "projectLogin", true, r -> {
            if (!tokenValid(s, r))
                return StandInServer.error(10010, "token无效，请重新登录");
            return StandInServer.ok().put("token", s.token).put("equipId", r.query.get("equipId")).put("projectId", s.projectId);
        });
        s.route(account + "sendLoginCode", true, r -> {
            String mobile = r.query.get("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}"))
                return StandInServer.error(10011, "手机号码格式不正确");
            return StandInServer.ok().put("mobile", mobile).put("equipId", r.query.get("equipId"));
        });
        s.route(account + "sendVerifyCode", true, r -> {
            if (!tokenValid(s, r))
                return StandInServer.error(10010, "token无效，请重新登录");
            String mobile = r.query.get("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}"))
                return StandInServer.error(10011, "手机号码格式不正确");
            return StandInServer.ok().put("mobile", mobile).put("from", r.query.get("from"));
        });
    }

    private static boolean tokenValid(StandInServer s, StandInServer.Request r) {
        return s.token != null && s.token.equals(r.query.get("token"));
    }
}
