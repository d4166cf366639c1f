package org.solmera.plugin.systemlib.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer JS receives: a code from {@link ErrorCode} and, on success, the data.
 */
public class JSResponseInfo {
    public int code = ErrorCode.CODE_SUCCESS;
    public Object data;

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
