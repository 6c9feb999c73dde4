/*
 * Robolectric tests of booking horse-riding sessions: the lesson card opens sessions by day, a
 * session lists its horses, and a chosen horse is booked, shown in the booking's details and
 * cancelled. Further tests open a horse's web page, check that full sessions and unpicked horses
 * are refused, and check that screens closed before their answers arrive raise no errors.
 * sessionsOnDay3 opens the sessions and moves from day 2 to day 3, horse finds a grid cell by
 * name, and closedBeforeAnswer collects the RxJava errors that late answers raise. The booking
 * test relies on its own order: the final cancel must free the session for the last sessionsOnDay3
 * call.
 */
package cn.net.evvotor.scu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.net.evvotor.scu.contract.res.ResMemberHorseLesson;
import cn.net.evvotor.scu.ui.activities.AppointEquestrianismActivity;
import cn.net.evvotor.scu.ui.activities.AppointHorseActivity;
import cn.net.evvotor.scu.ui.activities.AppointHorseDetailActivity;
import cn.net.evvotor.scu.ui.activities.AppointSuccessActivity;
import cn.net.evvotor.scu.ui.activities.MainActivity;
import cn.net.evvotor.scu.ui.activities.WebActivity;
import cn.net.evvotor.scu.ui.fragments.AppointFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HorseJobsTest extends JobTestBase {

    /** The horse card opens the sessions by day; pick a horse, book, see the booking and cancel it. */
    @Test
    public void horseLessonBookedThenCancelled() {
        login(MEMBER);
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.rbAppoint).performClick();
        // Locates the appointment fragment after its tab is clicked. get() throws if the fragment
        // is not attached.
        View page = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AppointFragment).findFirst().get().getView();
        clickRow(page.findViewById(R.id.listView), "骑马课4课时");
        Intent lessonsIntent = started(main);
        assertEquals(AppointHorseActivity.class.getName(), lessonsIntent.getComponent().getClassName());

        // Day 3 is two days ahead, which matches the date checked on the booking screen below.
        AppointHorseActivity lessons = sessionsOnDay3(lessonsIntent);
        clickRow(lessons.findViewById(R.id.listView), "马术基础课");
        AppointEquestrianismActivity appoint = launch(AppointEquestrianismActivity.class, started(lessons));
        waitFor(() -> texts(appoint).contains("闪电"));
        // The session's date is shown as today plus two days, formatted as MM月dd日.
        assertTrue(texts(appoint).contains(LocalDate.now().plusDays(2).format(DateTimeFormatter.ofPattern("MM月dd日"))));
        horse(appoint, "闪电").performClick();
        // Submitting with 闪电 selected finishes the booking screen and starts the success screen.
        appoint.findViewById(R.id.txvOp).performClick();
        waitFor(() -> appoint.isFinishing());
        Intent success = started(appoint);
        assertEquals(AppointSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertTrue(texts(launch(AppointSuccessActivity.class, success)).contains("预约成功"));

        // Reopened with the same intent; day 3 now lists the new booking as 已约.
        AppointHorseActivity again = launch(AppointHorseActivity.class, lessonsIntent);
        waitFor(() -> texts(again).contains("自由骑乘"));
        again.findViewById(R.id.day3).performClick();
        clickRow(again.findViewById(R.id.listView), "已约");
        AppointHorseDetailActivity detail = launch(AppointHorseDetailActivity.class, started(again));
        waitFor(() -> texts(detail).contains("取消预约"));
        // The trailing newline makes the match exact on the session name's line, not just a prefix
        // of a longer name.
        assertTrue(texts(detail).contains("马术基础课\n") && texts(detail).contains("1号训练场"));
        detail.findViewById(R.id.txvOperate).performClick();
        waitFor(() -> "预约已取消".equals(toast()));
        assertTrue(detail.isFinishing());
        // Its final wait needs day 3 to show no 已约 again after the cancel.
        sessionsOnDay3(lessonsIntent); // the session is free again
    }

    /** A horse's 详情 link opens its page with the payment bridge. */
    @Test
    public void horsePageOpens() {
        login(MEMBER);
        // the basic session two days ahead, as its row in AppointHorseActivity opens it
        AppointEquestrianismActivity appoint = launch(AppointEquestrianismActivity.class, new Intent()
                .putExtra("courseId", 60052).putExtra("surplusSeat", 4).putExtra("requireReservation", true));
        waitFor(() -> texts(appoint).contains("追风"));
        horse(appoint, "追风").findViewById(R.id.txvDtail).performClick();
        Intent intent = started(appoint);
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity web = launch(WebActivity.class, intent);
        assertTrue(texts(web).contains("追风"));
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.matches("http://127.0.0.1:\\d+/html/horse/3"));
    }

    /** A full session offers no booking; a disabled horse cannot be picked, and without a horse: 请选择马匹. */
    @Test
    public void horseBookingRefused() throws Exception {
        // Six HORSE reservations by member M5 on schedule "arena+2", enough for that session to
        // show 剩余空位：0.
        String[] full = new String[6];
        for (int i = 0; i < 6; i++)
            full[i] = "{\"id\":" + (29101 + i) + ",\"kind\":\"HORSE\",\"member\":\"M5\",\"schedule\":\"arena+2\",\"state\":1}";
        seedPlus("reservations", full);
        login(MEMBER);
        // The lessons intent is built directly from a ResMemberHorseLesson instead of through the
        // appointment tab.
        Intent lessonsIntent = new Intent().putExtra("data", horseLesson());
        AppointHorseActivity lessons = sessionsOnDay3(lessonsIntent);
        clickRow(lessons.findViewById(R.id.listView), "约满");
        AppointEquestrianismActivity fullSession = launch(AppointEquestrianismActivity.class, started(lessons));
        waitFor(() -> texts(fullSession).contains("剩余空位：0"));
        // A full session hides the booking button altogether.
        assertEquals(View.GONE, fullSession.findViewById(R.id.txvOp).getVisibility());

        clickRow(lessons.findViewById(R.id.listView), "马术基础课");
        AppointEquestrianismActivity appoint = launch(AppointEquestrianismActivity.class, started(lessons));
        waitFor(() -> texts(appoint).contains("老黑"));
        // 老黑 cannot be picked, so submitting shows the 请选择马匹 toast and the screen stays open.
        horse(appoint, "老黑").performClick();
        appoint.findViewById(R.id.txvOp).performClick();
        assertEquals("请选择马匹", toast());
        assertFalse(appoint.isFinishing());
    }

    /** Leaving the booking or the booked session before its details arrive: the late answer does nothing. */
    @Test
    public void horseScreensLeftBeforeAnswer() {
        login(MEMBER);
        // Each screen must raise no errors. Here courseId is an int extra; the detail screen below
        // receives it as a String.
        assertEquals(new ArrayList<>(), closedBeforeAnswer(AppointEquestrianismActivity.class,
                new Intent().putExtra("courseId", 60052).putExtra("surplusSeat", 4)));
        assertEquals(new ArrayList<>(), closedBeforeAnswer(AppointHorseDetailActivity.class,
                new Intent().putExtra("courseId", "60052")));
    }

    /** Opens the screen and closes it before its requests run, then lets them answer: the errors the answers raise. */
    static List<Throwable> closedBeforeAnswer(Class<? extends Activity> type, Intent intent) {
        List<Throwable> errors = new ArrayList<>();
        // Network work is queued on a TestScheduler instead of running. The error handler collects
        // errors that RxJava cannot deliver, such as an answer arriving for a screen that is gone.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            // The screen runs its full lifecycle to destroy. Only then are the queued requests
            // triggered and the main looper idled, so their answers arrive after the screen has
            // closed.
            Robolectric.buildActivity(type, intent).setup().pause().stop().destroy();
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Runs in finally so the global RxJava hooks are restored even when the screen throws.
            RxJavaPlugins.reset();
        }
        return errors;
    }

    /** The sessions two days ahead (tomorrow's basic session is booked in the seed, those of day 3 not). */
    private AppointHorseActivity sessionsOnDay3(Intent intent) {
        AppointHorseActivity lessons = launch(AppointHorseActivity.class, intent);
        // Waiting for 自由骑乘 shows the session list has loaded.
        waitFor(() -> texts(lessons).contains("自由骑乘"));
        lessons.findViewById(R.id.day2).performClick();
        // Day 2 shows the seed's booked session as 已约.
        waitFor(() -> texts(lessons).contains("已约"));
        lessons.findViewById(R.id.day3).performClick();
        // Waiting for 已约 to vanish confirms the list has switched to day 3 rather than still
        // showing day 2.
        waitFor(() -> !texts(lessons).contains("已约"));
        return lessons;
    }

    private static ResMemberHorseLesson horseLesson() {
        // Only the id and the lesson name are set, which is all these screens are given here.
        ResMemberHorseLesson lesson = new ResMemberHorseLesson();
        lesson.id = "C093D39A-1524-4C51-A1F5-CA08EA5DEFE4";
        lesson.lessonName = "骑马课4课时";
        return lesson;
    }

    private static View horse(AppointEquestrianismActivity appoint, String name) {
        // Only laid-out grid cells are scanned. Throws an AssertionError naming the horse when no
        // cell contains its name.
        ViewGroup grid = appoint.findViewById(R.id.listView);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (texts(grid.getChildAt(i)).contains(name)) return grid.getChildAt(i);
        throw new AssertionError(name);
    }
}
