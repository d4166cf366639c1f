/*
 * Callback contract through which an asynchronous result of type T is handed back.
 */
package org.solmera.plugin.wx;

public interface IFeedBack<T> {
    void onFeedback(T data);
}
