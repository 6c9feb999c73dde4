// Stand-in for EaseUI's com.hyphenate.easeui.ui.EaseChatFragment (Hyphenate EaseUI is not served by any registry): shows and sends text messages of an in-memory conversation, built in code.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class EaseChatFragment extends EaseBaseFragment {

    private String userId;
    private EMConversation.EMConversationType chatType;
    private EMConversation conversation;
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private EditText edtMessage;

    public EaseChatFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userId = getArguments().getString("userId");
        int type = getArguments().getInt("chatType", 1);
        chatType = type == 2 ? EMConversation.EMConversationType.GroupChat
                : type == 3 ? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.Chat;

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(userId);
        title.setPadding(24, 24, 24, 24);
        root.addView(title);

        ListView listView = new ListView(getContext());
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bottom = new LinearLayout(getContext());
        edtMessage = new EditText(getContext());
        bottom.addView(edtMessage, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button btnSend = new Button(getContext());
        btnSend.setText("发送");
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = edtMessage.getText().toString();
                if (content.length() > 0) {
                    // Only appends to the in-memory conversation, while EaseUI's chat fragment
                    // also sends the message to the server through the chat manager.
                    conversation.appendMessage(EMMessage.createTxtSendMessage(content, userId));
                    edtMessage.setText("");
                    loadMessages();
                }
            }
        });
        bottom.addView(btnSend);
        root.addView(bottom);
        return root;
    }

    @Override
    protected void setUpView() {
        conversation = EMClient.getInstance().chatManager().getConversation(userId, chatType, true);
        loadMessages();
    }

    private void loadMessages() {
        rows.clear();
        for (EMMessage message : conversation.getAllMessages()) {
            rows.add(DateFormat.format("HH:mm", message.getMsgTime()) + "  " + message.getText());
        }
        adapter.notifyDataSetChanged();
    }
}
