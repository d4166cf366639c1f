/*
 * Plain mutable holder for the reply that WeChatModule hands to script callbacks: an error code
 * and message, a code, country, language, state and a boolean result, which toString prints field
 * by field.
 */
package org.solmera.plugin.wx;

import android.support.annotation.NonNull;

public class WeChatAuthInfo {
    public int errCode;
    public String code;
    public String country;
    public String language;
    public String state;
    public String errMsg;
    public boolean res;

    @NonNull
    @Override
    public String toString() {
        return "{'errCode'='" + errCode + "\', 'code'='" + code + "\', 'country'='"
                + country + "\', 'language'='" + language + "\', 'state'='"
                + state + "\', 'errMsg'='" + errMsg + "\', 'res'=" + res + "}";
    }
}
