/* Stand-in for the Weex runtime (not served; its JS and layout engines cannot run here):
 * a page's callback function as a module sees it. */
package com.taobao.weex.bridge;

public interface JSCallback {
    /** Answers the page once; the callback is released afterwards. */
    void invoke(Object data);

    /** Answers the page and keeps the callback for further answers. */
    void invokeAndKeepAlive(Object data);
}
