/*
 * Stand-in for the Adjust SDK's event (see Adjust): a token and its callback parameters, which
 * Adjust.trackEvent logs.
 */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {

    private final String token;
    private final Map<String, String> callbackParameters = new LinkedHashMap<>();

    public AdjustEvent(String token) {
        this.token = token;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    @Override
    public String toString() {
        return token + " " + callbackParameters;
    }
}
