// Stand-in for Hyphenate's com.hyphenate.chat.EMChatManager (Hyphenate SDK is not served by any registry): conversations live in memory.
package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {

    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();

    EMChatManager() {
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public Map<String, EMConversation> getAllConversations() {
        return conversations;
    }

    /**
     * Ignores deleteMessages, which Hyphenate uses to also delete the conversation's stored
     * messages.
     */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        return conversations.remove(id) != null;
    }
}
