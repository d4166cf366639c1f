package com.aldemex.http.callback;

/**
 * 请求回调：onStart 在发起请求的线程，onSuccess / onError 在主线程
 */
public abstract class Callback {

    public void onStart() {
    }

    /**
     * @param response 服务端返回的内容
     */
    public abstract void onSuccess(String response);

    public abstract void onError(Exception e);
}
