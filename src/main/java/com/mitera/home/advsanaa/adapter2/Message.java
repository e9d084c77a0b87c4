/*
 * Holds one message's text and date, plus the names and ids of its sender and receiver, through
 * plain getters and setters. MessageAdapter reads these values to fill its list rows and to pick
 * the chat partner.
 */
package com.mitera.home.advsanaa.adapter2;

public class Message {
    String senderName;
    String receiverName;
    String message;
    String date;
    private String senderId;
    private String receiverId;

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }


    /**
     * Returns a fixed literal regardless of any field. MessageAdapter writes it into the sender
     * name view, and the sender name written afterwards replaces it.
     */
    public String getUserName() {
        return "sami";
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }
}
