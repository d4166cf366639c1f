/* Stand-in for the Weex runtime (not served; its JS and layout engines cannot run here):
 * how a bundle is handed to the JS engine. */
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC
}
