/*
 * Lets a member show a reservation QR code for the front desk to scan, then moves on to the
 * comment screen once a push message confirms the class was consumed. The reservation arrives
 * either as a serialized object in the "data" extra or is fetched by the "courseId" extra. Either
 * way, showUI fills the name line and requests QR content for the reservation id. While started,
 * the activity listens for push messages, and a code of "2010" starts a countdown of about three
 * seconds. The countdown then opens CommentActivity with the same id and finishes this screen.
 */
package cn.net.evvotor.scu.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResMemberReservationGet;
import cn.net.evvotor.scu.contract.res.ResPTQRCode;
import cn.net.evvotor.scu.contract.res.ResSysInfo;
import cn.net.evvotor.scu.contract.res.RestoBeConfirmed;
import cn.net.evvotor.scu.jpush.JPushProcess;
import cn.net.evvotor.scu.ui.BaseActivity;
import cn.net.evvotor.scu.utils.LoadImageUtils;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.Timer;
import java.util.TimerTask;

public class AttendanceActivity extends BaseActivity {

    ImageView imgCode, imgSuccess;
    TextView txvName, txvCount, txvTip;

    /**
     * Reservation id as text; it is used for the reservation fetch, the QR request and the extra
     * handed to CommentActivity.
     */
    String appointId;
    RestoBeConfirmed resData;
    Timer timer;
    /**
     * Seconds left before navigating; reset to 3 on each confirmation message and decremented once
     * per timer tick.
     */
    int navIndex = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        txvTip = findViewById(R.id.txvTip);

        // A passed object lets the screen render at the end of onCreate; otherwise the reservation
        // is fetched and showUI runs from onNext instead.
        if (getIntent().hasExtra("data")) {
            resData = (RestoBeConfirmed) getIntent().getSerializableExtra("data");
            appointId = String.valueOf(resData.reservationId);
        } else {
            appointId = getIntent().getStringExtra("courseId");
            ctrAccount.getMemberReservation(appointId, new Observer<ResMemberReservationGet>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ResMemberReservationGet value) {
                    // Only trainer, course name and id are copied into a fresh object, which is
                    // all showUI reads; Integer.parseInt throws NumberFormatException if courseId
                    // is not numeric.
                    resData = new RestoBeConfirmed();
                    resData.trainer = value.trainer;
                    resData.courseName = value.courseName;
                    resData.reservationId = Integer.parseInt(appointId);
                    showUI();
                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(AttendanceActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete() {

                }
            });
        }

        imgCode = findViewById(R.id.imgCode);
        txvName = findViewById(R.id.txvName);
        txvCount = findViewById(R.id.txvCount);
        imgSuccess = findViewById(R.id.imgSuccess);

        // True here only for the intent path, since the fetched object is assigned later in the
        // asynchronous callback.
        if (resData != null) {
            showUI();
        }
    }

    private void showUI() {
        txvName.setText(resData.trainer + " | " + resData.courseName);
        txvCount.setText("");
        ctrAccount.getPTQrCode(String.valueOf(resData.reservationId), new SingleObserver<ResPTQRCode>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(ResPTQRCode value) {
                // Posting to the view defers the work so the bitmap is sized from the width and
                // height the view has when the runnable runs.
                imgCode.post(new Runnable() {
                    @Override
                    public void run() {
                        imgCode.setImageBitmap(LoadImageUtils.create2DCoderBitmap(value.qrcode, imgCode.getWidth(), imgCode.getHeight(), null));
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(AttendanceActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is set in onStart and cleared in onStop, so push messages only drive this
        // screen while it is started.
        JPushProcess.setJPushMessageListen(new SingleObserver<ResSysInfo>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(ResSysInfo value) {
                // Only code "2010" is acted on; any other message leaves the screen unchanged.
                if (value.code.equals("2010")) {
                    //  收到消课消息、启动一个计时器、三秒后跳转到点评界面。
                    imgSuccess.setVisibility(View.VISIBLE);
                    txvTip.setText("前台已消课成功，等待3秒进入评论界面");
                    // Resetting the counter and cancelling any earlier timer keeps a repeated
                    // message from running two countdowns at once.
                    navIndex = 3;
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }

                    timer = new Timer();
                    // Timer tasks run on a background thread, so each tick hands its view work to
                    // the UI thread; the schedule starts after one second and repeats every
                    // second.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // With navIndex at 3, the first tick shows 2 seconds and the
                                    // second shows 1. The third tick reaches 0 and navigates,
                                    // about three seconds after the message.
                                    navIndex--;
                                    if (navIndex <= 0) {
                                        //  time in
                                        if (timer != null) {
                                            timer.cancel();
                                            timer = null;
                                        }
                                        startActivity(new Intent(AttendanceActivity.this, CommentActivity.class).putExtra("courseId", appointId));
                                        finish();
                                    } else {
                                        //  update ui
                                        txvTip.setText(String.format("前台已消课成功，等待%d秒进入评论界面", navIndex));
                                    }
                                }
                            });
                        }
                    }, 1000, 1000);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    protected void onStop() {
        // Clearing the listener and timer here stops a pending countdown from opening
        // CommentActivity after the screen leaves the foreground.
        JPushProcess.setJPushMessageListen(null);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onStop();
    }

    public void onBack(View view) {
        onBackPressed();
    }
}
