/*
 * Routes JPush broadcasts to JPushProcess. Custom messages, received notifications and opened
 * notifications each go to a new JPushProcess handler along with the intent's extras.
 * Registration, in-app message and connection-change actions are matched but do nothing.
 */
package cn.net.evvotor.scu.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.net.evvotor.scu.controller.AccountController;

public class JPushMsgReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // While no user is logged in, every JPush broadcast is dropped, so notifications then
        // neither change the unread count nor open screens.
        if (!AccountController.getInstance().isLogin()) {
            return;
        }

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

            // 自定义消息
            new JPushProcess().parseReceivedMsg(context, intent.getExtras());

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

            // 通知
            new JPushProcess().notificationReceived(context, intent.getExtras());

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

            // 点击通知
            new JPushProcess().notificationOpened(context, intent.getExtras());

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

            // 应用内消息
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {

            // 连接变化
        }
    }

}
