/*
 * Immutable SDK settings built through the nested Builder. The Builder fills defaults for anything
 * left unset before the private constructor copies its fields.
 */
package cn.talreno.esign.tsignlivenesssdk.bean;

import android.content.Context;

import cn.talreno.esign.tsignlivenesssdk.enums.EnumServer;

public class TESealConfig {

    final  Context context ;
    final  String project_id ;
    final  String project_secret ;
    final EnumServer server;
    /**
     * Copied from the Builder's boxed value only after build has replaced null with false.
     */
    final boolean needIdCardBack;


    private TESealConfig(Builder build){
        this.context = build.context;
        this.project_id = build.project_id;
        this.project_secret = build.project_secret;
        this.server = build.server;
        this.needIdCardBack = build.needIdCardBack;
    }

    public boolean isNeedIdCardBack() {
        return needIdCardBack;
    }

    public String getProject_id() {
        return project_id;
    }

    public String getProject_secret() {
        return project_secret;
    }

    public Context getContext() {
        return context;
    }

    public EnumServer getServer() {
        return server;
    }



    public static class Builder{
        Context context ;
        String project_id ;
        String project_secret ;
        EnumServer server;
        /**
         * Boxed so that an unset value can be detected as null and defaulted.
         */
        Boolean needIdCardBack;


        public Builder(Context context){
            // Keeps only the application context, so the config does not hold on to an Activity.
            this.context = context.getApplicationContext();
        }

        public Builder setNeedIdCardBack(boolean needIdCardBack) {
            this.needIdCardBack = needIdCardBack;
            return this;
        }

        public Builder setProject_id(String project_id) {
            this.project_id = project_id;
            return this;
        }

        public Builder setProject_secret(String project_secret) {
            this.project_secret = project_secret;
            return this;
        }

        public Builder setServer(EnumServer server) {
            this.server = server;
            return this;
        }

        public TESealConfig build(){
            // Defaults must be filled before the constructor runs, because unboxing a null
            // needIdCardBack there would throw.
            initEmptyFieldsWithDefaultValues();
            return new TESealConfig(this);
        }

        /**
         * Example: a builder given only an id and a secret yields needIdCardBack false and the
         * official server.
         */
        private void initEmptyFieldsWithDefaultValues() {
            if (needIdCardBack==null)
                needIdCardBack = false;

            if (server == null) {
                server = EnumServer.official;
            }

        }

    }
}
