/*
 * Shows one course reservation, identified by the courseId extra, as a form of rows, and lets the
 * member cancel a group-class reservation or queue place. The data reloads on every onStart, which
 * rebuilds all rows. The loaded response is kept in resData so that onOperate knows which course
 * and state to cancel, and a successful cancel closes the screen.
 */
package cn.net.evvotor.scu.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.apis.APILessonReservationPatch;
import cn.net.evvotor.scu.contract.res.ResMemberReservationGet;
import cn.net.evvotor.scu.ui.BaseActivity;

import com.bumptech.glide.Glide;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 私教、团课预约详情页面
 */

public class AppointDetailActivity extends BaseActivity {

    ImageView imgBanner;
    LinearLayout formLayout;
    View lnlOperatePanel;
    TextView txvOperate;

    /**
     * Reservation id from the courseId extra; it is also passed to the training plan and report
     * screens.
     */
    String appointId;
    /**
     * The last loaded reservation. It stays null until the first load succeeds, and onOperate does
     * nothing while it is null.
     */
    ResMemberReservationGet resData;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_detail);

        appointId = getIntent().getStringExtra("courseId");

        imgBanner = (ImageView) findViewById(R.id.imgBanner);
        txvOperate = (TextView) findViewById(R.id.txvOperate);
        lnlOperatePanel = findViewById(R.id.lnlOperatePanel);
        formLayout = (LinearLayout) findViewById(R.id.formLayout);
    }

    public void onBack(View view) {
        onBackPressed();
    }

    public void onOperate(View view) {
        if (resData != null) {
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("正在取消预约...");
            pd.show();
            // State 1 (booked) cancels the reservation and any other state cancels the queue
            // place; the panel is shown only for states 1 and 2.
            ctrAccount.lessonReservationPatch(resData.courseId, resData.state == 1 ? APILessonReservationPatch.cancelReservation
                    : APILessonReservationPatch.cancelQueue, new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onSuccess(String value) {
                    if (pd != null) {
                        pd.cancel();
                    }
                    Toast.makeText(AppointDetailActivity.this, "预约已取消", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                    if (pd != null) {
                        pd.cancel();
                    }
                    Toast.makeText(AppointDetailActivity.this,
                            ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart refreshes the page each time it becomes visible again, for example
        // after returning from the training plan screen.
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A progress dialog that is still showing at destroy time is dismissed here.
        if (pd != null) {
            pd.dismiss();
        }
    }

    private void loadData() {
        ctrAccount.getMemberReservation(appointId, new Observer<ResMemberReservationGet>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(ResMemberReservationGet value) {
                resData = value;

                Glide.with(AppointDetailActivity.this).load(resData.courseBanner).into(imgBanner);
                // The same pattern parses both server times and formats the start time shown in
                // the form.
                SimpleDateFormat dateFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // Both times default to the epoch. If parsing fails, the start time shows as the
                // epoch in local time and the cancel panel stays hidden, because the current time
                // is later than the epoch.
                Date startTime = new Date(0), reservationEndTime = new Date(0);
                try {
                    startTime = dateFrom.parse(resData.trainingTime);
                    reservationEndTime = dateFrom.parse(resData.reservationEndTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //预约状态  1:已预约  2:排队中  3:已取消排队  9:已取消
                String state;
                if (resData.state == 1) {
                    state = "已预约";
                } else if (resData.state == 2) {
                    state = "排队中";
                } else if (resData.state == 3) {
                    state = "已取消排队";
                } else if (resData.state == 9) {
                    state = "已取消";
                } else {
                    // Any code other than 1, 2, 3 and 9 shows an empty status.
                    state = "";
                }

                // Clearing first keeps rows from piling up, since loadData runs again on every
                // onStart.
                formLayout.removeAllViews();
                addRow("预约课程", resData.courseName);
                addRow("教练", resData.trainer);
                addRow("场地", resData.trainingArea);
                // Only lessonType 1 gets a position row; the cancel panel below is limited to the
                // same type.
                if (resData.lessonType == 1) {
                    addRow("位置", resData.trainingPosition);
                }
                // The duration is added only when present; for example, a duration of 60 gives the
                // start time followed by two spaces and 60分钟.
                addRow("上课时间", dateFrom.format(startTime)
                        + (TextUtils.isEmpty(resData.courseDuration) ? "" : "  " + resData.courseDuration + "分钟"), true);
                addRow("预约状态", state, true);
                // Boolean.TRUE.equals treats a null flag as false, so both training rows appear
                // only when the server sends true.
                if (Boolean.TRUE.equals(resData.hasTrainingReport)) {
                    addRow("训练计划", "", true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(AppointDetailActivity.this, TrainPlanActivity.class).putExtra("courseId", appointId));
                        }
                    });
                    addRow("训练报告", "", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(AppointDetailActivity.this, TrainReportActivity.class).putExtra("courseId", appointId));
                        }
                    });
                }

                //团课在预约截止前、上课前可以取消预约或排队
                if (resData.lessonType == 1 && (resData.state == 1 || resData.state == 2)
                        && System.currentTimeMillis() <= reservationEndTime.getTime()
                        && System.currentTimeMillis() <= startTime.getTime()) {
                    // With both deadlines still ahead, state 1 shows the 取消预约 label and state 2
                    // shows 取消排队; onOperate chooses the matching cancel action from the same
                    // state.
                    lnlOperatePanel.setVisibility(View.VISIBLE);
                    txvOperate.setText(resData.state == 1 ? "取消预约" : "取消排队");
                } else {
                    // Every other case, including a passed deadline, hides the panel.
                    lnlOperatePanel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure, any rows from an earlier load stay on screen.
                Toast.makeText(AppointDetailActivity.this, ctrAccount.getErrorMessage(e),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Shorthand overloads that default to no top gap and no click action.
     */
    private void addRow(String title, String content) {
        addRow(title, content, false, null);
    }

    private void addRow(String title, String content, boolean topSpace) {
        addRow(title, content, topSpace, null);
    }

    /**
     * Inflates one row layout and appends it to formLayout. topSpace shows the spacer above the
     * row, and a click listener adds a right arrow to the value and makes the whole row clickable.
     */
    private void addRow(String title, String content, boolean topSpace, View.OnClickListener clickListener) {
        View view = View.inflate(this, R.layout.row_form_text, null);
        TextView rowTitle = (TextView) view.findViewById(R.id.txvTitle);
        TextView rowValue = (TextView) view.findViewById(R.id.txvValue);
        View space10 = view.findViewById(R.id.space10);
        if (topSpace) {
            space10.setVisibility(View.VISIBLE);
        } else {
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
