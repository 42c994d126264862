/*
 * Holds the look of the SDK's screens as six settings. The private constructor leaves getDefault
 * as the only way to get an instance, and it fills every field, so a style never starts with
 * zeros. Callers then override single settings through the setters, which store values as given
 * without checks.
 */
package cn.talreno.esign.tsignlivenesssdk.bean.custom;

import cn.talreno.esign.tsignlivenesssdk.R;
import cn.talreno.esign.tsignlivenesssdk.enums.EnumLogo;

/**
 * 自定义样式
 */
public class CustomStyle {
    /**
     * Like the other colour fields, holds a colour resource id such as R.color.tsign_tv_main_red,
     * not an ARGB value.
     */
    private int titleBackgroundColor;
    private int titleTextColor;
    /**
     * Holds a drawable resource id; the default is a selector drawable.
     */
    private int buttonBackgroundResource;
    private int buttonTextColor;
    private EnumLogo logoIconOrText;
    private int CameraCornerColor;

    private CustomStyle() {

    }


    public static CustomStyle getDefault() {
        CustomStyle customStyle = new CustomStyle();
        // Defaults: the title and the camera corner share the same red, and the title text uses
        // the SDK's white.
        customStyle.titleBackgroundColor = R.color.tsign_tv_main_red;
        customStyle.titleTextColor = R.color.tsign_text_white;
        customStyle.buttonBackgroundResource = R.drawable.tsign_selector_login_button;
        // A platform resource from android.R, unlike the SDK's own R used for the other defaults.
        customStyle.buttonTextColor = android.R.color.white;
        // Defaults to the icon form of the logo.
        customStyle.logoIconOrText = EnumLogo.icon;
        customStyle.CameraCornerColor = R.color.tsign_tv_main_red;
        return customStyle;

    }

    public int getTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    /**
     * Expects a colour resource id; a raw colour int passed here would be stored unchanged.
     */
    public void setTitleBackgroundColor(int titleBackgroundColor) {
        this.titleBackgroundColor = titleBackgroundColor;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public int getButtonBackgroundResource() {
        return buttonBackgroundResource;
    }

    public void setButtonBackgroundResource(int buttonBackgroundResource) {
        this.buttonBackgroundResource = buttonBackgroundResource;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public void setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public EnumLogo getLogoIconOrText() {
        return logoIconOrText;
    }

    public void setLogoIconOrText(EnumLogo logoIconOrText) {
        this.logoIconOrText = logoIconOrText;
    }

    public int getCameraCornerColor() {
        return CameraCornerColor;
    }

    public void setCameraCornerColor(int cameraCornerColor) {
        CameraCornerColor = cameraCornerColor;
    }
}
