/*
 * Turns JPush callbacks into app behaviour: it binds the push alias to the logged-in user, parses
 * the JSON message carried in a push's extras into a ResSysInfo, keeps an unread system-message
 * count in SCUAppSharePreference, and opens the matching screen when a notification is tapped. The
 * package-private handlers are called by JPushMsgReceiver; each reads its bundle and runs
 * parseMsgInfo. The notification handlers then update the count, send one of the two action
 * broadcasts, and either forward the message to the single registered observer or call clickSkip.
 * setAlias and deleteAlias share a stored flag, so each acts only when the alias state must
 * change.
 */
package cn.net.evvotor.scu.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.config.SCUAppSharePreference;
import cn.net.evvotor.scu.contract.res.ResSysInfo;
import cn.net.evvotor.scu.controller.AccountController;
import cn.net.evvotor.scu.ui.activities.AppointDetailActivity;
import cn.net.evvotor.scu.ui.activities.AppointGroupDetailActivity;
import cn.net.evvotor.scu.ui.activities.AttendanceActivity;
import cn.net.evvotor.scu.ui.activities.CardDetailActivity;
import cn.net.evvotor.scu.ui.activities.MainActivity;
import cn.net.evvotor.scu.ui.activities.MsgDetailActivity;
import cn.net.evvotor.scu.ui.activities.MyCardActivity;

import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Set;

import org.json.JSONObject;

public class JPushProcess {

    /**
     * Actions of the broadcasts sent after a notification arrives or is opened; they carry no
     * extras, so listeners must reread the unread count from preferences.
     */
    public static final String ACTION_SYS_MSG_RECEIVE = "ACTION_SYS_MSG_RECEIVE";
    public static final String ACTION_SYS_MSG_OPEN = "ACTION_SYS_MSG_OPEN";

