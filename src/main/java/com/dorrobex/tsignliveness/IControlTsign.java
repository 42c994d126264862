/*
 * Callbacks that a liveness overlay uses to report its query data, start the countdown and handle
 * back.
 */
package com.dorrobex.tsignliveness;

import org.json.JSONObject;

public interface IControlTsign {

    void sendQueryData(JSONObject ret);

    void startDownCount();

    void onBackBtn();

}
