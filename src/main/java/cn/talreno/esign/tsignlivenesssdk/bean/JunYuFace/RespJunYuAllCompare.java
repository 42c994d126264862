/*
 * Reads a three-part comparison result from a JSON object into public fields. The constructor
 * passes the root to BaseResponse, reads accountUid, and builds one Response for each of
 * response_l1, response_l2 and response_l3. Each Response in turn builds its Data from its own
 * "data" member. When root is null, nothing beyond BaseResponse is read, so accountUid and all
 * three responses stay null.
 */
package cn.talreno.esign.tsignlivenesssdk.bean.JunYuFace;

import cn.talreno.esign.tsignlivenesssdk.bean.BaseResponse;
import cn.talreno.network.util.androidCommonMaster.JSONUtils;

import org.json.JSONObject;

public class RespJunYuAllCompare extends BaseResponse {

    public String accountUid;


    public Response response_l1;
    public Response response_l2;
    public Response response_l3;


    public RespJunYuAllCompare(JSONObject root) {
        super(root);
        if (root != null) {
            accountUid = JSONUtils.getString(root, "accountUid", "");


            JSONObject jsonObjectResponseL1 = JSONUtils.getJSONObject(root, "response_l1", null);
            // Built even when the member is absent: Response guards a null object, leaving code at
            // 0 and info, operation_time and data null.
            response_l1 = new Response(jsonObjectResponseL1);

            JSONObject jsonObjectResponseL2 = JSONUtils.getJSONObject(root, "response_l2", null);
            response_l2 = new Response(jsonObjectResponseL2);

            JSONObject jsonObjectResponseL3 = JSONUtils.getJSONObject(root, "response_l3", null);
            response_l3 = new Response(jsonObjectResponseL3);

        }
    }

    /**
     * Non-static inner class, so each instance is created through, and tied to, an enclosing
     * RespJunYuAllCompare.
     */
    public class Response {
        public int code;

        public String info;
        public String operation_time;

        public Data data;


        public Response(JSONObject root) {
            if (root != null) {
                code = JSONUtils.getInt(root, "code", 0);
                // the server sends this key with a trailing space
                info = JSONUtils.getString(root, "info ", "");
                operation_time = JSONUtils.getString(root, "operation_time", "");

                JSONObject jsonObjectDta = JSONUtils.getJSONObject(root, "data", null);
                // Data is likewise created from a possibly null object; in that case its three
                // photo strings stay null rather than "".
                data = new Data(jsonObjectDta);
            }
        }
    }

    public class Data {
        public String photo;
        public String photo_self;
        public String photo_capture;
        public int[] Similarity;

        public Data(JSONObject root) {
            if (root != null) {
                photo = JSONUtils.getString(root, "photo", "");
                photo_self = JSONUtils.getString(root, "photo_self", "");
                photo_capture = JSONUtils.getString(root, "photo_capture", "");
            }
        }
    }
}
