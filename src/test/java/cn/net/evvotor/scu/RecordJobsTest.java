/*
 * Checks the member's record screens against the stub club server: training plans and reports, the
 * attendance QR code, session comments, check-in by scanning, the door code, cards with their
 * check-in, rest and lesson records, salespeople, and the rows a potential customer sees in 我的.
 * Each test logs in, then launches screens directly or from the intent a click started, and waits
 * until server data shows in the visible text. QR images are decoded back with ZXing to check
 * their payloads. Expected dates are computed from today rather than fixed.
 */
package cn.net.evvotor.scu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.net.evvotor.scu.contract.res.ResMemberCard;
import cn.net.evvotor.scu.ui.activities.AccessDoorActivity;
import cn.net.evvotor.scu.ui.activities.AppointSuccessActivity;
import cn.net.evvotor.scu.ui.activities.AttendanceActivity;
import cn.net.evvotor.scu.ui.activities.CardDetailActivity;
import cn.net.evvotor.scu.ui.activities.CommentActivity;
import cn.net.evvotor.scu.ui.activities.LessenCourseActivity;
import cn.net.evvotor.scu.ui.activities.MainActivity;
import cn.net.evvotor.scu.ui.activities.MemberSaleActivity;
import cn.net.evvotor.scu.ui.activities.MyCardActivity;
import cn.net.evvotor.scu.ui.activities.PlanDetailActivity;
import cn.net.evvotor.scu.ui.activities.ScanQRCodeActivity;
import cn.net.evvotor.scu.ui.activities.TrainPlanActivity;
import cn.net.evvotor.scu.ui.activities.TrainReportActivity;
import cn.net.evvotor.scu.ui.fragments.MeFragment;
import cn.net.evvotor.scu.ui.fragments.RestRecordFragment;
import cn.net.evvotor.scu.utils.LoadImageUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gives every test here a screen 1000dp tall; how many list rows are laid out and visible depends
 * on this height.
 */
@Config(qualifiers = "h1000dp")
public class RecordJobsTest extends JobTestBase {

    /** A session's training plan, one exercise of it, and the training report. */
    @Test
    public void trainingPlanAndReport() {
        login(MEMBER);
        TrainPlanActivity plan = launch(TrainPlanActivity.class, new Intent().putExtra("courseId", "20001"));
        // clickRow waits until some row renders this text, then clicks that row as a tap would,
        // which starts the exercise screen.
        clickRow(plan.findViewById(R.id.listView), "难度：一般");
        Intent intent = started(plan);
        assertEquals(PlanDetailActivity.class.getName(), intent.getComponent().getClassName());
        String exercise = texts(launch(PlanDetailActivity.class, intent));
        // The set, repetition and weight lines must appear one after another in this order.
        assertTrue(exercise, exercise.contains("深蹲") && exercise.contains("组数：4组\n次数：12次\n负重：20kg"));

        // The report is opened directly by courseId, not through the plan screen.
        TrainReportActivity report = launch(TrainReportActivity.class, new Intent().putExtra("courseId", "20001"));
        waitFor(() -> texts(report).contains("下肢力量恢复"));
        assertTrue(texts(report).contains("运动康复") && texts(report).contains("动作标准，注意膝盖内扣")
                && texts(report).contains("4组"));
    }

    /** The session waiting for 消课 shows its QR code, from the list in 我的 and from the push. */
    @Test
    public void attendanceCode() throws Exception {
        login(MEMBER);
        MeFragment me = meTab();
        // The badge for sessions waiting for 消课 must reach "1" once the tab has loaded its data.
        waitFor(() -> "1".equals(((TextView) me.getView().findViewById(R.id.txvLessenCount)).getText().toString()));
        me.getView().findViewById(R.id.lnlLessenCourse).performClick();
        Intent intent = started(me.getActivity());
        assertEquals(LessenCourseActivity.class.getName(), intent.getComponent().getClassName());
        LessenCourseActivity list = launch(LessenCourseActivity.class, intent);
        clickRow(list.findViewById(R.id.listView), "等待消课");
        // Both screens are expected to show session "20003": one from the list row's intent, one
        // from a bare courseId as a push would give.
        AttendanceActivity fromList = launch(AttendanceActivity.class, started(list));
        AttendanceActivity fromPush = launch(AttendanceActivity.class, new Intent().putExtra("courseId", "20003"));
        for (AttendanceActivity a : new AttendanceActivity[]{fromList, fromPush}) {
            waitFor(() -> ((ImageView) a.findViewById(R.id.imgCode)).getDrawable() != null);
            assertTrue(texts(a).contains("李教练 | 运动康复"));
            // Only the payload's prefix is checked.
            assertTrue(qr(a.findViewById(R.id.imgCode)).startsWith("PT|20003|"));
        }
    }

