// Stand-in for Hyphenate's com.hyphenate.chat.EMMessage (Hyphenate SDK is not served by any registry): a text message with its time.
package com.hyphenate.chat;

public class EMMessage {

    private final String text;
    private final long msgTime = System.currentTimeMillis();

    private EMMessage(String text) {
        this.text = text;
    }

    /**
     * The recipient is ignored here.
     */
    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(content);
    }

    public String getText() {
        return text;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
