// Stand-in for EaseUI's com.hyphenate.easeui.widget.EaseConversationList (Hyphenate EaseUI is not served by any registry): a row per conversation of the chat manager, with its id and last message.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

public class EaseConversationList extends ListView {

    private final List<EMConversation> conversations = new ArrayList<EMConversation>();
    private final List<String> rows = new ArrayList<String>();
    private final ArrayAdapter<String> adapter;

    public EaseConversationList(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows);
        setAdapter(adapter);
    }

    public EMConversation getItem(int position) {
        return conversations.get(position);
    }

    public void refresh() {
        conversations.clear();
        rows.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            conversations.add(conversation);
            rows.add(conversation.getLastMessage() == null ? conversation.conversationId()
                    : conversation.conversationId() + "\n" + conversation.getLastMessage().getText());
        }
        adapter.notifyDataSetChanged();
    }
}