    /** The member comments on a consumed session. */
    @Test
    public void commentOnSession() {
        login(MEMBER);
        CommentActivity comment = launch(CommentActivity.class, new Intent().putExtra("courseId", "20001"));
        waitFor(() -> texts(comment).contains("李教练 | 运动康复"));
        RatingBar stars = comment.findViewById(R.id.ratingBar);
        // The rating set here is read back as progress 4 after submitting.
        stars.setRating(4);
        ((CheckBox) comment.findViewById(R.id.ckb3)).setChecked(true);
        ((EditText) comment.findViewById(R.id.txvCmt)).setText("练得很好");
        comment.findViewById(R.id.txvSubmit).performClick();
        waitFor(() -> "评论成功".equals(toast()));
        // After a successful submit the button disappears while the entered text, tag and stars
        // stay as entered.
        waitFor(() -> comment.findViewById(R.id.txvSubmit).getVisibility() == View.GONE);
        assertEquals("练得很好", ((EditText) comment.findViewById(R.id.txvCmt)).getText().toString());
        assertTrue(((CheckBox) comment.findViewById(R.id.ckb3)).isChecked());
        assertEquals(4, stars.getProgress());
    }

    /** A session commented already shows the comment read-only, and a second comment is refused. */
    @Test
    public void secondCommentRefused() {
        login(MEMBER);
        // Session "20002" already has a comment, so its screen opens read-only with that text.
        CommentActivity done = launch(CommentActivity.class, new Intent().putExtra("courseId", "20002"));
        waitFor(() -> texts(done).contains("李教练 | 运动康复"));
        assertEquals(View.GONE, done.findViewById(R.id.txvSubmit).getVisibility());
        assertEquals("嗯这个教练还不错", ((EditText) done.findViewById(R.id.txvCmt)).getText().toString());

        // Both screens load session "20001" before either submits, so the second refusal comes
        // from the server, not from a screen already showing a comment.
        CommentActivity first = launch(CommentActivity.class, new Intent().putExtra("courseId", "20001"));
        CommentActivity second = launch(CommentActivity.class, new Intent().putExtra("courseId", "20001"));
        waitFor(() -> texts(second).contains("李教练 | 运动康复"));
        first.findViewById(R.id.txvSubmit).performClick();
        waitFor(() -> "评论成功".equals(toast()));
        second.findViewById(R.id.txvSubmit).performClick();
        waitFor(() -> "已评价过".equals(toast()));
    }

