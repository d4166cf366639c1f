/*
 * Plain holder for one notification event. PushReceiver.save fills it field by field and hands it
 * to PushDao.insertOrUpdate.
 */
package org.solmera.plugin.jpush.push;

/**
 * One push notification as PushDao stores it. actionType 1 is received, 2 is opened.
 */
public class PushModel {
    /**
     * Set from which receiver callback ran, not from anything in the message.
     */
    private int actionType;
    /**
     * Copied from NotificationMessage.notificationId.
     */
    private int notificationId;
    private String contentTitle;
    private String msgId;
    /**
     * The notification's extras as JPush delivers them, stored as a string without parsing.
     */
    private String extra;
    /**
     * The body text of the notification.
     */
    private String alert;
    /**
     * The SDK's numeric alert type turned into text with String.valueOf; 1 is stored as "1".
     */
    private String alertType;

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getAlertType() {
        return alertType;
    }

    public void setAlertType(String alertType) {
        this.alertType = alertType;
    }
}
