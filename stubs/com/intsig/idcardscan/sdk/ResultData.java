/*
 * Stand-in for the IntSig recogniser's result (see CardRecognizer): the fields read from one side
 * of a card and the card's image.
 */
package com.intsig.idcardscan.sdk;

import java.util.Map;

public class ResultData {

    private final Map<String, String> fields;
    private final byte[] image;

    ResultData(Map<String, String> fields, byte[] image) {
        this.fields = fields;
        this.image = image;
    }

    public String getId() {
        return fields.get("idNo");
    }

    public String getName() {
        return fields.get("name");
    }

    public String getSex() {
        return fields.get("sex");
    }

    public String getBirthday() {
        return fields.get("birthday");
    }

    public String getAddress() {
        return fields.get("address");
    }

    public String getNational() {
        return fields.get("national");
    }

    public String getValidity() {
        return fields.get("validity");
    }

    /** The card's image, to be saved as the card photo. */
    public byte[] getImage() {
        return image;
    }
}