    /** Scanning the club's code checks in; the check-in shows in the card's records and uses a visit of a counted card. */
    @Test
    public void checkInByScan() {
        login(MEMBER);
        ScanQRCodeActivity scan = launch(ScanQRCodeActivity.class);
        // Feeds a generated QR bitmap straight to the decoder, skipping the camera; it returns
        // true once the frame decodes.
        assertTrue(scan.decodeFrame(LoadImageUtils.create2DCoderBitmap("SCU-CHECKIN-RQ02", 300, 300, null)));
        waitFor(() -> scan.isFinishing());
        Intent result = started(scan);
        assertEquals(AppointSuccessActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(texts(launch(AppointSuccessActivity.class, result)).contains("签到成功,请到前台领取手环"));

        CardDetailActivity card = openCard(launch(MyCardActivity.class), "运动：次卡20次");
        // The card's records must show today's check-in at that club, and its counter must read
        // 11/20 after the scan.
        waitFor(() -> texts(card).contains("运动汇: 五四店\n" + LocalDate.now() + " ") && texts(card).contains("11/20"));
    }

    /** A code that is no club's check-in code: 无效的二维码 on the failure screen. */
    @Test
    public void invalidQrCodeShownAsFailure() {
        login(MEMBER);
        ScanQRCodeActivity scan = launch(ScanQRCodeActivity.class);
        assertTrue(scan.decodeFrame(LoadImageUtils.create2DCoderBitmap("SCU-CHECKIN-XX99", 300, 300, null)));
        waitFor(() -> scan.isFinishing());
        AppointSuccessActivity failure = launch(AppointSuccessActivity.class, started(scan));
        assertTrue(texts(failure).contains("无效的二维码"));
        // The failure icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.failed, shadowOf(((ImageView) failure.findViewById(R.id.imgResult)).getDrawable()).getCreatedFromResId());
    }

    /** The door QR code holds the server's payload. */
    @Test
    public void doorAccessCode() throws Exception {
        login(MEMBER);
        AccessDoorActivity door = launch(AccessDoorActivity.class);
        waitFor(() -> ((ImageView) door.findViewById(R.id.imgCode)).getDrawable() != null);
        assertTrue(qr(door.findViewById(R.id.imgCode)).startsWith("AC|6f1c2a7e-0000-4000-8000-000000000001|"));
    }

    /** My cards; a membership card's check-in and rest records, a PT card's lesson records. */
    @Test
    public void cardsAndRecords() {
        login(MEMBER);
        LocalDate today = LocalDate.now();
        MyCardActivity cards = launch(MyCardActivity.class);
        waitFor(() -> texts(cards).contains("马术课程卡"));
        // The counted card shows its expiry date, 335 days from today, followed by 到期.
        assertTrue(texts(cards).contains("运动：次卡20次\n" + today.plusDays(335) + "到期"));
        CardDetailActivity year = openCard(cards, "运动：快享年卡");
        // The year card needs both a check-in from yesterday at 18:02:11 and a rest period running
        // from 70 to 64 days ago.
        waitFor(() -> texts(year).contains("运动汇: 融侨店\n" + today.minusDays(1) + " 18:02:11")
                && texts(year).contains(today.minusDays(70) + "至" + today.minusDays(64)));
        String text = texts(year);
        assertTrue(text, text.contains("签到记录") && text.contains("请假记录") && text.contains("无限次") && text.contains("已激活"));

        CardDetailActivity pt = openCard(cards, "私教：运动康复24节");
        waitFor(() -> texts(pt).contains("李教练\n" + today.minusDays(7) + " 10:00:00"));
        assertTrue(texts(pt).contains("上课记录") && texts(pt).contains("16/24"));
    }

    /** A card's records still load after the system recreates the screen (rotation, process restore). */
    @Test
    public void cardRecordsAfterRecreate() {
        login(MEMBER);
        LocalDate today = LocalDate.now();
        MyCardActivity cards = launch(MyCardActivity.class);
        clickRow(cards.findViewById(R.id.listView), "运动：快享年卡");
        // The controller is kept so the screen can be recreated; after recreate the records must
        // load again from the intent and saved state alone.
        ActivityController<CardDetailActivity> year = Robolectric.buildActivity(CardDetailActivity.class, started(cards)).setup();
        year.recreate();
        waitFor(() -> texts(year.get()).contains("运动汇: 融侨店\n" + today.minusDays(1) + " 18:02:11")
                && texts(year.get()).contains(today.minusDays(70) + "至" + today.minusDays(64)));
        // The same card list is reused, so this click starts the next intent read below.
        clickRow(cards.findViewById(R.id.listView), "私教：运动康复24节");
        ActivityController<CardDetailActivity> pt = Robolectric.buildActivity(CardDetailActivity.class, started(cards)).setup();
        pt.recreate();
        waitFor(() -> texts(pt.get()).contains("李教练\n" + today.minusDays(7) + " 10:00:00"));
    }

    /** 25 rests: scrolling to the end loads the last 5, and the loading footer goes away. */
    @Test
    public void restRecordsLastPage() throws Exception {
        StringBuilder rests = new StringBuilder();
        // Builds 25 rest entries as day offsets: i=0 gives start -9, end -8; i=1 gives -14, -13;
        // i=24 gives -129, -128; every entry after the first is preceded by a comma.
        for (int i = 0; i < 25; i++) rests.append(i == 0 ? "" : ",").append("{\"start\":").append(-5 * i - 9).append(",\"end\":").append(-5 * i - 8).append("}");
        seedPlus("cards", "{\"cid\":\"C-RQ01-REST\",\"member\":\"M1\",\"cardType\":11,\"cardName\":\"运动：季卡\",\"club\":\"RQ01\","
                + "\"start\":-200,\"end\":60,\"count\":\"2147483647\",\"remain\":\"2147483647\",\"isMaxCount\":1,\"vacations\":[" + rests + "]}");
        login(MEMBER);
        ResMemberCard data = new ResMemberCard();
        data.cid = "C-RQ01-REST";
        data.cardType = 11;
        // Opens the detail screen straight from a card with only its id and type set, not through
        // the list.
        CardDetailActivity card = launch(CardDetailActivity.class, new Intent().putExtra("data", data));
        ListView list = card.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RestRecordFragment)
                .findFirst().get().getView().findViewById(R.id.listView);
        // The first load yields 21 adapter entries; loading the last 5 rests brings this to 26.
        waitFor(() -> list.getAdapter().getCount() == 21);
        list.setSelection(20);
        // Waits until the list has really scrolled so that position 20 is the last one visible.
        waitFor(() -> list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() == 20);
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The idle scroll state is sent by hand through the list's scroll listener, read by
        // reflection; that is what loads the next page.
        waitFor(() -> list.getAdapter().getCount() == 26);
        // The footer view, read by reflection, is hidden once the last page has arrived.
        assertEquals(View.GONE, ((View) ReflectionHelpers.getField(list, "footerView")).getVisibility());
    }

