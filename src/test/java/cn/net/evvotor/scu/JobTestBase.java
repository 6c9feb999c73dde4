package cn.net.evvotor.scu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.net.evvotor.scu.controller.AccountController;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ClubServer;
import stubserver.Start;

import static org.robolectric.Shadows.shadowOf;

/** Each test gets a club server with fresh seed state; the app talks to it over localhost. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    /**
     * Shared by all tests. The login password is the fixed one in login(), so seeded accounts must
     * use it too.
     */
    protected static final String MEMBER = "13800000001";
    protected ClubServer server;
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void startServers() throws Exception {
        // The real stream is kept so restore() can put it back. Otherwise later tests would print
        // into this test's tee.
        out = System.out;
        // Tees System.out: every byte still reaches the real console, and a copy goes to console
        // for sms(). Server threads write while the test thread reads, so both sides lock console.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                synchronized (console) {
                    console.write(b);
                }
            }
        }, true, "UTF-8"));
        // The server starts only after the tee is in place, so the SMS lines it prints are
        // captured.
        server = Start.servers(clock());
    }

    /** Static singletons outlive a test in Robolectric: log out so the next test starts clean. */
    @After
    public void restore() {
        System.setOut(out);
        AccountController.getInstance().logout();
    }

    /** Restarts the club server on the seed plus these entries (JSON) in one of its lists: states the seed lacks. */
    protected void seedPlus(String list, String... entries) throws Exception {
        // Always starts from stubs/seed.json, never from an earlier seedPlus file, so a second
        // call in one test drops the first call's entries. A list name absent from the seed makes
        // getAsJsonArray return null and add throw.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (String entry : entries) seed.getAsJsonArray(list).add(JsonParser.parseString(entry));
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        // The property is set only around this start. Clearing it in finally, even if the start
        // throws, keeps it out of later starts.
        System.setProperty("scu.seed", file.toString());
        try {
            server = Start.servers(clock());
        } finally {
            System.clearProperty("scu.seed");
        }
    }

    /**
     * Read at every start, seedPlus restarts included; subclasses override it to pass a
     * MovableClock.
     */
    protected Clock clock() {
        return Clock.systemDefaultZone();
    }

    /** A server clock that tests move to reach deadlines. */
    protected static class MovableClock extends Clock {
        /**
         * volatile: tests set it on their thread while server threads call instant().
         */
        volatile Duration offset = Duration.ZERO;

        @Override
        public ZoneId getZone() {
            return ZoneId.systemDefault();
        }

        @Override
        public Clock withZone(ZoneId zone) {
            return this;
        }

        @Override
        public Instant instant() {
            // Real time plus the offset, so time keeps running; an offset of 2 hours makes the
            // server see now + 2h.
            return Instant.now().plus(offset);
        }
    }

    /** The last SMS code the server "sent" to the phone (it prints it on its console). */
    protected String sms(String phone) throws Exception {
        String code = null;
        synchronized (console) {
            // Every match is scanned and the last one kept, so a resent code replaces the earlier
            // one. Returns null if nothing was printed for this phone.
            Matcher m = Pattern.compile("SMS to " + phone + ": (\\d+)").matcher(console.toString("UTF-8"));
            while (m.find()) code = m.group(1);
        }
        return code;
    }

    /** Runs the main looper until the condition holds; network calls run on RxJava's io threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // A 10 s wall-clock limit per wait.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Results from io threads are posted to the paused main looper; idling it first lets
            // those callbacks run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // Gives io threads time between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through AccountController, as LoginActivity does. */
    protected static void login(String phone) {
        // Holder for the callback result; null means no answer yet. A null success value would
        // leave the wait running until the timeout.
        final Object[] result = {null};
        AccountController.getInstance().login(phone, "123456", new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(String value) {
                result[0] = value;
            }

            @Override
            public void onError(Throwable e) {
                result[0] = e;
            }
        });
        waitFor(() -> result[0] != null);
        // A login error fails the test with the server's exception as cause.
        if (result[0] instanceof Throwable) throw new AssertionError((Throwable) result[0]);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent());
    }

    /** The next activity the screen started, or null. */
    protected static Intent started(Activity activity) {
        // Consumes: each call removes the intent it returns, so a second call gives the following
        // one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the next activity the screen starts. */
    protected static Intent next(Activity activity) {
        Intent[] intent = {null};
        // Every poll consumes, so the first intent found is the one returned.
        waitFor(() -> (intent[0] = started(activity)) != null);
        return intent[0];
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The visible texts of a view tree, one per line. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // A hidden or gone view contributes nothing, its children included.
        if (view.getVisibility() == View.VISIBLE) {
            // Buttons, EditTexts and CheckBoxes are TextViews too, so their texts count.
            if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Clicks the list row that shows the text, as a tap would. */
    protected static void clickRow(AdapterView<?> list, String text) {
        int[] at = {-1};
        waitFor(() -> {
            for (int p = 0; p < list.getCount(); p++)
                if (texts(list.getAdapter().getView(p, null, list)).contains(text)) {
                    at[0] = p;
                    return true;
                }
            return false;
        });
        // Passes the position and id a real tap would give the item click listener.
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], list.getItemIdAtPosition(at[0]));
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The visible view showing exactly the text, or null. */
    protected static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Exact match, unlike texts(), which matches substrings.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks the view, or the nearest clickable view holding it. */
    protected static void click(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    /** Waits for the visible text in the tree, then clicks it as a tap would. */
    protected static void click(View root, String text) {
        waitFor(() -> find(root, text) != null);
        // find is run again after the wait; the view found while waiting is not kept.
        click(find(root, text));
    }

    protected static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }
}
