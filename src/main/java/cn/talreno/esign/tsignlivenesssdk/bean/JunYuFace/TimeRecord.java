/*
 * Serializable holder of four string fields, each null until a caller assigns it.
 */
package cn.talreno.esign.tsignlivenesssdk.bean.JunYuFace;

import java.io.Serializable;

public class TimeRecord implements Serializable {

    public String time_photo;
    public String time_liveness;
    public String time_start;
    public String back_photo;
}
