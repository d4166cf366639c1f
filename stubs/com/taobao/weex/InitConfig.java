/* Stand-in for the Weex runtime (not served; its JS and layout engines cannot run here):
 * the adapters the app hands the runtime at start. */
package com.taobao.weex;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.adapter.IWXUserTrackAdapter;

public class InitConfig {
    IWXImgLoaderAdapter imgAdapter;
    IWXJSExceptionAdapter jsExceptionAdapter;
    IWXUserTrackAdapter utAdapter;

    public static class Builder {
        private final InitConfig config = new InitConfig();

        public Builder setImgAdapter(IWXImgLoaderAdapter adapter) {
            config.imgAdapter = adapter;
            return this;
        }

        public Builder setJSExceptionAdapter(IWXJSExceptionAdapter adapter) {
            config.jsExceptionAdapter = adapter;
            return this;
        }

        public Builder setUtAdapter(IWXUserTrackAdapter adapter) {
            config.utAdapter = adapter;
            return this;
        }

        public InitConfig build() {
            return config;
        }
    }
}
