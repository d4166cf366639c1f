/* Stand-in for the Weex runtime (not served; its JS and layout engines cannot run here):
 * hears a page that failed. */
package com.taobao.weex.adapter;

public interface IWXJSExceptionAdapter {
    void onJSException(String bundleUrl, String exception);
}