    /** My salesperson, with a call button. */
    @Test
    public void salespeople() {
        login(MEMBER);
        MemberSaleActivity sales = launch(MemberSaleActivity.class);
        waitFor(() -> texts(sales).contains("赵顾问"));
        assertTrue(texts(sales).contains("运动汇 运动汇: 融侨店"));
        ((ListView) sales.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.btnCall).performClick();
        Intent dial = started(sales);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button starts a dial intent, not a call, with the salesperson's number as a
        // tel: URI.
        assertEquals("tel:13900000011", dial.getDataString());
    }

    /** A potential customer (no member code) sees no card, PT or salesperson rows in 我的. */
    @Test
    public void potentialCustomerRowsHidden() throws Exception {
        // Adds a member entry the seed lacks and logs in with its mobile and password.
        seedPlus("members", "{\"key\":\"M9\",\"id\":\"6f1c2a7e-0000-4000-8000-000000000009\",\"mobile\":\"13800000009\","
                + "\"password\":\"123456\",\"realname\":\"陈新\",\"gender\":1,\"club\":\"RQ01\"}");
        login("13800000009");
        View me = meTab().getView();
        for (int id : new int[]{R.id.lnlPanel, R.id.lnlMyCard, R.id.lnlMyPT, R.id.lnlMySalesman})
            assertEquals(View.GONE, me.findViewById(id).getVisibility());
        // The door and check-in rows stay visible for this member.
        assertEquals(View.VISIBLE, me.findViewById(R.id.lnlDoor).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.lnlCheckIn).getVisibility());
    }

    /**
     * Launches a new main screen on each call, taps the 我的 tab and returns its fragment from the
     * fragment manager.
     */
    private static MeFragment meTab() {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.rbMe).performClick();
        return (MeFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MeFragment).findFirst().get();
    }

    /**
     * Clicks the card row by name, checks that the card detail screen was started and launches it
     * with that same intent.
     */
    private static CardDetailActivity openCard(MyCardActivity cards, String name) {
        clickRow(cards.findViewById(R.id.listView), name);
        Intent intent = started(cards);
        assertEquals(CardDetailActivity.class.getName(), intent.getComponent().getClassName());
        return launch(CardDetailActivity.class, intent);
    }

    /**
     * Copies the bitmap's ARGB pixels into an int array and decodes them with ZXing's QRCodeReader
     * after hybrid binarization; the drawable must be a BitmapDrawable, and decode throws if no
     * code is found.
     */
    private static String qr(ImageView image) throws Exception {
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }
}
