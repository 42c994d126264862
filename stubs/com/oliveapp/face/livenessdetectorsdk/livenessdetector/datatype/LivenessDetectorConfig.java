/*
 * Stand-in for the YiTu SDK's LivenessDetectorConfig (the SDK is not served): which actions a
 * liveness session asks for, how many, and how long each may take.
 */
package com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype;

import java.util.List;

public class LivenessDetectorConfig {
    /** The actions a session picks from, in order. */
    public List<Integer> candidateActionList;
    /** How many actions a session asks for. */
    public int totalActionNum;
    /** Time allowed for the face check and for each action. */
    public int timeoutMilliSecond;

    /** Level 0 asks for three actions of at most ten seconds each; each higher level for one more. */
    public void usePredefinedConfig(int level) {
        totalActionNum = 3 + level;
        timeoutMilliSecond = 10000;
    }

    public void validate() {
        if (candidateActionList == null || candidateActionList.size() < totalActionNum || totalActionNum < 1)
            throw new IllegalArgumentException("候选动作不足: " + candidateActionList + ", 需要 " + totalActionNum);
        for (Integer action : candidateActionList)
            if (action == null || action == FacialActionType.NORMAL
                    || FacialActionType.getStringResourceName(action) == null)
                throw new IllegalArgumentException("不支持的动作: " + action);
        if (timeoutMilliSecond <= 0)
            throw new IllegalArgumentException("超时时间无效: " + timeoutMilliSecond);
    }
}
