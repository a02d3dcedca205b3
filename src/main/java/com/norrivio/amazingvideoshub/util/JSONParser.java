package com.norrivio.amazingvideoshub.util;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/**
 * Fetches a server URL (through HttpPostClient) and parses its JSON answer.
 */
public class JSONParser {

    public JSONParser(Context context) {
    }

    /**
     * method 1 is GET, the only one the app uses, with its parameters in the URL (params null).
     * Returns null on any failure.
     */
    public JSONObject getJSONFromUrl(String url, int method, Map<String, String> params) {
        try {
            String body = HttpPostClient.SendHTTPUrl(url);
            return body == null ? null : new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }
}
