/*
 * Robolectric tests that drive the member's content screens: the Find tab's articles and banners,
 * the message list and chats, paged system messages, and the profile edit with a new avatar. Each
 * test logs in as MEMBER and opens screens through the base class. It then clicks real views,
 * waits for the asynchronous answers, and checks the shown text or the intent that was started.
 * The fixed clock anchors the seed's relative times. The tab, find, row and click helpers locate
 * fragments, views and list rows by type or text rather than by fixed position. Both profile tests
 * use edit, which leaves the form finishing after a successful submit.
 */
package cn.net.evvotor.scu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.net.evvotor.scu.controller.AccountController;
import cn.net.evvotor.scu.ui.activities.ChatActivity;
import cn.net.evvotor.scu.ui.activities.FindDetailActivity;
import cn.net.evvotor.scu.ui.activities.ImproveSelfInfoActivity;
import cn.net.evvotor.scu.ui.activities.MainActivity;
import cn.net.evvotor.scu.ui.activities.MsgDetailActivity;
import cn.net.evvotor.scu.ui.activities.SystemMsgActivity;
import cn.net.evvotor.scu.ui.activities.UserInfoActivity;
import cn.net.evvotor.scu.ui.fragments.FindFragment;
import cn.net.evvotor.scu.ui.fragments.MeFragment;
import cn.net.evvotor.scu.ui.fragments.MessageFragment;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContentJobsTest extends JobTestBase {
    /**
     * The coach's userId. Chats are opened with it as the "userId" extra, and the coach's row in
     * the message list begins with it, which row matches by prefix.
     */
    private static final String COACH = "EA6ED959-0A25-4649-A2EA-A30FC7E65358";

    /** Noon today, so the seed's messages have a fixed order. */
    @Override
    protected Clock clock() {
        // The clock is set to 12:00 of the current day in the default zone. Seed times given
        // relative to today, such as "day":-10 at "09:00" in loadMoreAppendsTheNextPage, therefore
        // land in the same order against now on every run.
        ZoneId zone = ZoneId.systemDefault();
        return Clock.fixed(LocalDate.now().atTime(12, 0).atZone(zone).toInstant(), zone);
    }

    /**
     * Clicks the tab's radio button, then returns the first attached fragment of the requested
     * type once it is no longer hidden, since the switch may be applied later. Throws an
     * AssertionError naming the type when no such fragment is attached.
     */
    private static Fragment tab(MainActivity main, int tabId, Class<? extends Fragment> type) {
        main.findViewById(tabId).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) {
                waitFor(() -> !f.isHidden());
                return f;
            }
        throw new AssertionError(type);
    }

    /** The first view of the type in the tree. */
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first pre-order search: the view is tested before its children, and children are
        // tested in index order. Returns null when nothing in the tree matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T t = find(((ViewGroup) view).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    private static String url(Activity activity) {
        // Reads the last URL loaded into the screen's R.id.webView through Robolectric's WebView
        // shadow, without any real page load.
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void findTabListsArticlesAndBannersAndOpensTheirPages() {
        login(MEMBER);
        MainActivity main = launch(MainActivity.class);
        View find = tab(main, R.id.rbFind, FindFragment.class).getView();
        ListView list = find.findViewById(R.id.listView);
        ViewPager pager = find.findViewById(R.id.viewPager);
        // Waits until the seed's single article and single banner have both arrived. The null
        // check covers the time before the pager's adapter is set.
        waitFor(() -> list.getCount() == 1 && pager.getAdapter() != null && pager.getAdapter().getCount() == 1);

        // The row view is built through the adapter with no recycled view, so the click listener
        // receives a real row. Position and id are both 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = started(main);
        assertEquals("如何科学减脂", intent.getStringExtra("title"));
        FindDetailActivity detail = launch(FindDetailActivity.class, intent);
        assertTrue(texts(detail).contains("如何科学减脂"));
        // The article page comes from the local test server, whose port changes between runs,
        // hence \d+. The id must be the one of the clicked article.
        assertTrue(url(detail).matches("http://127\\.0\\.0\\.1:\\d+/html/article/7A1C3E55-2D4B-4E6F-9A80-1B2C3D4E5F04"));

        // Pager pages are laid out only after the adapter is set, so the test waits for a child
        // before reading the first banner.
        waitFor(() -> pager.getChildCount() > 0);
        View banner = pager.getChildAt(0);
        assertTrue(texts(banner).contains("冬季燃脂挑战赛"));
        banner.performClick();
        // A banner passes its target as a "url" extra, not a "title". Only the path suffix is
        // checked because the host and port vary.
        assertTrue(started(main).getStringExtra("url").endsWith("/html/article/7A1C3E55-2D4B-4E6F-9A80-1B2C3D4E5F03"));
    }

    /**
     * Returns the first position whose item text starts with the given id, or -1 when none does.
     * Message items read as the id, a newline, then the last message, as asserted below.
     */
    private static int row(ListView list, String conversation) {
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).toString().startsWith(conversation)) return i;
        return -1;
    }

    private static void click(ListView list, int row) {
        // The row index is used as both the position and the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** A chat started while the home screen is open is listed with its last message when the member comes back. */
    @Test
    public void messageTabOpensSystemMessagesAndChats() {
        login(MEMBER);
        // The home screen is built through a controller so it can be paused and stopped while the
        // chat runs, then restarted and resumed. The list must therefore refresh on resume to show
        // the message sent in the meantime.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        home.pause().stop();
        ChatActivity talk = launch(ChatActivity.class, new Intent().putExtra("userId", COACH));
        find(talk.getWindow().getDecorView(), EditText.class).setText("周六上午有空吗");
        click(talk, "发送");
        home.restart().resume();
        ListView list = find(tab(main, R.id.rbMessage, MessageFragment.class).getView(), ListView.class);
        // The coach's item carries the text sent while home was stopped.
        assertEquals(COACH + "\n周六上午有空吗", list.getItemAtPosition(row(list, COACH)));
        // The "sys_msg_id" row opens the system message list, not a chat.
        click(list, row(list, "sys_msg_id"));
        assertEquals(SystemMsgActivity.class.getName(), started(main).getComponent().getClassName());
        click(list, row(list, COACH));
        Intent chat = started(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(COACH, chat.getStringExtra("userId"));
    }

    @Test
    public void chatWithCoachShowsNameAndSentMessage() {
        login(MEMBER);
        Intent intent = new Intent().putExtra("userId", COACH);
        ChatActivity chat = launch(ChatActivity.class, intent);
        TextView title = chat.findViewById(R.id.txvTitle);
        // The coach's name arrives asynchronously, so the test waits for the title rather than
        // reading it at once.
        waitFor(() -> "李教练".equals(title.getText().toString()));

        find(chat.getWindow().getDecorView(), EditText.class).setText("明天十点可以上课吗");
        click(chat, "发送");
        waitFor(() -> texts(chat).contains("明天十点可以上课吗"));

        // the second visit takes the name the DataManager stored, without asking the server
        ChatActivity again = launch(ChatActivity.class, intent);
        assertEquals("李教练", ((TextView) again.findViewById(R.id.txvTitle)).getText().toString());
        // The sent message is still listed when the chat is opened again.
        assertTrue(texts(again).contains("明天十点可以上课吗"));
    }

    @Test
    public void deletingAConversationRemovesItFromTheList() {
        login(MEMBER);
        // Opening the chat once is enough to give the coach a row in the message list.
        launch(ChatActivity.class, new Intent().putExtra("userId", COACH));
        MainActivity main = launch(MainActivity.class);
        ListView list = find(tab(main, R.id.rbMessage, MessageFragment.class).getView(), ListView.class);
        int n = list.getCount(), coach = row(list, COACH);
        // Calls the long-click listener directly with a fresh row view, which marks the coach's
        // row as the context menu's target. Context-menu item 0 is then selected through the
        // activity.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(coach, null, list), coach, coach);
        main.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(0));
        assertEquals(n - 1, list.getCount());
        assertEquals(-1, row(list, COACH));
    }

    @Test
    public void systemMessagesNewestFirstAndNoticeDetail() {
        login(MEMBER);
        SystemMsgActivity act = launch(SystemMsgActivity.class);
        RecyclerView rv = act.findViewById(R.id.loadMoreRecyclerView);
        // The seed holds four system messages. The test waits for both the adapter count and the
        // laid-out children, because the children appear only after layout.
        waitFor(() -> rv.getAdapter().getItemCount() == 4 && rv.getChildCount() == 3);
        String shown = texts(rv); // the three that fit on the screen, of the four
        int a = shown.indexOf("请出示消课二维码"), b = shown.indexOf("团课提醒"), c = shown.indexOf("系统公告");
        // Newest first: the 消课 reminder comes before the group-class reminder, which comes before
        // the notice. Passing the shown text as the message prints it when the assertion fails.
        assertTrue(shown, a >= 0 && a < b && b < c);

        // Given the order checked above, the third laid-out child is the notice.
        View notice = rv.getChildAt(2);
        notice.findViewById(R.id.layoutContent).performClick();
        Intent intent = started(act);
        assertEquals(MsgDetailActivity.class.getName(), intent.getComponent().getClassName());
        String detail = texts(launch(MsgDetailActivity.class, intent));
        assertTrue(detail.contains("系统公告") && detail.contains("元旦期间营业时间调整"));
    }

    @Test
    public void loadMoreAppendsTheNextPage() throws Exception {
        // Adds 51 notices with ids 100 to 150, each ten days back at 09:00, to the seed's four,
        // for 55 in all. The first page shows 50. Scrolling to position 49, the last loaded item,
        // fetches the remaining 5, for 55 items.
        String[] notices = new String[51];
        for (int i = 0; i < 51; i++)
            notices[i] = "{\"code\":\"1027\",\"club\":\"0\",\"relationId\":\"\",\"at\":{\"day\":-10,\"at\":\"09:00\"},\"id\":\""
                    + (100 + i) + "\",\"title\":\"公告" + i + "\",\"desc\":\"内容" + i + "\"}";
        seedPlus("messages", notices);

        login(MEMBER);
        SystemMsgActivity act = launch(SystemMsgActivity.class);
        RecyclerView rv = act.findViewById(R.id.loadMoreRecyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 50);
        rv.smoothScrollToPosition(49);
        waitFor(() -> rv.getAdapter().getItemCount() == 55);
    }

    /** The profile's edit, with a chosen avatar that the profile and 我的 then load from the server (real bitmaps, as the app shows). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileShowsEditsAndShowsTheChange() throws Exception {
        login(MEMBER);
        // Built through a controller so that pause and resume can make the profile reload after
        // the edit.
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity act = info.get();
        waitFor(() -> texts(act).contains("张伟"));
        assertTrue(texts(act).contains("男"));

        edit(act, "福州市台江区八一七中路2号", true);
        // The pause and resume reload the profile, which should now show the new address.
        info.pause().resume();
        waitFor(() -> texts(act).contains("福州市台江区八一七中路2号"));
        // After the upload, the logged-in user's avatar URL points at the local test server.
        assertTrue(AccountController.getInstance().getLoginUser().getFaceIcon().startsWith("http://127.0.0.1:"));
        ImageView avatar = act.findViewById(R.id.imgUser);
        // Both the profile and the 我的 tab must end up showing a picture that Glide loaded.
        waitFor(() -> loaded(avatar));
        ImageView me = tab(launch(MainActivity.class), R.id.rbMe, MeFragment.class).getView().findViewById(R.id.imgIcon);
        waitFor(() -> loaded(me));
    }

    /** Glide shows the picture it loaded, faded in from the placeholder or at once from its cache. */
    private static boolean loaded(ImageView image) {
        // During a crossfade the loaded picture is layer 1 of the TransitionDrawable; otherwise it
        // is the drawable itself. A placeholder or a null drawable fails the instanceof test, so
        // the method returns false for them.
        Drawable d = image.getDrawable();
        return (d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d) instanceof GlideDrawable;
    }

    @Test
    public void profileSubmittedEmptySendsEmptyValuesAndKeepsGender() throws Exception {
        login(MEMBER);
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity act = info.get();
        waitFor(() -> texts(act).contains("张伟"));

        // An empty address with keepOthers false also clears the name, birthday and ID card fields
        // and the gender choice.
        edit(act, "", false);
        info.pause().resume();
        // The name disappearing shows that the reload has brought back the emptied profile.
        waitFor(() -> !texts(act).contains("张伟"));
        String shown = texts(act);
        // Neither the seed's address nor its ID card number may remain on screen.
        assertFalse(shown.contains("福州市鼓楼区五四路1号") || shown.contains("350102199005120011"));
        // Gender still reads 男 even though the form's radio group was cleared.
        assertTrue(shown.contains("男"));
    }

    /** Edit from UserInfoActivity: the form is prefilled; set the address and choose an avatar (empty: clear every field) and submit. */
    private void edit(UserInfoActivity act, String address, boolean keepOthers) throws Exception {
        // 编辑 starts the form activity, which is launched from that same intent and should arrive
        // prefilled from the seed.
        click(act, "编辑");
        ImproveSelfInfoActivity form = launch(ImproveSelfInfoActivity.class, started(act));
        assertEquals("张伟", ((TextView) form.findViewById(R.id.edtName)).getText().toString());
        assertEquals("1990-05-12", ((TextView) form.findViewById(R.id.edtBirthday)).getText().toString());
        assertTrue(((RadioButton) form.findViewById(R.id.rbMale)).isChecked());

        ((EditText) form.findViewById(R.id.edtAddress)).setText(address);
        if (keepOthers) {
            // Clicking the avatar starts a picker. An 8×8 PNG is written to a temporary file and
            // delivered as that request's OK result.
            form.findViewById(R.id.imgAvatar).performClick();
            File png = File.createTempFile("avatar", ".png");
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            shadowOf(form).receiveResult(started(form), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            // A width of 8 shows that the picked file was decoded into the form's avatar.
            assertEquals(8, ((BitmapDrawable) ((ImageView) form.findViewById(R.id.imgAvatar)).getDrawable()).getBitmap().getWidth());
        } else {
            // Clears every text field and the gender choice instead of picking an avatar.
            for (int id : new int[]{R.id.edtName, R.id.edtBirthday, R.id.edtIdCard})
                ((EditText) form.findViewById(id)).setText("");
            ((RadioGroup) form.findViewById(R.id.rgGender)).clearCheck();
        }
        form.findViewById(R.id.txvSubmit).performClick();
        // The form shows 提交成功 when the submit succeeds and then finishes.
        waitFor(() -> "提交成功".equals(toast()));
        assertTrue(form.isFinishing());
    }
}