    // 以用户 ID（去掉 "-"）设置 Alias
    public static void setAlias(final Context context) {
        SCUAppSharePreference sp = new SCUAppSharePreference(context);
        // The flag is set only after JPush reports success, so a failed registration is tried
        // again on the next call.
        if (sp.isJPushSetAlias()) {
            return;
        }
        String userId = AccountController.getInstance().getLoginInfo().userId;
        // No alias is set while the logged-in user has no id.
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // Hyphens are stripped first, e.g. user id "ab-12-cd" becomes alias "ab12cd"; response
        // code 0 means success.
        JPushInterface.setAlias(context, userId.replaceAll("-", ""), new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                if (responseCode == 0) {
                    new SCUAppSharePreference(context).jPushSetAlias(true);
                }
            }
        });
    }

    // 删除
    public static void deleteAlias(final Context context) {
        SCUAppSharePreference sp = new SCUAppSharePreference(context);
        // There is nothing to remove unless an earlier setAlias succeeded and recorded the flag.
        if (!sp.isJPushSetAlias()) {
            return;
        }

        // An empty alias unbinds the device; the flag is cleared only on response code 0, so a
        // failed removal leaves it set and a later call can retry.
        JPushInterface.setAlias(context, "", new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                if (responseCode == 0) {
                    new SCUAppSharePreference(context).jPushSetAlias(false);
                }
            }
        });
    }

    // 消息内容在自定义字段 MSG_CONTENT 中
    public static ResSysInfo parseMsgInfo(String extras) {
        // Null or empty extras give null without any parsing.
        if (TextUtils.isEmpty(extras)) {
            return null;
        }

        ResSysInfo msgInfo = null;
        try {
            JSONObject obj = new JSONObject(extras);
            // The extras JSON holds the message as a string field that is itself JSON, so it is
            // parsed twice: first by JSONObject to pull out MSG_CONTENT, then by Gson into
            // ResSysInfo; a missing or empty field gives null.
            if (obj.has("MSG_CONTENT")) {
                String content = obj.getString("MSG_CONTENT");
                if (!TextUtils.isEmpty(content)) {
                    msgInfo = new Gson().fromJson(content, ResSysInfo.class);

                    if (msgInfo != null) {
                        msgInfo.parseCode();
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON is printed and swallowed; the result is null unless Gson already
            // produced an object before a later step threw.
            e.printStackTrace();
        }
        return msgInfo;
    }

    void parseReceivedMsg(Context context, Bundle bundle) {
        // Custom messages carry their payload under EXTRA_MESSAGE, while the notification handlers
        // below read EXTRA_EXTRA.
        ResSysInfo msgInfo = parseMsgInfo(bundle.getString(JPushInterface.EXTRA_MESSAGE));
        // Messages without a parsable code are dropped.
        if (msgInfo == null || TextUtils.isEmpty(msgInfo.code)) {
            return;
        }

        boolean isNotify = false;       // 是否通知用户
        boolean isSendBroad = false;    // 是否通知调用方
        Intent intent = null;

        if (isNotify) {
            notify(context, intent, msgInfo.title, msgInfo.desc);
        }

        if (isSendBroad) {
            context.sendBroadcast(intent);
        }
    }

    private void notify(Context context, Intent intent, String title, String content) {
        NotificationManager mg = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notify = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
                .build();
        // A random id in 0..9999999 keeps successive notifications from replacing one another in
        // most cases.
        int id = (int)(Math.random()*10000000);
        mg.notify(id, notify);
    }

    void notificationReceived(Context context, Bundle bundle) {
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        ResSysInfo pushMsg = parseMsgInfo(extra);
        SCUAppSharePreference sp = new SCUAppSharePreference(context);
        // The unread count is raised for every received notification, even when its extras fail to
        // parse.
        sp.saveUnreadSysMsgCount(sp.unreadSysMsgCount() + 1);

        Intent msgIntent = new Intent().setAction(ACTION_SYS_MSG_RECEIVE);
        // Listeners are told by broadcast first; the parsed message is then handed to the observer
        // set by setJPushMessageListen, which is skipped when parsing gave null.
        context.sendBroadcast(msgIntent);
        notifyJPushMessage(pushMsg);
    }

    void notificationOpened(Context context, Bundle bundle) {
        boolean isProcess = false;
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        ResSysInfo pushMsg = parseMsgInfo(extra);
        // An unparsable notification is ignored entirely, so the increment it caused on arrival is
        // never undone.
        if (pushMsg == null) {
            return;
        }

        SCUAppSharePreference sp = new SCUAppSharePreference(context);
        int unreadCount = sp.unreadSysMsgCount();
        // The count is floored at zero, so repeated opens cannot make it negative.
        if (unreadCount > 0) {
            unreadCount--;
        }
        sp.saveUnreadSysMsgCount(unreadCount);

        Intent readIntent = new Intent().setAction(ACTION_SYS_MSG_OPEN);
        context.sendBroadcast(readIntent);
        isProcess = clickSkip(context, pushMsg);
    }

    // 点击之后的跳转, 是否进入处理
    public static boolean clickSkip(Context context, ResSysInfo pushMsg) {
        if (pushMsg == null) {
            return false;
        }

        // The result is true exactly when a screen is started: each branch that keeps isProcess
        // true also builds an intent, and each branch that clears it leaves intent null.
        boolean isProcess = true;
        Intent intent = null;
        int codeType = -1;

        try {
            // A null or non-numeric code makes Integer.valueOf throw; the exception is caught and
            // codeType stays -1, which the check below turns into false.
            codeType = Integer.valueOf(pushMsg.code);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (codeType < 0) {
            return false;
        }
        // Example: code "1006" with relationId "42" opens AppointGroupDetailActivity with extra
        // courseId "42" and returns true, while an unknown code such as "9999" returns false
        // without starting anything.
        switch (codeType) {
            // 约课
            case 1001:
            case 1002:
            case 1004:
            case 1007:
            case 2003:
            case 2005:
            case 2008:
            case 2010:
            case 2014:
            case 2015:
            case 2018:
                // These codes use relationId as the private course id; without it no screen opens
                // and the method returns false.
                String privateCourseId = pushMsg.relationId;
                if (TextUtils.isEmpty(privateCourseId)) {
                    // 如果没有 courseID, 就不能跳转到私教订单详情
                    isProcess = false;
                } else {
                    intent = new Intent(context, AppointDetailActivity.class).putExtra("courseId", privateCourseId);
                }
                break;
            case 1006:
                String groupCourseId = pushMsg.relationId;
                if (TextUtils.isEmpty(groupCourseId)) {
                    isProcess = false;
                } else {
                    intent = new Intent(context, AppointGroupDetailActivity.class).putExtra("courseId", groupCourseId);
                }
                break;
            // Like 1006, these codes open the group course detail with relationId as courseId.
            case 1014:
            case 1016:
                String alertCourseId = pushMsg.relationId;
                if (TextUtils.isEmpty(alertCourseId)) {
                    isProcess = false;
                } else {
                    intent = new Intent(context, AppointGroupDetailActivity.class).putExtra("courseId", alertCourseId);
                }
                break;
            case 1015:
                // Code 1015 always opens a screen: potential customers have their member code
                // refreshed and go to MainActivity, and others go to the card detail with
                // relationId passed even when it is empty.
                if (AccountController.getInstance().isPotentialCustomer()) {
                    // 如果是潜在用户, 更改信息并进入首页
                    AccountController.getInstance().updateMemberCode();
                    intent = new Intent(context, MainActivity.class);
                } else {
                    // 非潜在用户, 进入卡详情
                    intent = new Intent(context, CardDetailActivity.class).putExtra("courseId", pushMsg.relationId);
                }
                break;
            case 2009:
                String attendanceCourseId = pushMsg.relationId;
                if (TextUtils.isEmpty(attendanceCourseId)) {
                    isProcess = false;
                } else {
                    intent = new Intent(context, AttendanceActivity.class).putExtra("courseId", attendanceCourseId);
                }
                break;
            case 2016:
            case 2017:
                // relationId is only checked for presence; MyCardActivity is opened without it.
                if (TextUtils.isEmpty(pushMsg.relationId)) {
                    isProcess = false;
                } else {
                    intent = new Intent(context, MyCardActivity.class);
                }
                break;
            // Codes 3003 to 3005 open the card list with no further check.
            case 3003:
            case 3004:
            case 3005:
                intent = new Intent(context, MyCardActivity.class);
                break;
            // The message's own title and desc become the detail screen's content.
            case 1027:
                // 短信公告
                intent = new Intent(context, MsgDetailActivity.class).putExtra("title", pushMsg.title).putExtra("content", pushMsg.desc);
                break;
            // Code 3007 refreshes the member code before going to MainActivity.
            case 3007:
                AccountController.getInstance().updateMemberCode();
                intent = new Intent(context, MainActivity.class);
                break;
            default:
                isProcess = false;
                break;
        }

        if (intent != null) {
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may be a receiver's context
            // rather than an activity; CLEAR_TOP clears activities above an existing instance of
            // the target.
            context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return isProcess;
    }

    /**
     * Single shared observer for incoming notifications; a new setJPushMessageListen call replaces
     * the previous one, and null turns forwarding off.
     */
    private static SingleObserver<ResSysInfo> jpushListen;

    public static void setJPushMessageListen(SingleObserver<ResSysInfo> s) {
        jpushListen = s;
    }

    public static void notifyJPushMessage(ResSysInfo msgInfo) {

        if (jpushListen != null && msgInfo != null) {
            // Each message is emitted on an io thread and delivered on the main thread; the same
            // observer is subscribed afresh every time, so its onSubscribe runs once per message.
            Single.just(msgInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(jpushListen);
        }
    }

}
