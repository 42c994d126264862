/*
 * Keeps per-ID usage counts and a chosen face solution in an object that is read from and written
 * back to preferences. The constructor is private, so getInstance is the only way to get one: it
 * tries ReadFromPreferences and falls back to a fresh instance when that yields null or throws.
 * AddCount and setCurrentFace each call save2Preferences right after changing state, while
 * getCount only reads.
 */
package cn.talreno.esign.tsignlivenesssdk.bean.LocalStorage;

import cn.talreno.esign.tsignlivenesssdk.bean.SavePreferencesBean;
import cn.talreno.network.enums.EnumFaceSolution;
import cn.talreno.network.util.androidCommonMaster.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 人脸方案的统计，记录登陆的IdNo 使用了多少次
 */
public class FaceSolutionStatistics extends SavePreferencesBean {
    public static final EnumFaceSolution firstFaceSolution = EnumFaceSolution.YiTu;
    /**
     * Holds one entry per idNo as long as entries are added only through AddCount, which reuses a
     * matching entry.
     */
    private List<FaceCount> listC = new ArrayList<>();
    private EnumFaceSolution nextFace = firstFaceSolution;


    public static FaceSolutionStatistics getInstance() {
        FaceSolutionStatistics face = new FaceSolutionStatistics();
        try {
            FaceSolutionStatistics temp = (FaceSolutionStatistics) face.ReadFromPreferences();
            if (temp != null) {
                face = temp;
            }
        } catch (Exception ignored) {

        }
        return face;

    }


    public EnumFaceSolution getCurrentFace() {
        return EnumFaceSolution.YiTu;
    }

    public void setCurrentFace(EnumFaceSolution faceSolution) {
        nextFace = faceSolution;
        this.save2Preferences();
    }


    public void AddCount(String idNo) {
        FaceCount faceCount = null;
        // Scans the whole list; if several entries matched, the last one would win.
        for (int i = 0; i < listC.size(); i++) {
            if (StringUtils.isEquals(listC.get(i).idNo, idNo)) {
                faceCount = listC.get(i);
            }
        }
        // The first call for an id creates its entry, so AddCount("A") twice leaves one entry with
        // count 2.
        if (faceCount == null) {
            faceCount = new FaceCount();
            faceCount.idNo = idNo;
            listC.add(faceCount);
        }
        faceCount.count++;
        this.save2Preferences();

    }

    public int getCount(String idNo) {
        FaceCount faceCount = null;
        for (int i = 0; i < listC.size(); i++) {
            if (StringUtils.isEquals(listC.get(i).idNo, idNo)) {
                faceCount = listC.get(i);
            }
        }
        // An id never counted yields 0, e.g. getCount("B") before any AddCount("B").
        return faceCount != null ? faceCount.count : 0;
    }

    private FaceSolutionStatistics() {

    }


    private class FaceCount implements Serializable {
        String idNo;
        int count = 0;
    }
}
