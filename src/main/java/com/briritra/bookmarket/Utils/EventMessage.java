/*
 * Immutable event carrying a numeric type and a download flag; UpdateAppUtils posts it with true
 * when an installer download starts and false when it ends.
 */
package com.briritra.bookmarket.Utils;

/**
 * EventBus 消息。类型 18：APP 安装包下载状态（isDownLoading 为是否正在下载）。
 */
public class EventMessage {

    private int messageType;
    private boolean downLoading;

    public EventMessage(int messageType, boolean downLoading) {
        this.messageType = messageType;
        this.downLoading = downLoading;
    }

    public int getMessageType() {
        return messageType;
    }

    public boolean isDownLoading() {
        return downLoading;
    }
}
