/*
 * Shows the EaseUI chat screen with its title bar hidden after base setup.
 */
package cn.net.evvotor.scu.ui.fragments;

import com.hyphenate.easeui.ui.EaseChatFragment;

public class ChatFragment extends EaseChatFragment {
    @Override
    protected void setUpView() {
        super.setUpView();
        hideTitleBar();
    }
}
