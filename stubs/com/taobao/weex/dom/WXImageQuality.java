/* Stand-in for the Weex runtime (not served; its JS and layout engines cannot run here):
 * the quality an image component asks for. */
package com.taobao.weex.dom;

public enum WXImageQuality {
    ORIGINAL, LOW, NORMAL, HIGH, AUTO
}
