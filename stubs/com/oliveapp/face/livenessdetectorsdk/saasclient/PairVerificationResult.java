/*
 * Stand-in for the YiTu SaaS client's PairVerificationResult (the SDK is not served): the server's
 * answer to a package verification. A new one, kept when no answer came, counts as a failure.
 */
package com.oliveapp.face.livenessdetectorsdk.saasclient;

import java.util.ArrayList;
import java.util.List;

public class PairVerificationResult {
    /** 0 when the package shows the registered user. */
    public int result = -1;
    public double similarity;
    /** "OK" when a comparison was made, else why not. */
    public String explanation = "没有得到验证结果";
    /** Base64 JPEG images of the package's face. */
    public List<String> imageContents = new ArrayList<>();
}
