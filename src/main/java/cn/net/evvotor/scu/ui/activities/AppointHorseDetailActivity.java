/*
 * Shows one booked horse-riding lesson, identified by the "courseId" extra, and lets the user
 * cancel it. onStart calls loadData each time the screen becomes visible; the result is kept in
 * resData, the banner is loaded, and the form is rebuilt row by row through addRow. The cancel
 * panel appears only while now is no later than both the booking deadline and the lesson start,
 * and onOperate acts only after resData has loaded. Subscriptions are added to the activity's
 * disposables, and the progress dialog pd is dismissed in onDestroy.
 */
package cn.net.evvotor.scu.ui.activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResHorseAppointment;
import cn.net.evvotor.scu.ui.BaseActivity;

import com.bumptech.glide.Glide;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 马术预约详情页面
 */

public class AppointHorseDetailActivity extends BaseActivity {

    ImageView imgBanner;
    LinearLayout formLayout;
    View lnlOperatePanel;
    TextView txvOperate;
    TextView txvBottomTip1;
    TextView txvBottomTip2;

    String appointId;
    ResHorseAppointment resData;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_horse_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        appointId = getIntent().getStringExtra("courseId");

        imgBanner = (ImageView)findViewById(R.id.imgBanner);
        txvOperate = (TextView)findViewById(R.id.txvOperate);
        txvBottomTip1 = (TextView)findViewById(R.id.txvBottomTip1);
        txvBottomTip2 = (TextView)findViewById(R.id.txvBottomTip2);
        lnlOperatePanel = findViewById(R.id.lnlOperatePanel);
        formLayout = (LinearLayout)findViewById(R.id.formLayout);
    }

    public void onBack(View view) {
        onBackPressed();
    }

    public void onOperate(View view) {
        // Taps before the details have loaded do nothing. Each tap makes a new dialog that the
        // callbacks cancel.
        if (resData != null) {
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("正在取消预约...");
            pd.show();
            ctrAccount.cancelReservation(appointId, new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onSuccess(String value) {
                    if (pd != null) {
                        pd.cancel();
                    }
                    Toast.makeText(AppointHorseDetailActivity.this, "预约已取消", Toast.LENGTH_SHORT).show();
                    // Finishing returns to the list, whose onResume reloads the chosen day and so
                    // shows the cancelled session as unbooked.
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                    if (pd != null) {
                        pd.cancel();
                    }
                    Toast.makeText(AppointHorseDetailActivity.this,
                            ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog window is not left attached when the activity goes away
        // during a cancellation.
        if (pd != null) {
            pd.dismiss();
        }
    }

    private void loadData() {
        ctrAccount.getHorseAppointment(appointId, new Observer<ResHorseAppointment>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(ResHorseAppointment value) {
                resData = value;

                //set banner
                Glide.with(AppointHorseDetailActivity.this).load(resData.url).into(imgBanner);
                SimpleDateFormat dateFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                SimpleDateFormat dateMonth = new SimpleDateFormat("MM月dd日");
                SimpleDateFormat dateTime = new SimpleDateFormat("HH:mm");
                // Defaults to now so that a failed parse leaves usable dates instead of null;
                // parsing stops at the first bad field, so later fields keep this default.
                Date startTime =new Date(), endTime = new Date(), reservationEndTime = new Date();
                try {
                    startTime = dateFrom.parse(resData.lessonBeginTime);
                    endTime = dateFrom.parse(resData.lessonEndTime);
                    reservationEndTime = dateFrom.parse(resData.deadline);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Calendar calendarNow=Calendar.getInstance();
                Calendar calendar=Calendar.getInstance();
                calendar.setTime(startTime);
                // Same calendar day as today gives "今天", otherwise "MM月dd日", then the start and
                // end clock times, e.g. "今天 09:00~10:00" or "06月15日 14:00~15:30".
                String courseTime = (calendar.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR)
                        && calendar.get(Calendar.DAY_OF_YEAR) == calendarNow.get(Calendar.DAY_OF_YEAR) ?
                        "今天" : dateMonth.format(startTime)) + " " + dateTime.format(startTime) +
                        "~" + dateTime.format(endTime);

                // Cleared first because onStart reruns this load, and addRow only appends.
                formLayout.removeAllViews();
                addRow("预约课程", resData.Text);
                addRow("场地位置", resData.areaName);
                addRow("上课时间", courseTime, true);
                addRow("预约状态", "预约成功", true);

                String courseState;
                // Checked from latest to earliest: past the end is "已消课", past the start is "上课中",
                // otherwise "等待上课".
                if (System.currentTimeMillis() >= endTime.getTime()) {
                    courseState = "已消课";
                } else if (System.currentTimeMillis() >= startTime.getTime()) {
                    courseState = "上课中";
                } else {
                    courseState = "等待上课";
                }
                addRow("课程状态", courseState);
                //确保当前时间小于课程实际开始上课时间，防止出现已经开始上课但是还可以点击取消预约

                if (System.currentTimeMillis() <= reservationEndTime.getTime()
                        && System.currentTimeMillis() <=  startTime.getTime()) {
                    //可以取消预约
                    lnlOperatePanel.setVisibility(View.VISIBLE);
                    // Example: lesson at 10:00 with a 09:00 deadline shows the cancel button until
                    // 09:00; at 09:30 it is hidden because the deadline has passed, even though
                    // the lesson has not started.
                    txvOperate.setEnabled(true);
                    txvOperate.setTextColor(Color.WHITE);
                    txvOperate.setBackgroundColor(0xFFE85731);
                    txvOperate.setText("取消预约");
                }
                else {
                    //不可取消预约
                    lnlOperatePanel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(AppointHorseDetailActivity.this, ctrAccount.getErrorMessage(e),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void addRow(String title, String content) {
        addRow(title, content, false,null);
    }

    private void addRow(String title, String content, boolean topSpace) {
        addRow(title, content, topSpace,null);
    }

    /**
     * Inflates one title/value row and appends it to formLayout, so rows appear in call order.
     * topSpace shows the gap above the row, and a non-null listener adds a right arrow to the
     * value and makes the whole row clickable.
     */
    private void addRow(String title, String content, boolean topSpace, View.OnClickListener clickListener) {
        View view = View.inflate(this, R.layout.row_form_text, null);
        TextView rowTitle = (TextView) view.findViewById(R.id.txvTitle);
        TextView rowValue = (TextView) view.findViewById(R.id.txvValue);
        View space10 = view.findViewById(R.id.space10);
        if (topSpace) {
            space10.setVisibility(View.VISIBLE);
        }
        else {
            space10.setVisibility(View.GONE);
        }
        rowTitle.setText(title);
        rowValue.setText(content);
        if (clickListener != null) {
            rowValue.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(this, R.drawable.arrow_right), null);
            view.setOnClickListener(clickListener);
        }
        formLayout.addView(view);
    }
}
