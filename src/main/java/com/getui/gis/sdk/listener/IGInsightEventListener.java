/*
 * Receives the bind outcome: a giuid on success, else a message.
 */
package com.getui.gis.sdk.listener;

/**
 * 绑定结果回调, 由接入的应用实现
 */
public interface IGInsightEventListener {

    void onSuccess(String giuid);

    void onError(String message);
}
