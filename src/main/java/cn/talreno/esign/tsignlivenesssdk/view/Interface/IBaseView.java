/*
 * Callbacks every view gets: show a message text, and react to onLogin.
 */
package cn.talreno.esign.tsignlivenesssdk.view.Interface;

public interface IBaseView
{
    void onShowMessage(String msg);
    void onLogin();
}
