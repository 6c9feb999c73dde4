/*
 * Sends an SMS verification code to the phone number in edtUserName, then runs a 60-second
 * countdown before another code can be requested. onSendSms checks the number, disables the send
 * button and shows a progress dialog while ctrAccount.sendSms runs. Success starts the countdown
 * and failure re-enables the button. The countdown runs on a java.util.Timer thread, which changes
 * sec and posts label updates to the UI thread through runOnUiThread. onDestroy cancels any timer
 * still running.
 */
package cn.net.evvotor.scu.ui.activities;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.ui.BaseActivity;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.Timer;
import java.util.TimerTask;

// 发送短信验证码并倒计时：找回密码和注册页面共用
public class SmsCodeActivity extends BaseActivity {

    /**
     * These views are never assigned in this class, so they must be set before onSendSms runs,
     * because it dereferences edtUserName and btnSendSms directly.
     */
    EditText edtUserName, edtVerification;
    TextView txvTime;
    View btnSendSms;

    ProgressDialog pd;
    Timer secTimer;
    /**
     * Seconds left in the countdown: reset to 60 on every startSecTimer call and lowered by one on
     * each timer tick.
     */
    int sec = 60;

    public void onSendSms(View view) {
        //  验证输入内容
        final String username = edtUserName.getText().toString();
        if (TextUtils.isEmpty(username)) {
            edtUserName.setError("手机号码不能为空");
        } else {
            edtUserName.setError(null);
            // The button stays disabled until the send fails or the countdown reaches zero, so a
            // second tap cannot start an overlapping request.
            btnSendSms.setEnabled(false);
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("正在获取验证码...");
            pd.show();
            ctrAccount.sendSms(username, new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(String value) {
                    if (pd != null)
                        pd.cancel();
                    // The countdown starts only after the server confirms the send, so a failed
                    // send never locks the button for 60 seconds.
                    startSecTimer();
                    Toast.makeText(SmsCodeActivity.this, "短信验证码已发送", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Throwable e) {
                    btnSendSms.setEnabled(true);
                    if (pd != null)
                        pd.cancel();
                    Toast.makeText(SmsCodeActivity.this, "短信验证码发送失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void startSecTimer() {
        // Any earlier timer is cancelled first so that two tasks never lower sec at the same time.
        if (secTimer != null) {
            secTimer.cancel();
            secTimer = null;
        }
        secTimer = new Timer();
        TimerTask secTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Trace from sec = 60: ticks 1 to 60 lower it to 0 and show "59s" down to "0s".
                // Tick 61, one second later, sees sec <= 0, stops the timer and restores the label
                // and the button.
                if (sec <= 0) {
                    if (secTimer != null) {
                        secTimer.cancel();
                        secTimer = null;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txvTime.setText("获取验证码");
                            btnSendSms.setEnabled(true);
                        }
                    });
                } else {
                    sec--;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txvTime.setText(sec + "s后重试");
                        }
                    });
                }
            }
        };
        // Reset just before scheduling. The first tick fires one second later and then one fires
        // every second.
        sec = 60;
        secTimer.schedule(secTimerTask, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is copied to a local because the timer thread can set secTimer to null between
        // the null check and the cancel.
        Timer timer = secTimer;
        if (timer != null)
            timer.cancel();
    }
}
