/*
 * Shows the EaseUI conversation list without its title bar and adds a long-press menu with a
 * single delete entry. The long-press handler stores the pressed conversation in a field and opens
 * the context menu. onContextItemSelected then deletes that stored conversation through EMClient
 * and refreshes the list.
 */
package cn.net.evvotor.scu.ui.fragments;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.ui.EaseConversationListFragment;

public class ConversationListFragment extends EaseConversationListFragment {
    EMConversation conversation;

    @Override
    protected void setUpView() {
        hideTitleBar();
        super.setUpView();
        conversationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Saved for onContextItemSelected, which runs later and gets no list position.
                // Returning true marks the long press as handled.
                conversation = conversationListView.getItem(i);
                conversationListView.showContextMenu();
                return true;
            }
        });

        conversationListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                contextMenu.add(0, 0, 0, "删除");
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item id 0 is the only entry this fragment adds to the menu.
        if (item.getItemId() == 0) {
            if (conversation != null) {
                EMClient.getInstance().chatManager().deleteConversation(conversation.conversationId(), true);
                refresh();
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    public void notifyDataChange() {
        // conversationListView exists only once setUpView has run, so earlier calls are ignored.
        if (conversationListView != null) {
            conversationListView.refresh();
        }
    }
}
