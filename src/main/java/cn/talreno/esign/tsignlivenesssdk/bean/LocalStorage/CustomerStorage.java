/*
 * Declares no members of its own, so everything it has comes from SavePreferencesBean.
 */
package cn.talreno.esign.tsignlivenesssdk.bean.LocalStorage;

import cn.talreno.esign.tsignlivenesssdk.bean.SavePreferencesBean;

public class CustomerStorage extends SavePreferencesBean {
}
