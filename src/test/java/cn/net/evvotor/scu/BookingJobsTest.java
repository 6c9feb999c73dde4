/*
 * Robolectric tests of booking: the home tab, group class seats and queues, personal-trainer
 * sessions on a coach's timeline, the booking menu, my bookings and my coaches. The helpers build
 * on JobTestBase. settle and day wait for a screen's SwipeRefreshLayout to stop, launchNext checks
 * and launches the next started Intent, and result hands a child's RESULT_OK back to its parent.
 * serverTime moves the server clock to a fixed day and hour, so rules that depend on hours in
 * advance can be tested.
 */
package cn.net.evvotor.scu;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.net.evvotor.scu.ui.activities.AppointDetailActivity;
import cn.net.evvotor.scu.ui.activities.AppointGroupActivity;
import cn.net.evvotor.scu.ui.activities.AppointGroupDetailActivity;
import cn.net.evvotor.scu.ui.activities.AppointPTActivity;
import cn.net.evvotor.scu.ui.activities.AppointPTDetailActivity;
import cn.net.evvotor.scu.ui.activities.AppointSuccessActivity;
import cn.net.evvotor.scu.ui.activities.ChatActivity;
import cn.net.evvotor.scu.ui.activities.FindDetailActivity;
import cn.net.evvotor.scu.ui.activities.MainActivity;
import cn.net.evvotor.scu.ui.activities.MyAppointActivity;
import cn.net.evvotor.scu.ui.activities.MyPTActivity;
import cn.net.evvotor.scu.ui.activities.PTAppointMenuActivity;
import cn.net.evvotor.scu.ui.activities.PTDetailActivity;
import cn.net.evvotor.scu.ui.activities.SelectPTActivity;
import cn.net.evvotor.scu.ui.activities.SelectPTTimeActivity;
import cn.net.evvotor.scu.ui.activities.SelectRemindTimeActivity;
import cn.net.evvotor.scu.ui.fragments.AppointFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home tab, group and PT bookings, my bookings, my coaches. */
public class BookingJobsTest extends JobTestBase {
    /**
     * The id these tests expect both as the chat partner's userId and as the courseId extra sent
     * when a coach is opened from my coaches.
     */
    static final String T1 = "EA6ED959-0A25-4649-A2EA-A30FC7E65358";

    /**
     * Returned from clock(). serverTime moves it, and tests reset it by setting the offset back to
     * zero.
     */
    final MovableClock serverClock = new MovableClock();

    @Override
    protected Clock clock() {
        return serverClock;
    }

    void serverTime(int day, int hour) {
        // The offset is measured from the moment of the call, so the clock reads that hour exactly
        // then and runs on from there. For example, serverTime(2, 7) means 07:00 on the day after
        // tomorrow in the system zone.
        serverClock.offset = Duration.between(Instant.now(),
                LocalDate.now().plusDays(day).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant());
    }

    // ---- helpers

    static void waitText(View root, String text) {
        // Matching is by substring on the collected text under root, so "B1\n" is needed to tell
        // seat B1 apart from B16.
        waitFor(() -> texts(root).contains(text));
    }

    static void waitText(Activity a, String text) {
        waitText(a.getWindow().getDecorView(), text);
    }

    /** Waits until the screen's load has come back (its SwipeRefreshLayout stops). */
    static <T extends Activity> T settle(T a) {
        // A refresh layout that has stopped refreshing is taken as the sign that the load has
        // returned. The activity must have a view with the id refreshLayout.
        waitFor(() -> !((SwipeRefreshLayout) a.findViewById(R.id.refreshLayout)).isRefreshing());
        return a;
    }

    /** Shows another day, after the load under way. */
    static <T extends Activity> T day(T a, int dayId) {
        // Settling first keeps the tap from racing the initial load, and settling again waits for
        // the chosen day's data.
        settle(a).findViewById(dayId).performClick();
        return settle(a);
    }

    static void waitToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    static int row(ListView list, String text) {
        // Each row's view is built through the adapter instead of reading on-screen children, so
        // rows outside the visible area are found too. Returns -1 when no row matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        return -1;
    }

