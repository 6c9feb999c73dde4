/*
 * Lazily created singleton that opens the system-message chat conversation in init and fetches
 * paged system messages, saving the newest one from the first page. init must run before
 * systemMsgList, because the first-page callback builds the preferences from the stored
 * application context.
 */
package cn.net.evvotor.scu.controller;

import android.content.Context;

import cn.net.evvotor.scu.config.SCUAppSharePreference;
import cn.net.evvotor.scu.contract.apis.ApiSysMsgList;
import cn.net.evvotor.scu.contract.res.ResSysInfo;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class MessageController {
    private static MessageController instance;
    private Context context;

    public static MessageController getInstance() {
        if (instance == null) {
            instance = new MessageController();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton
        // holds no activity.
        this.context = context.getApplicationContext();
        // 系统消息会话
        EMClient.getInstance().chatManager().getConversation("sys_msg_id", EMConversation.EMConversationType.Chat, true);
    }

    /**
     * 系统消息列表，第一页加载后保存最新一条消息
     */
    public Disposable systemMsgList(final int offset, int limit, DisposableObserver<ArrayList<ResSysInfo>> observer) {
        ApiSysMsgList apiSysMsgList = new ApiSysMsgList(offset, limit, AccountController.getInstance().getToken());
        apiSysMsgList.setCache(false);
        // Network work runs on the io scheduler and callbacks run on the main thread. doAfterNext
        // runs after the caller's observer has received each list, so the save happens after the
        // observer's onNext.
        return apiSysMsgList.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doAfterNext(new Consumer<ArrayList<ResSysInfo>>() {
                    @Override
                    public void accept(ArrayList<ResSysInfo> list) throws Exception {
                        // Only the first page (offset 0) holds the newest message. For example,
                        // offset 20 or an empty list skips the save and leaves the stored value
                        // unchanged.
                        if (offset == 0 && list != null && list.size() > 0) {
                            new SCUAppSharePreference(context).saveLatestSysMsg(list.get(0).toString());
                        }
                    }
                }).subscribeWith(observer);
    }
}
