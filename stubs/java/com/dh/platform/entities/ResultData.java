// Stand-in for the platform SDK: a failure result, sent to the game as the JSON of what was set.
package com.dh.platform.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultData {
    private final JSONObject json = new JSONObject();

    public ResultData code(int code) {
        return put("code", code);
    }

    public ResultData desc(String desc) {
        return put("desc", desc);
    }

    public ResultData cancel(boolean cancel) {
        return put("cancel", cancel);
    }

    private ResultData put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
