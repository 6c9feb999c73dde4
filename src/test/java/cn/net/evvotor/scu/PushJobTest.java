/*
 * Sends JPush broadcasts straight to JPushMsgReceiver, built as push() builds them, and checks the
 * effects: the unread badge on the main screen, the unread count kept in SCUAppSharePreference,
 * and which screen an opened notification starts. Received notifications raise the count; opening
 * one starts a screen chosen by the message code and lowers the count. Started screens are read
 * from the application's queue of started activities, so each check takes the next intent in
 * order.
 */
package cn.net.evvotor.scu;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.net.evvotor.scu.config.SCUAppSharePreference;
import cn.net.evvotor.scu.contract.res.ResSysInfo;
import cn.net.evvotor.scu.jpush.JPushMsgReceiver;
import cn.net.evvotor.scu.ui.activities.AppointDetailActivity;
import cn.net.evvotor.scu.ui.activities.AppointGroupDetailActivity;
import cn.net.evvotor.scu.ui.activities.AttendanceActivity;
import cn.net.evvotor.scu.ui.activities.MainActivity;
import cn.net.evvotor.scu.ui.activities.MsgDetailActivity;
import cn.net.evvotor.scu.ui.activities.MyCardActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushJobTest extends JobTestBase {
    /**
     * The same application context both sends the broadcasts and backs the preferences read in the
     * assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void receivedNotificationCountsUnreadAndOpeningOneRoutesIt() throws Exception {
        login(MEMBER);
        MainActivity main = launch(MainActivity.class);
        TextView count = main.findViewById(R.id.txvMsgCount);
        // The badge stays hidden while nothing is unread.
        assertEquals(View.GONE, count.getVisibility());

        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "2010", "20001", "消课成功");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "1027", null, "系统公告");
        // Two received notifications, whatever their codes, make the badge read "2" and show it.
        waitFor(() -> "2".equals(count.getText().toString()));
        assertEquals(View.VISIBLE, count.getVisibility());

        // Opening the "1027" message starts the message detail screen with its title and takes the
        // count from 2 to 1.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "1027", null, "系统公告");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MsgDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("系统公告", opened.getStringExtra("title"));
        waitFor(() -> "1".equals(count.getText().toString()));
        // The stored unread count must agree with the badge.
        assertEquals(1, new SCUAppSharePreference(app).unreadSysMsgCount());
    }

    @Test
    public void openedPushRoutesByItsCode() throws Exception {
        login(MEMBER);
        assertRoute("2010", "20001", AppointDetailActivity.class, "20001");
        assertRoute("1006", "30151", AppointGroupDetailActivity.class, "30151");
        assertRoute("2009", "20003", AttendanceActivity.class, "20003");
        // Each assertRoute takes the next started intent, so these run in sequence; "3004" opens
        // the cards screen with no courseId.
        assertRoute("3004", null, MyCardActivity.class, null);

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "1001", null, "no reservation id");
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "9999", "1", "unknown code");
        // Nothing is started for code "1001" without a relation id or for the unknown "9999"; a
        // null here also shows the routes above each used up their own intent.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A notification without a message body while the attendance screen listens is counted and crashes nothing. */
    @Test
    public void notificationWithoutContentWhileListening() throws Exception {
        login(MEMBER);
        launch(AttendanceActivity.class, new Intent().putExtra("courseId", "20003"));
        // EXTRA_EXTRA holds an empty JSON object, so there is no MSG_CONTENT key at all.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .setComponent(new ComponentName(app, JPushMsgReceiver.class)).putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
        // The condition is already true, so this just idles the main looper once and lets the
        // broadcast be handled before the count is read.
        waitFor(() -> true);
        assertEquals(1, new SCUAppSharePreference(app).unreadSysMsgCount());
    }

    private void assertRoute(String code, String relationId, Class<?> screen, String courseId) throws Exception {
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, code, relationId, "t");
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The code is the assertion message, naming which route failed.
        assertEquals(code, screen.getName(), intent.getComponent().getClassName());
        assertEquals(code, courseId, intent.getStringExtra("courseId"));
    }

    /** A JPush broadcast carrying a system message, as the JPush SDK would deliver it. */
    private void push(String action, String code, String relationId, String title) throws Exception {
        ResSysInfo msg = new ResSysInfo();
        msg.code = code;
        msg.relationId = relationId;
        msg.title = title;
        // The desc is derived from the title, for example "t" gives "t内容".
        msg.desc = title + "内容";
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, JPushMsgReceiver.class))
                .putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("MSG_CONTENT", msg.toString()).toString()));
        waitFor(() -> true);
    }
}
