/*
 * A singleton that holds the install callback and the result handler, and runs each check as an
 * asynchronous POST of the initiator's JSON to its server URL.
 */
package com.aldemex.plugin.update.manager;

import com.aldemex.http.VKHttp;
import com.aldemex.http.callback.Callback;
import com.aldemex.plugin.update.entry.UpdateInitiator;
import com.aldemex.plugin.update.impl.IUpdatePrompter;
import com.aldemex.plugin.update.impl.MCCInstallCallback;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 检查更新：把配置提交到更新服务器，返回结果交给 UpdateTools.parseUpdate
 */
public class UpdateManager {
    private static final UpdateManager instance = new UpdateManager();
    private MCCInstallCallback installWidgetCallback;
    private IUpdatePrompter prompter;

    public static UpdateManager getInstance() {
        return instance;
    }

    public UpdateManager setInstallWidgetCallback(MCCInstallCallback installWidgetCallback) {
        this.installWidgetCallback = installWidgetCallback;
        return this;
    }

    public UpdateManager setPrompter(IUpdatePrompter prompter) {
        this.prompter = prompter;
        return this;
    }

    public MCCInstallCallback getInstallWidgetCallback() {
        return installWidgetCallback;
    }

    public void check(UpdateInitiator initiator) {
        // Captured now, so a setPrompter call made while the request is in flight does not
        // redirect this check's result.
        final IUpdatePrompter checkPrompter = prompter;
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), initiator.toJsonString());
        VKHttp.post(initiator.getServerUrl()).upRequestBody(requestBody).execute(new Callback() {
            // Runs on the main thread, because PostRequest posts its callbacks there.
            @Override
            public void onSuccess(String response) {
                UpdateTools.parseUpdate(true, response, checkPrompter);
            }

            // Reached once every retry has failed or the URL is malformed; the response is then
            // passed as null.
            @Override
            public void onError(Exception e) {
                UpdateTools.parseUpdate(false, null, checkPrompter);
            }
        });
    }
}
