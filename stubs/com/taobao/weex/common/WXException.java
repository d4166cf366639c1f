/* Stand-in for the Weex runtime (not served; its JS and layout engines cannot run here):
 * a registration failure. */
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
