/* Stand-in for the Weex runtime (not served; its JS and layout engines cannot run here):
 * gives the spoken role of a component's role key. */
package com.taobao.weex.adapter;

public interface IWXAccessibilityRoleAdapter {
    String getRole(String key);
}
