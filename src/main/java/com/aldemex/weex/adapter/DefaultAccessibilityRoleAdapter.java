/*
 * Answers Weex's accessibility role lookups by returning each key unchanged, null included.
 */
package com.aldemex.weex.adapter;

import com.taobao.weex.adapter.IWXAccessibilityRoleAdapter;

/**
 * 无障碍角色：原样返回
 */
public class DefaultAccessibilityRoleAdapter implements IWXAccessibilityRoleAdapter {

    @Override
    public String getRole(String key) {
        return key;
    }
}
