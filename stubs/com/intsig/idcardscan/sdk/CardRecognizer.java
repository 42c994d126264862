/*
 * Stand-in for the IntSig ID-card recogniser (not served by any registry). It reads a card from a
 * camera frame whose bytes are the card's image (JPEG or PNG) followed by a text block:
 * the line "[IDCARD]", then one "key=value" line per field, UTF-8. The front carries name, idNo,
 * sex, birthday, address, national; the back carries validity. A frame without the block, or
 * without the fields of the side asked for, is not recognised.
 */
package com.intsig.idcardscan.sdk;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CardRecognizer {

    public static final String MARKER = "\n[IDCARD]\n";

    /**
     * The card on the frame, or null when the frame shows no card of that side.
     */
    public static ResultData recognize(byte[] frame, boolean front) {
        Map<String, String> fields = readFields(frame);
        if (fields == null)
            return null;
        if (front ? empty(fields.get("name")) || empty(fields.get("idNo")) : empty(fields.get("validity")))
            return null;
        return new ResultData(fields, frame);
    }

    /**
     * The fields an image carries, or null when it carries none.
     */
    public static Map<String, String> readFields(byte[] image) {
        if (image == null)
            return null;
        String text = new String(image, StandardCharsets.ISO_8859_1);
        int at = text.lastIndexOf(MARKER);
        if (at < 0)
            return null;
        Map<String, String> fields = new HashMap<>();
        String block = new String(image, at + MARKER.length(), image.length - at - MARKER.length(), StandardCharsets.UTF_8);
        for (String line : block.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0)
                fields.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        return fields;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
