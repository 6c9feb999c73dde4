// Stand-in for EaseUI's com.hyphenate.easeui.controller.EaseUI (Hyphenate EaseUI is not served by any registry): init always succeeds.
package com.hyphenate.easeui.controller;

import android.content.Context;

import com.hyphenate.chat.EMOptions;

public class EaseUI {

    private static final EaseUI instance = new EaseUI();

    public static EaseUI getInstance() {
        return instance;
    }

    /**
     * Options ignored; nothing initialised.
     */
    public boolean init(Context context, EMOptions options) {
        return true;
    }
}
