/*
 * Shows the outcome of a password reset, chosen by the boolean "isSuccess" extra, which defaults
 * to failure when it is absent. On success the back button is hidden and a Timer counts down
 * through sec, updating the tip each second and then returning RESULT_OK and finishing. On failure
 * the back button stays visible and no timer runs. The timer is shared between its task and
 * onDestroy, which cancels it so no tick fires after the activity is gone.
 */
package cn.net.evvotor.scu.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.ui.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPwSuccessActivity extends BaseActivity {

    View imgBack;
    TextView txvTip;
    /**
     * Seconds left on the countdown; it is written from the timer thread and read by the UI
     * runnables.
     */
    int sec = 2;
    Timer secTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pw_success);
        imgBack = findViewById(R.id.imgBack);

        TextView txvResult = (TextView) findViewById(R.id.txvResult);
        ImageView imgResult = (ImageView) findViewById(R.id.imgResult);
        txvTip = (TextView) findViewById(R.id.txvTip);

        boolean isSuccess = getIntent().getBooleanExtra("isSuccess", false);
        if (isSuccess) {
            imgBack.setVisibility(View.GONE);
            txvResult.setText("重置成功");
            imgResult.setImageResource(R.drawable.success);
            secTimer = new Timer();
            TimerTask secTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Trace with sec = 2 and ticks one second apart after a one second delay: the
                    // first tick shows 1, the second shows 0, and the third finds sec at 0 and
                    // finishes, so the screen closes about three seconds after opening.
                    if (sec > 0) {
                        sec--;
                        // Timer tasks run on the timer's background thread, so view changes are
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txvTip.setText(String.valueOf(sec) + "秒后自动登录");
                            }
                        });
                    } else {
                        // The timer is cancelled and cleared here so onDestroy does not cancel it
                        // a second time.
                        Timer timer = secTimer;
                        if (timer != null) {
                            timer.cancel();
                            secTimer = null;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                }
            };
            // Reset just before scheduling so the countdown always starts from 2.
            sec = 2;
            secTimer.schedule(secTimerTask, 1000, 1000);
        } else {
            imgBack.setVisibility(View.VISIBLE);
            txvResult.setText("重置失败");
            imgResult.setImageResource(R.drawable.failed);
        }


    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Timer timer = secTimer;
        if (timer != null) {
            timer.cancel();
            secTimer = null;
        }
        super.onDestroy();
    }
}