    static String rowText(ListView list, String text) {
        // Callers that poll check row(...) >= 0 first, so this runs only once the row exists.
        return texts(list.getAdapter().getView(row(list, text), null, list));
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.listView);
    }

    static <T extends Activity> T launchNext(Activity from, Class<T> type) {
        Intent i = next(from);
        // Fails the test if the last started screen is not of the expected type.
        assertEquals(type.getName(), i.getComponent().getClassName());
        return launch(type, i);
    }

    /** Hands the child's result back to the screen that started it. */
    static void result(Activity parent, Intent request, Activity child) {
        // Requires the child to have finished with RESULT_OK, then delivers its result Intent
        // against the request that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        shadowOf(parent).receiveResult(request, Activity.RESULT_OK, shadowOf(child).getResultIntent());
    }

    /** Turns a NumberPicker as a finger would (listeners hear it). */
    static void turn(Activity a, int pickerId, int value) {
        // setValueInternal is called with notify set to true because NumberPicker.setValue does
        // not fire the value-change listener.
        ReflectionHelpers.callInstanceMethod(a.findViewById(pickerId), "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    static MainActivity appointTab() {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.rbAppoint).performClick();
        return main;
    }

    static ListView cards(MainActivity main) {
        // Looks for the AppointFragment among the main screen's fragments and returns its list of
        // cards. Fails if that tab has not been created.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof AppointFragment) return (ListView) f.getView().findViewById(R.id.listView);
        throw new AssertionError("no AppointFragment");
    }

    /** The timeline of the card 私教：运动康复24节 (coach 李教练), opened from the appoint tab, on day dayId. */
    static AppointPTActivity timeline109(int dayId) {
        MainActivity main = appointTab();
        clickRow(cards(main), "私教：运动康复24节");
        return day(launchNext(main, AppointPTActivity.class), dayId);
    }

    /** Taps the free 15-minute block at hh:mm (block tags count quarters from 07:30), then the 预约 block that appears: the confirm screen. */
    static AppointPTDetailActivity pickTime(AppointPTActivity pt, int hh, int mm) {
        // Waits until a rest block is shown, which means the timeline has been drawn.
        waitText(pt, "教练休息");
        ViewGroup tips = (ViewGroup) pt.findViewById(R.id.tipPanel);
        // Tags count quarter hours with 07:30 as 0, computed as (hh * 60 + mm) / 15 - 32 + 2. For
        // 10:00 that is 40 - 30 = 10, and for 15:00 it is 60 - 30 = 30.
        pt.findViewById(R.id.timePanel).findViewWithTag((hh * 60 + mm) / 15 - 8 * 4 + 2).performClick();
        // Tapping a free block adds the booking entry as the last child of tipPanel.
        tips.getChildAt(tips.getChildCount() - 1).performClick();
        return launchNext(pt, AppointPTDetailActivity.class);
    }

    static PTAppointMenuActivity menuOf20004() {
        AppointPTActivity pt = timeline109(R.id.day3);
        // On day 3 the existing booking appears as a confirmed block, and tapping it opens that
        // booking's menu.
        click(pt.findViewById(R.id.tipPanel), "已经确认");
        return launchNext(pt, PTAppointMenuActivity.class);
    }

    static AppointGroupActivity groupDay(int dayId) {
        return day(launch(AppointGroupActivity.class), dayId);
    }

    // ---- jobs

    /** The home tab shows the next PT and group booking and the top news, and links on. */
    @Test
    public void homeTabShowsNextBookingsNewsAndLinks() {
        login(MEMBER);
        MainActivity main = launch(MainActivity.class);
        waitText(main, "动感单车");
        waitText(main, "关于暂停室内冰雪乐园经营的公告");
        assertEquals("运动康复", ((TextView) main.findViewById(R.id.txvPtCourse)).getText().toString());
        assertEquals("李教练", ((TextView) main.findViewById(R.id.txvPtName)).getText().toString());
        assertEquals("动感单车", ((TextView) main.findViewById(R.id.txvGroupName)).getText().toString());
        assertTrue(texts(main).contains("十二月团课排期更新"));

        click(main.findViewById(R.id.lnlTopNews), "关于暂停室内冰雪乐园经营的公告");
        Intent news = next(main);
        assertEquals(FindDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("关于暂停室内冰雪乐园经营的公告", news.getStringExtra("title"));
        assertTrue(news.getStringExtra("url").endsWith("/html/article/50BE89C0-96D3-4791-B4B8-1CBA5947C73A"));
        main.findViewById(R.id.lnlGroupInfo).performClick();
        // The group card on the home tab opens the booked class, passing its course id.
        assertEquals("20006", next(main).getStringExtra("courseId"));

        serverTime(4, 12); // every booking is over: the tab offers to book
        MainActivity later = launch(MainActivity.class);
        waitFor(() -> later.findViewById(R.id.txvAppointPT).getVisibility() == View.VISIBLE);
        click(later.findViewById(R.id.txvAppointPT), "预约私教");
        // The personal-trainer link switches the main screen to the appoint tab without starting a
        // screen, while the group link starts AppointGroupActivity.
        assertEquals(R.id.rbAppoint, ((RadioGroup) later.findViewById(R.id.rgTabs)).getCheckedRadioButtonId());
        waitFor(() -> cards(later).isShown());
        click(later.findViewById(R.id.txvAppointGroup), "预约团操");
        assertEquals(AppointGroupActivity.class.getName(), next(later).getComponent().getClassName());
    }

    /** Book a seat in a group class by day. */
    @Test
    public void bookGroupClassSeat() {
        login(MEMBER);
        AppointGroupActivity group = groupDay(R.id.day3);
        clickRow(list(group), "动感单车");
        AppointGroupDetailActivity detail = launchNext(group, AppointGroupDetailActivity.class);
        waitText(detail, "B16");
        assertTrue(texts(detail).contains("B1\n"));
        // Tag 0 is the first seat, B1.
        detail.findViewById(R.id.positionList).findViewWithTag(0).performClick(); // B1
        detail.findViewById(R.id.txvOp).performClick();
        detail.findViewById(R.id.txvOp).performClick();
        assertEquals("预约成功", launchNext(detail, AppointSuccessActivity.class).getIntent().getStringExtra("message"));
        // The detail screen finishes after a successful booking, and reloading day 3 shows the
        // class as booked.
        assertTrue(detail.isFinishing());

        AppointGroupActivity again = groupDay(R.id.day3);
        waitFor(() -> row(list(again), "动感单车") >= 0 && rowText(list(again), "动感单车").contains("已约"));
    }

    /** Book a PT session from a card, choosing the coach, the time and the reminder. */
    @Test
    public void bookPTSessionFromCard() {
        login(MEMBER);
        MainActivity main = appointTab();
        ListView cards = cards(main);
        clickRow(cards, "私教：PT1对1私教L 10节");
        // The other card still shows its remaining count of 16 sessions.
        assertTrue(rowText(cards, "私教：运动康复24节").contains("剩余16节"));
        Intent pickCoach = next(main);
        // The tapped card passes its course id to the coach list as "cid".
        assertEquals("110", pickCoach.getStringExtra("cid"));
        SelectPTActivity coaches = launch(SelectPTActivity.class, pickCoach);
        clickRow(list(coaches), "王教练");
        Intent profile = next(coaches);
        PTDetailActivity coach = launch(PTDetailActivity.class, profile);
        waitText(coach, "中级教练");
        coach.findViewById(R.id.txvAppoint).performClick();
        // Results go back two steps: the profile returns to the coach list, and the coach list
        // returns to the main screen, which then opens that coach's timeline.
        result(coaches, profile, coach);
        result(main, pickCoach, coaches);

        AppointPTActivity pt = launchNext(main, AppointPTActivity.class);
        assertEquals("王教练", ((TextView) pt.findViewById(R.id.txvTitle)).getText().toString());
        // Choosing 10:00 on day 2 gives a 90-minute slot, 10:00 to 11:30.
        AppointPTDetailActivity confirm = pickTime(day(pt, R.id.day2), 10, 0);
        assertEquals("10:00 到 11:30", ((TextView) confirm.findViewById(R.id.txvTime)).getText().toString());

        click(confirm, "预约时间");
        Intent timeReq = next(confirm);
        SelectPTTimeActivity time = launch(SelectPTTimeActivity.class, timeReq);
        // The start-hour picker counts from 08:00, so value 14 - 8 = 6 means 14:00, and the slot
        // keeps its 90 minutes.
        turn(time, R.id.startHour, 14 - 8);
        result(confirm, timeReq, time);
        assertEquals("14:00 到 15:30", ((TextView) confirm.findViewById(R.id.txvTime)).getText().toString());
        click(confirm, "提前提醒");
        Intent remindReq = next(confirm);
        SelectRemindTimeActivity remind = launch(SelectRemindTimeActivity.class, remindReq);
        // Reminder picker value 1 is shown as one hour.
        turn(remind, R.id.remindTime, 1);
        result(confirm, remindReq, remind);
        assertEquals("1小时", ((TextView) confirm.findViewById(R.id.txvRemind)).getText().toString());
        click(confirm, "提前提醒"); // the picker opens on the chosen time
        assertEquals(1, ((NumberPicker) launchNext(confirm, SelectRemindTimeActivity.class).findViewById(R.id.remindTime)).getValue());

        click(confirm, "确认预约");
        waitToast("预约成功");
        assertTrue(confirm.isFinishing());
        // Reopening the same coach's timeline with the original Intent shows the new booking as
        // awaiting confirmation.
        AppointPTActivity again = day(launch(AppointPTActivity.class, pt.getIntent()), R.id.day2);
        waitText(again, "等待确认");
    }

    /** The menu of a PT booking messages, calls and cancels. */
    @Test
    public void ptBookingMenu() {
        login(MEMBER);
        PTAppointMenuActivity menu = menuOf20004();
        // Each action is tried on a fresh menu, launched again from this saved Intent.
        Intent again = menu.getIntent();
        click(menu, "发消息");
        Intent chat = next(menu);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(T1, chat.getStringExtra("userId"));

        menu = launch(PTAppointMenuActivity.class, again);
        click(menu, "打电话");
        Intent dial = next(menu);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Calling uses ACTION_DIAL, which opens the dialer with the number rather than placing the
        // call.
        assertEquals("tel:13900000001", dial.getDataString());

        menu = launch(PTAppointMenuActivity.class, again);
        click(menu, "取消预约");
        waitToast("成功取消");
        assertTrue(menu.isFinishing());
        AppointPTActivity pt = timeline109(R.id.day3);
        waitText(pt, "教练休息");
        // After the cancel, the day-3 timeline no longer shows the confirmed block.
        waitFor(() -> !texts(pt).contains("已经确认"));
    }

    /** My bookings, their history, and cancelling a group booking and a queue place. */
    @Test
    public void myBookingsAndCancelGroupBooking() {
        login(MEMBER);
        MyAppointActivity mine = launch(MyAppointActivity.class);
        waitFor(() -> row(list(mine), "普拉提小班") >= 0);
        assertTrue(rowText(list(mine), "普拉提小班").contains("排队中"));
        assertTrue(rowText(list(mine), "动感单车").contains("已预约"));
        click(mine, "历史预约");
        MyAppointActivity history = launchNext(mine, MyAppointActivity.class);
        waitFor(() -> row(list(history), "HIIT") >= 0);
        assertTrue(rowText(list(history), "HIIT").contains("已取消"));
        // The history view hides its own link to history.
        assertFalse(history.findViewById(R.id.txvHistory).isShown());

        // Back on the current list, the booked class is cancelled first and then the queue place.
        clickRow(list(mine), "动感单车");
        AppointDetailActivity bike = launchNext(mine, AppointDetailActivity.class);
        waitText(bike, "B3");
        assertTrue(texts(bike).contains("已预约"));
        click(bike, "取消预约");
        waitToast("预约已取消");
        assertTrue(bike.isFinishing());

        clickRow(list(mine), "普拉提小班");
        AppointDetailActivity queued = launchNext(mine, AppointDetailActivity.class);
        click(queued, "取消排队");
        waitToast("预约已取消");

        // The "history" extra opens the history view, where the two cancellations carry different
        // labels: one for a cancelled queue place and one for a cancelled booking.
        MyAppointActivity after = launch(MyAppointActivity.class, new Intent().putExtra("history", true));
        waitFor(() -> row(list(after), "普拉提小班") >= 0 && row(list(after), "动感单车") >= 0);
        assertTrue(rowText(list(after), "普拉提小班").contains("已取消排队"));
        assertTrue(rowText(list(after), "动感单车").contains("已取消"));
    }

    /** My coaches, a course chosen on the coach's page, then booking. */
    @Test
    public void myCoachesBookACourse() {
        login(MEMBER);
        MyPTActivity coaches = launch(MyPTActivity.class);
        clickRow(list(coaches), "李教练");
        Intent profile = next(coaches);
        assertEquals(T1, profile.getStringExtra("courseId"));
        PTDetailActivity coach = launch(PTDetailActivity.class, profile);
        waitText(coach, "国家一级健身教练");
        // Choosing the 90-minute course on the profile is what makes the later slot run from 15:00
        // to 16:30.
        click(coach.findViewById(R.id.rgCourses), "PT1对1私教L（90分钟）");
        assertTrue(texts(coach).contains("运动康复（60分钟）"));
        coach.findViewById(R.id.txvAppoint).performClick();
        result(coaches, profile, coach);

        AppointPTActivity pt = launchNext(coaches, AppointPTActivity.class);
        AppointPTDetailActivity confirm = pickTime(day(pt, R.id.day2), 15, 0);
        assertEquals("15:00 到 16:30", ((TextView) confirm.findViewById(R.id.txvTime)).getText().toString());
        click(confirm, "确认预约");
        waitToast("预约成功");
    }

    // ---- rules behind the jobs

    /** A full class offers 排队; when a place frees up the oldest queued member gets it. */
    @Test
    public void fullClassQueuesAndFreedPlacePromotesQueue() {
        login(MEMBER);
        AppointGroupActivity group = groupDay(R.id.day2);
        clickRow(list(group), "普拉提小班");
        // A full class is marked as fully booked, and its detail screen offers to queue instead of
        // offering seats.
        assertTrue(rowText(list(group), "普拉提小班").contains("约满"));
        AppointGroupDetailActivity detail = launchNext(group, AppointGroupDetailActivity.class);
        waitText(detail, "排队");
        detail.findViewById(R.id.txvOp).performClick();
        assertTrue(texts(launchNext(detail, AppointSuccessActivity.class)).contains("排队成功"));
        AppointGroupActivity queued = groupDay(R.id.day2);
        waitFor(() -> row(list(queued), "普拉提小班") >= 0 && rowText(list(queued), "普拉提小班").contains("排队中"));

        login("13800000005"); // 孙磊 holds both places and gives them up
        // The other member's booking of course 20011 is opened directly by id and cancelled, which
        // frees a place.
        AppointDetailActivity his = launch(AppointDetailActivity.class, new Intent().putExtra("courseId", "20011"));
        click(his, "取消预约");
        waitToast("预约已取消");

        login(MEMBER);
        AppointGroupActivity promoted = groupDay(R.id.day2);
        // The queued member has been moved up, so the list now shows the class as booked instead
        // of queued.
        waitFor(() -> row(list(promoted), "普拉提小班") >= 0 && rowText(list(promoted), "普拉提小班").contains("已约"));
    }

    /** Leaving a booking's details before they arrive: the late answer does nothing. */
    @Test
    public void bookingDetailLeftBeforeAnswer() {
        login(MEMBER);
        assertEquals(new ArrayList<>(), HorseJobsTest.closedBeforeAnswer(AppointDetailActivity.class,
                new Intent().putExtra("courseId", "20006")));
    }

    /** With 2 places chosen the member must pick 2 seats. */
    @Test
    public void seatCountMustMatchPlaces() {
        login(MEMBER);
        AppointGroupActivity group = groupDay(R.id.day3);
        clickRow(list(group), "动感单车");
        AppointGroupDetailActivity detail = launchNext(group, AppointGroupDetailActivity.class);
        waitText(detail, "B16");
        View op = detail.findViewById(R.id.txvOp), seats = detail.findViewById(R.id.positionList);
        op.performClick();
        // addIcon1 raises the number of places to 2, which txvLimit then shows.
        click(detail.findViewById(R.id.addIcon1));
        assertEquals("2", ((TextView) detail.findViewById(R.id.txvLimit)).getText().toString());
        // With two places but only the seat tagged 4 chosen, the booking is refused with a toast
        // asking for 2 seats. Adding seat 5 lets it through.
        seats.findViewWithTag(4).performClick();
        op.performClick();
        assertEquals("请选择2个位置", toast());
        seats.findViewWithTag(5).performClick();
        op.performClick();
        assertEquals("预约成功", launchNext(detail, AppointSuccessActivity.class).getIntent().getStringExtra("message"));
        AppointGroupDetailActivity after = launch(AppointGroupDetailActivity.class, detail.getIntent());
        waitFor(() -> "14".equals(((TextView) after.findViewById(R.id.txvSurplus)).getText().toString()));
    }

    /** My bookings shown again while the first page is still loading list each booking once. */
    @Test
    public void myBookingsResumedWhileLoadingListEachOnce() {
        login(MEMBER);
        // The activity is built with Robolectric.buildActivity instead of launch, so that pause
        // and resume can be driven by hand while the first page is still loading.
        MyAppointActivity mine = Robolectric.buildActivity(MyAppointActivity.class).create().start().resume().get();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(mine); // back before the first page came
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(mine);
        ListView list = list(mine);
        waitFor(() -> row(list, "普拉提小班") >= 0);
        // Waits one more second so that any second load of the page has time to land before the
        // rows are counted.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (texts(list.getAdapter().getView(i, null, list)).contains("普拉提小班")) n++;
        assertEquals(1, n);
    }

    /** A group lesson that cannot be loaded says why, and its panel can still be folded. */
    @Test
    public void groupLessonLoadErrorShown() {
        login(MEMBER);
        // No record exists for course id 999999, so the server's not-found message is shown, and
        // the screen stays open while its panel can still be folded.
        AppointGroupDetailActivity detail = launch(AppointGroupDetailActivity.class, new Intent().putExtra("courseId", "999999"));
        waitToast("记录不存在");
        click(detail, "收起");
        assertFalse(detail.isFinishing());
    }

    /** A PT booking too soon or outside the coach's hours is refused with the server's message. */
    @Test
    public void ptBookingTooSoonOrOutsideHours() {
        login(MEMBER);
        AppointPTDetailActivity confirm = pickTime(timeline109(R.id.day2), 10, 0);
        serverTime(1, 8); // two hours before the session; course 109 needs four
        click(confirm, "确认预约");
        waitToast("需至少提前4小时预约");

        // Back at real time, the four-hour rule is met, so the next refusal comes only from the
        // coach's working hours.
        serverClock.offset = Duration.ZERO;
        click(confirm, "预约时间");
        Intent timeReq = next(confirm);
        SelectPTTimeActivity time = launch(SelectPTTimeActivity.class, timeReq);
        turn(time, R.id.startHour, 22 - 8); // 22:00-23:00, the coach leaves at 22:30
        result(confirm, timeReq, time);
        click(confirm, "确认预约");
        waitToast("该时间段不可预约");
        assertFalse(confirm.isFinishing());
    }

    /** A PT booking cannot be cancelled within its course's advance hours. */
    @Test
    public void cancellingPTBookingTooLate() {
        login(MEMBER);
        PTAppointMenuActivity menu = menuOf20004();
        serverTime(2, 7); // the session is at 10:00, course 109 needs four hours
        click(menu, "取消预约");
        waitToast("开课前4小时无法取消预约");
        // The refused cancel leaves the menu open.
        assertFalse(menu.isFinishing());
    }
}
