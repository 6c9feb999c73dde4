/*
 * Hosts a conversation list in a child fragment and routes taps on it. The system-message
 * conversation opens SystemMsgActivity. Any other conversation opens ChatActivity with the
 * conversation id and, for group conversations, a chat type. refreshMessage and notifyDataChange
 * forward to the child and do nothing until onActivityCreated has set listFragment.
 */
package cn.net.evvotor.scu.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.ui.BaseFragment;
import cn.net.evvotor.scu.ui.activities.ChatActivity;
import cn.net.evvotor.scu.ui.activities.SystemMsgActivity;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.ui.EaseConversationListFragment;

public class MessageFragment extends BaseFragment {

	ConversationListFragment listFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_message, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Looking the child up first reuses the instance that the child fragment manager restores
		// after recreation, so a second copy is not added to the container.
		listFragment = (ConversationListFragment) getChildFragmentManager().findFragmentById(R.id.container);
		if (listFragment == null) {
			listFragment = new ConversationListFragment();
			getChildFragmentManager().beginTransaction().add(R.id.container, listFragment).commit();
		}

		// The click listener is attached on every onActivityCreated, so a restored child also gets
		// it.
		listFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
			@Override
			public void onListItemClicked(EMConversation conversation) {
				if ("sys_msg_id".equals(conversation.conversationId())) {
					startActivity(new Intent(getContext(), SystemMsgActivity.class));
				} else {
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					// One-to-one conversations get no chatType extra, only the userId.
					if (conversation.isGroup()) {
						// chat type: 3 = chat room, 2 = group
						if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
							intent.putExtra("chatType", 3);
						} else {
							intent.putExtra("chatType", 2);
						}

					}
					intent.putExtra("userId", conversation.conversationId());
					startActivity(intent);
				}
			}
		});
	}

	//刷新会话
	public void refreshMessage() {
		if (listFragment != null) {
			listFragment.refresh();
		}
	}

	//更新提示
	public void notifyDataChange() {
		if (listFragment != null) {
			listFragment.notifyDataChange();
		}
	}

}
