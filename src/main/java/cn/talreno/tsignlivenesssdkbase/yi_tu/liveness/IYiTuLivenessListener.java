/*
 * Callbacks for a liveness run; success receives the detection frames captured when the check
 * passes.
 */
package cn.talreno.tsignlivenesssdkbase.yi_tu.liveness;

import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;

public interface IYiTuLivenessListener {
    void start();
    void success(LivenessDetectionFrames livenessDetectionFrames);
}
