/*
 * Remembers which API version was fetched and for which ITSM URL and project, so that a change in
 * either one can invalidate the version.
 */
package cn.talreno.esign.tsignlivenesssdk.bean;

import cn.talreno.network.util.androidCommonMaster.StringUtils;

public class ApiVersionBean extends SavePreferencesBean {
    public int apiVersion=-1;
    public String itsmUrl;
    public String projectId;

    /**
     * 判断itsm和projectId有没有发生改变
     */
    public boolean judgeItsmAndProjectChange(String itsmUrl1,String projectId1){
        // Compares the URL first, then the project; either mismatch sets apiVersion to -1 and
        // returns true. Example: stored (u, p) called with (u, q) gives true.
        boolean itsmAndProjectChange=false;
        if(!StringUtils.isEquals(itsmUrl,itsmUrl1)){
            itsmAndProjectChange=true;
            apiVersion=-1;
        }else if(!StringUtils.isEquals(projectId,projectId1)){
            itsmAndProjectChange=true;
            apiVersion=-1;
        }
        return itsmAndProjectChange;
    }

}
