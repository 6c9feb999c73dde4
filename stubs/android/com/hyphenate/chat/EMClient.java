// Stand-in for Hyphenate's com.hyphenate.chat.EMClient (Hyphenate SDK is not served by any registry): no server; one in-memory chat manager per process.
package com.hyphenate.chat;

public class EMClient {

    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();

    public static EMClient getInstance() {
        return instance;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    /**
     * Always 0; no server logout.
     */
    public int logout(boolean unbindToken) {
        return 0;
    }
}
