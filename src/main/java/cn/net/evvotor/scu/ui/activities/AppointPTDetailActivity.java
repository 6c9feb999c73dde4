/*
 * Confirms a single booking with a trainer: shows the time range, trainer name, avatar and
 * cancellation tip from the values AppointPTActivity passes, lets the member change the start time
 * or reminder through two result-returning screens, and sends the reservation. Start time and
 * reminder minutes live in fields that onActivityResult updates and onAppoint reads; timeline,
 * startHour and endHour are only forwarded to the time picker.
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
import cn.net.evvotor.scu.contract.res.ResMemberTrainerCourse;
import cn.net.evvotor.scu.contract.res.ResPTTrainerProfile;
import cn.net.evvotor.scu.ui.BaseActivity;

import com.bumptech.glide.Glide;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppointPTDetailActivity extends BaseActivity {
    TextView txvName;
    TextView txvTime;
    TextView txvRemind;
    TextView txvTip;
    ImageView imgIcon;
    Date startTime;
    ResPTTrainerProfile resPt;
    ResMemberTrainerCourse resData;
    /**
     * Minutes before the start at which the reminder is set; 30 unless changed through
     * SelectRemindTimeActivity.
     */
    int remindTime = 30;
    /**
     * Slot occupancy and hour range from AppointPTActivity, kept only to pass on to the time
     * picker.
     */
    int[] timeline;
    int startHour;
    int endHour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_ptdetail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Falls back to the epoch when the extra is missing, which onAppoint then refuses as past.
        startTime = new Date(this.getIntent().getLongExtra("startTime", 0));
        resData = (ResMemberTrainerCourse) this.getIntent().getSerializableExtra("course");
        resPt = (ResPTTrainerProfile) this.getIntent().getSerializableExtra("pt");
        timeline = this.getIntent().getIntArrayExtra("timeline");
        startHour = this.getIntent().getIntExtra("startHour", 0);
        endHour = this.getIntent().getIntExtra("endHour", 0);
        txvTime = (TextView) this.findViewById(R.id.txvTime);
        txvName = (TextView) this.findViewById(R.id.txvName);
        imgIcon = (ImageView) this.findViewById(R.id.imgIcon);
        txvRemind = (TextView) this.findViewById(R.id.txvRemind);
        txvTip = (TextView) this.findViewById(R.id.txvTip);
        txvName.setText(resPt.name);
        txvTip.setText(String.format("（开课前%d小时无法取消预约）", resData.advanceReservationHours));
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        // The end shown is start plus the course duration, e.g. 10:00 with 90 minutes shows 10:00
        // 到 11:30.
        txvTime.setText(sf.format(startTime) + " 到 " + sf.format(new Date(startTime.getTime() + resData
                .duration * 60 * 1000L)));
        // sex 1 uses the male placeholder and any other value the female one while the avatar
        // loads.
        if (resPt.sex == 1) {
            Glide.with(this).load(resPt.avatar).placeholder(R.drawable.male_face).into(imgIcon);
        } else {
            Glide.with(this).load(resPt.avatar).placeholder(R.drawable.female_face).into(imgIcon);
        }
        setRemindText();
    }

    private void setRemindText() {
        // 30, 60 and 120 get fixed labels; any other value is shown as plain minutes.
        if (remindTime == 30) {
            txvRemind.setText("30分钟");
        } else if (remindTime == 60) {
            txvRemind.setText("1小时");
        } else if (remindTime == 120) {
            txvRemind.setText("2小时");
        } else {
            txvRemind.setText(String.format("%s分钟", remindTime));
        }
    }

    public void onBack(View view) {
        onBackPressed();
    }

    public void onAppoint(View view) {
        // A start at or before the current time is refused here, with no request sent.
        if (startTime.getTime() <= System.currentTimeMillis()) {
            Toast.makeText(this, "预约的开始时间已过时，请重新选择。", Toast.LENGTH_SHORT).show();
        } else {
            // The reminder time is start minus remindTime minutes, e.g. 10:00 with 30 gives 9:30.
            ctrAccount.ptReservation(String.valueOf(resData.courseId), resPt.accountId, startTime, new Date(startTime
                    .getTime() - remindTime * 60 * 1000), new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Kept in the inherited disposables collection.
                    disposables.add(d);
                }

                @Override
                public void onSuccess(String value) {
                    Toast.makeText(AppointPTDetailActivity.this, "预约成功", Toast.LENGTH_SHORT).show();
                    // Finishing returns to AppointPTActivity, whose onResume reloads the schedule.
                    AppointPTDetailActivity.this.finish();
                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(AppointPTDetailActivity.this, ctrAccount.getErrorMessage(e), Toast
                            .LENGTH_SHORT).show();
                }
            });
        }
    }


    public void onSelectTime(View view) {
        // Request code 1; the chosen time comes back as the time extra and replaces startTime.
        startActivityForResult(new Intent(this, SelectPTTimeActivity.class)
                .putExtra("startTime", startTime.getTime())
                .putExtra("duration", resData.duration)
                .putExtra("timeline", timeline)
                .putExtra("startHour", startHour)
                .putExtra("endHour", endHour), 1);
    }

    public void onSelectRemind(View view) {
        // Request code 2 with the current reminder; the chosen value comes back as remindTime.
        startActivityForResult(new Intent(this, SelectRemindTimeActivity.class).putExtra("remindTime", remindTime),
                2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && RESULT_OK == resultCode) {
            // A result without a time extra falls back to the epoch.
            startTime = new Date(data.getLongExtra("time", 0));
            SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
            txvTime.setText(sf.format(startTime) + " 到 " + sf.format(new Date(startTime.getTime() + resData
                    .duration * 60 * 1000L)));
        } else if (requestCode == 2 && RESULT_OK == resultCode) {
            // Stays 30 when the result carries no value.
            remindTime = data.getIntExtra("remindTime", 30);
            setRemindText();
        }
    }
}
