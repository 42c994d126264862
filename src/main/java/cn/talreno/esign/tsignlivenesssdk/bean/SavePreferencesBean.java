/*
 * Lets a subclass store itself in the app's default SharedPreferences as a Base64 string of its
 * Java serialization, keyed by its simple class name, and read or blank that entry. Each method
 * takes its context from TESeal's config, so TESeal must be initialised first. Reading returns a
 * new object rather than filling this one.
 */
package cn.talreno.esign.tsignlivenesssdk.bean;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import cn.talreno.esign.tsignlivenesssdk.TESeal;
import cn.talreno.network.util.androidCommonMaster.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

/**
 * bean基类，是需要保存的bean要继承该类
 */
public class SavePreferencesBean implements Serializable {

    /**
     * Changing this value makes entries saved earlier fail to deserialize, and ReadFromPreferences
     * then returns null.
     */
    private static final long serialVersionUID = 3L;

    /**
     * 清空本地存储的对象信息
     */
    public void clearPreferences(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TESeal.getInstance().getConfig().getContext());
        SharedPreferences.Editor editor = preferences.edit();
        // Writes an empty string instead of removing the key; ReadFromPreferences treats an empty
        // entry as absent and returns null.
        editor.putString(getClass().getSimpleName(), "");
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * 保存当前对象到本地
     */
    public void save2Preferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TESeal.getInstance().getConfig().getContext());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            // 获取ObjectOutputStream
            oos = new ObjectOutputStream(baos);
            // 将对象放到OutputStream中
            oos.writeObject(this);
            // 将对象转换成byte数组，并将其进行base64编码
            String oAuth_Base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            // 将base64编码后的字符串写进SharedPreferences中
            SharedPreferences.Editor editor = preferences.edit();
            // The key is the runtime class's simple name, so each subclass has its own slot and a
            // later save overwrites the earlier one.
            editor.putString(getClass().getSimpleName(), oAuth_Base64);
            editor.commit();
            Log.i("ok", getClass().getSimpleName() + "存储信息成功:" + toString());
        } catch (IOException ioe) {
            Log.i("ok", getClass().getSimpleName() + "存储信息失败！" + ioe.getMessage());
        }

    }

    /**
     * 将保存到本地的对象读取出来
     * @return
     */
    public SavePreferencesBean ReadFromPreferences(){
        // Returns null when nothing is stored, the entry is blank, or deserialization fails;
        // callers must cast the result to their subclass.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TESeal.getInstance().getConfig().getContext());
        String productBase64 = preferences.getString(this.getClass().getSimpleName(), "");
        //判断空
        if (!StringUtils.isEmpty(productBase64)) {
            // 读取字节
            byte[] base64 = Base64.decode(productBase64, Base64.DEFAULT);

            // 封装到字节流
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            try {
                // 再次封装
                ObjectInputStream bis = new ObjectInputStream(bais);
                try {
                    // 读取对象
                    return (SavePreferencesBean) bis.readObject();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (StreamCorruptedException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

}
