/*
 * Shows one trainer's schedule for a chosen day out of the next seven as blocks laid over a
 * 15-minute grid, and lets the member tap a free slot to start booking the course passed in.
 * onCreate builds the day buttons and the grid, and onResume, each day change and each
 * pull-to-refresh call loadData. Its callback rebuilds the shared timeline array (0 free, 1 taken)
 * and the blocks in tipPanel. timeClick reads that array to decide whether a booking block fits,
 * and the booking block forwards the start time, course, trainer and array to
 * AppointPTDetailActivity. Slot t stands for the quarter hour starting at startHour plus (t - 2) *
 * 15 minutes, so slot 0 is 7:30.
 */
package cn.net.evvotor.scu.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResMemberTrainerCourse;
import cn.net.evvotor.scu.contract.res.ResPTTrainerProfile;
import cn.net.evvotor.scu.contract.res.ResPTTrainerSchedule;
import cn.net.evvotor.scu.contract.res.RestoBeConfirmed;
import cn.net.evvotor.scu.ui.BaseActivity;
import cn.net.evvotor.scu.utils.CommonUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class AppointPTActivity extends BaseActivity {
    /**
     * First and last hour of the grid; they size timeline, drive every slot-to-time and
     * slot-to-pixel conversion, and are passed on to the detail screen, so all of those move
     * together if they change.
     */
    private static int startHour = 8;
    private static int endHour = 22;
    SwipeRefreshLayout refreshLayout;
    TextView txvTitle;
    LinearLayout timePanel;
    RelativeLayout tipPanel;
    ArrayList<ResPTTrainerSchedule> dataSource;
    ResPTTrainerProfile resPt;
    ResMemberTrainerCourse resCourse;
    /**
     * One entry per 15-minute slot, (endHour - startHour + 1) * 4 = 60 with the defaults; 1 marks
     * a slot covered by a schedule item (or every slot after a failed load) and 0 a free one. It
     * is replaced on each successful load.
     */
    int[] timeline;
    /**
     * Index into days of the selected day, 0 for today through 6.
     */
    int current;
    /**
     * Midnight of today and the six following days, filled once in onCreate.
     */
    Date[] days;
    /**
     * The single booking block, created on the first valid tap and then moved; its tag holds the
     * chosen start time in milliseconds.
     */
    View addView;

    /**
     * 点击15分钟时间块：课程时长内全部空闲时显示预约块
     */
    View.OnClickListener timeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the slot index set in initTimeLine.
            int t = (int) v.getTag();
            // Number of slots the course needs; a 60-minute course gives 4, and minutes beyond a
            // whole quarter are dropped.
            int courseLength = resCourse.duration / 15;
            boolean isCan = true;
            // Every slot from t to t + courseLength - 1 must exist and be free; a 60-minute course
            // tapped at slot 10 checks slots 10 to 13, and one running past slot 59 is refused.
            for (int i = 0; i < courseLength; i++) {
                if (i + t >= timeline.length || timeline[i + t] == 1) {
                    isCan = false;
                    break;
                }
            }
            if (t >= 0 && t < timeline.length && isCan) {
                Date date = days[current];
                //时间块对应的开始时间
                long time = date.getTime() + (startHour * 4 + t - 2) * 15 * 60 * 1000L;
                int height = getResources().getDimensionPixelSize(R.dimen.time_line_height);
                if (addView == null) {
                    addView = View.inflate(AppointPTActivity.this, R.layout.row_pt_appoint, null);
                    tipPanel.addView(addView);
                    addView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a trainer account id the tap does nothing.
                            if (TextUtils.isEmpty(resPt.accountId)) {
                                return;
                            }

                            // Reads the tag rather than the outer time so the block books
                            // whichever slot it was last moved to.
                            long time = (long) v.getTag();

                            startActivity(new Intent(AppointPTActivity.this, AppointPTDetailActivity.class)
                                    .putExtra("startTime", time)
                                    .putExtra("course", resCourse)
                                    .putExtra("pt", resPt)
                                    .putExtra("timeline", timeline)
                                    .putExtra("startHour", startHour)
                                    .putExtra("endHour", endHour));
                        }
                    });
                } else {
                    // loadData clears tipPanel, so the block may no longer be its child; removing
                    // then re-adding works either way and puts it last, drawn above the schedule
                    // blocks.
                    tipPanel.removeView(addView);
                    tipPanel.addView(addView);
                }
                addView.setTag(time);
                // One time_line_height per hour: a 90-minute course gives 1 * h + 30 * h / 60 =
                // 1.5h.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        resCourse.duration / 60 * height + resCourse.duration % 60 * height / 60);
                // Each slot is a quarter of an hour row, so slot 10 sits 2 * h + 2 * h / 4 = 2.5h
                // from the top, the same offset loadData gives a schedule item starting at 10:00.
                lp.topMargin = t / 4 * height + (t % 4) * height / 4;
                addView.setLayoutParams(lp);
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_pt);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        resPt = (ResPTTrainerProfile) this.getIntent().getSerializableExtra("pt");
        resCourse = (ResMemberTrainerCourse) this.getIntent().getSerializableExtra("course");
        timePanel = (LinearLayout) this.findViewById(R.id.timePanel);
        tipPanel = (RelativeLayout) this.findViewById(R.id.tipPanel);
        txvTitle = (TextView) this.findViewById(R.id.txvTitle);
        refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.refreshLayout);
        // Pull-to-refresh reloads the currently selected day.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(days[current]);
            }
        });
        // All-free until the first load fills it.
        timeline = new int[(endHour - startHour + 1) * 4];
        RadioGroup group = (RadioGroup) this.findViewById(R.id.days);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the seven radio buttons to indices into days; an id not listed keeps the
                // previous index.
                switch (checkedId) {
                    case R.id.day1:
                        current = 0;
                        break;
                    case R.id.day2:
                        current = 1;
                        break;
                    case R.id.day3:
                        current = 2;
                        break;
                    case R.id.day4:
                        current = 3;
                        break;
                    case R.id.day5:
                        current = 4;
                        break;
                    case R.id.day6:
                        current = 5;
                        break;
                    case R.id.day7:
                        current = 6;
                        break;
                }
                loadData(days[current]);
            }
        });
        SimpleDateFormat sf = new SimpleDateFormat("dd 日");
        Calendar calendar = Calendar.getInstance();
        // Sets hour, minute and second to zero so each entry of days starts its day, which
        // loadData compares with the current time.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
        this.current = 0;
        days = new Date[7];
        RadioButton[] rbts = new RadioButton[]{
                (RadioButton) this.findViewById(R.id.day1),
                (RadioButton) this.findViewById(R.id.day2),
                (RadioButton) this.findViewById(R.id.day3),
                (RadioButton) this.findViewById(R.id.day4),
                (RadioButton) this.findViewById(R.id.day5),
                (RadioButton) this.findViewById(R.id.day6),
                (RadioButton) this.findViewById(R.id.day7)
        };
        // The first two buttons read today and tomorrow, the rest the day of month, each with the
        // weekday below in 14dp text; the calendar then advances one day.
        for (int i = 0; i < 7; i++) {
            String pre;
            if (i == 0) {
                pre = "今天\n";
            } else if (i == 1) {
                pre = "明天\n";
            } else {
                pre = sf.format(calendar.getTime()) + "\n";
            }
            String text = CommonUtils.getWeekName(calendar.get(Calendar.DAY_OF_WEEK));

            SpannableString dayStr = new SpannableString(pre + text);
            //字体大小
            dayStr.setSpan(new AbsoluteSizeSpan(14, true), pre.length(), pre.length() + text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            rbts[i].setText(dayStr);
            days[i] = calendar.getTime();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Builds the grid once; the schedule itself is first loaded from onResume.
        initTimeLine();
    }

    public void onBack(View view) {
        this.onBackPressed();
    }


    /**
     * Asks SelectPTActivity for another trainer for the same course; onActivityResult handles
     * request code 1.
     */
    public void onChangePT(View view) {
        startActivityForResult(new Intent(this, SelectPTActivity.class)
                .putExtra("cid",String.valueOf(resCourse.courseId)), 1);
    }

    /**
     * Fetches the trainer's schedule for day and redraws every block and the timeline; callers
     * pass days[current].
     */
    private void loadData(final Date day) {
        txvTitle.setText(resPt.name);
        refreshLayout.setRefreshing(true);
        ctrAccount.getPTTrainerSchedule(resPt.accountId, day, new Observer<ArrayList<ResPTTrainerSchedule>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList<ResPTTrainerSchedule> value) {
                refreshLayout.setRefreshing(false);
                dataSource = value;
                tipPanel.removeAllViews();
                int height = getResources().getDimensionPixelSize(R.dimen.time_line_height);
                // A fresh all-free array so slots from the previous day or trainer don't linger.
                timeline = new int[(endHour - startHour + 1) * 4];

                /**
                 * 过期了 就灰色
                 */
                if (day.getTime() < System.currentTimeMillis()) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    ResPTTrainerSchedule resPTTrainerSchedule = new ResPTTrainerSchedule();
                    resPTTrainerSchedule.state = -1;
                    resPTTrainerSchedule.startTime = sdf.format(day);
                    resPTTrainerSchedule.endTime = sdf.format(new Date(System.currentTimeMillis() + resCourse
                            .advanceReservationHours * 60 * 60 * 1000));
                    // Inserted at the front of the received list, which is also kept as
                    // dataSource.
                    dataSource.add(0, resPTTrainerSchedule);
                }
                for (ResPTTrainerSchedule item : dataSource) {
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    int startTime = 0;
                    int endTime = 0;
                    int startT = 0;
                    int endT = 0;
                    try {
                        Date startDate = sf.parse(item.startTime);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(startDate);
                        // Only hour and minute are kept, so start and end become minutes since
                        // midnight and their dates play no part.
                        startTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                        Date endDate = sf.parse(item.endTime);
                        calendar.setTime(endDate);
                        endTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

                        // Minutes to slot index with the two-slot offset: 9:45 gives 585 / 15 - 32
                        // + 2 = 9 and an end of 10:45 gives 13, marking slots 9 to 12. Times
                        // before 7:30 clamp to slot 0.
                        startT = startTime / 15 - startHour * 4 + 2;
                        if (startT < 0) startT = 0;
                        endT = endTime / 15 - startHour * 4 + 2;
                        if (endT < 0) endT = 0;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Slots beyond the last grid row are ignored.
                    for (int i = startT; i < endT; i++) {
                        if (i < timeline.length)
                            timeline[i] = 1;
                    }

                    int interval = endTime - startTime;
                    if (interval > 0) {
                        View view = null;
                        // States 1 and 2 are trainer resting and trainer booked, 0 and 3 a booking
                        // awaiting or having confirmation (3 in green), 4 trainer on holiday, 5
                        // awaiting class check-off, 6 checked off (green), and -1 the past block
                        // added above.
                        if (item.state == 1 || item.state == 2) {
                            view = View.inflate(AppointPTActivity.this, R.layout.row_pt_rest, null);
                            ((TextView) view.findViewById(R.id.txvRest)).
                                    setText(item.state == 1 ? "教练休息" : "教练有约");
                            ((TextView) view.findViewById(R.id.txvRest)).
                                    setCompoundDrawablesWithIntrinsicBounds(null,
                                            ContextCompat.getDrawable(AppointPTActivity.this, item.state == 1 ?
                                                    R.drawable.rest : R.drawable.appointment), null, null);
                        } else if (item.state == 0 || item.state == 3) {
                            view = View.inflate(AppointPTActivity.this, R.layout.row_pt_appointed, null);
                            ((TextView) view.findViewById(R.id.txvState)).setText(item.state == 0 ? "等待确认" :
                                    "已经确认");
                            if (item.state == 3)
                                view.findViewById(R.id.panel).setBackgroundColor(0xFF7ED321);
                            ((TextView) view.findViewById(R.id.txvCourse)).setText(item.courseName);
                            ((TextView) view.findViewById(R.id.txvUserName)).setText(resPt.name);
                        } else if (item.state == 4) {
                            view = View.inflate(AppointPTActivity.this, R.layout.row_pt_rest, null);
                            ((TextView) view.findViewById(R.id.txvRest)).
                                    setText("教练放假");
                            ((TextView) view.findViewById(R.id.txvRest)).
                                    setCompoundDrawablesWithIntrinsicBounds(null,
                                            ContextCompat.getDrawable(AppointPTActivity.this,
                                                    R.drawable.rest), null, null);
                        } else if (item.state == 5) {
                            view = View.inflate(AppointPTActivity.this, R.layout.row_pt_appointed, null);
                            ((TextView) view.findViewById(R.id.txvState)).setText("等待消课");
                            ((TextView) view.findViewById(R.id.txvCourse)).setText(item.courseName);
                            ((TextView) view.findViewById(R.id.txvUserName)).setText(resPt.name);
                        } else if (item.state == 6) {
                            view = View.inflate(AppointPTActivity.this, R.layout.row_pt_appointed, null);
                            ((TextView) view.findViewById(R.id.txvState)).setText("已消课");
                            view.findViewById(R.id.panel).setBackgroundColor(0xFF7ED321);
                            ((TextView) view.findViewById(R.id.txvCourse)).setText(item.courseName);
                            ((TextView) view.findViewById(R.id.txvUserName)).setText(resPt.name);
                        } else if (item.state == -1) {
                            view = View.inflate(AppointPTActivity.this, R.layout.row_pt_disabled, null);
                        }


                        // Any other state draws nothing, though its slots were still marked taken
                        // above.
                        if (view == null) continue;
                        view.setTag(item);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                                .MATCH_PARENT,
                                interval / 60 * height + interval % 60 * height / 60);
                        // The added 30 minutes matches the two-slot offset: 9:45 gives 135
                        // minutes, 2 * h + 15 * h / 60 = 2.25h, the same position as slot 9 in
                        // timeClick.
                        lp.topMargin = (startTime + 30 - startHour * 60) / 60 * height +
                                (startTime + 30 - startHour * 60) % 60 * height / 60;
                        view.setLayoutParams(lp);
                        tipPanel.addView(view);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ResPTTrainerSchedule data = (ResPTTrainerSchedule) v.getTag();
                                // Only bookings react: states 0 and 3 open the booking menu, state
                                // 5 opens attendance with the appointment id as reservation id;
                                // other blocks ignore taps.
                                if (data.state == 0 || data.state == 3) {
                                    startActivity(new Intent(AppointPTActivity.this, PTAppointMenuActivity.class)
                                            .putExtra("data", data).putExtra("pt", resPt));
                                } else if (data.state == 5) {
                                    /**
                                     * 		等待消课->去打卡
                                     */
                                    RestoBeConfirmed resBeConfirmed = new RestoBeConfirmed();
                                    resBeConfirmed.trainer = resPt.name;
                                    resBeConfirmed.courseName = data.courseName;
                                    resBeConfirmed.reservationId = data.appointId;
                                    startActivity(new Intent(AppointPTActivity.this, AttendanceActivity.class)
                                            .putExtra("data", resBeConfirmed));
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.setRefreshing(false);
                tipPanel.removeAllViews();
                // Marks every slot taken so no booking can start on a day whose schedule is
                // unknown.
                Arrays.fill(timeline, 1);
                Toast.makeText(AppointPTActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return, so a booking made in AppointPTDetailActivity appears once that
        // screen finishes.
        loadData(days[current]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed selection replaces the trainer, whose schedule is then drawn for the
        // selected day.
        if (requestCode == 1 && RESULT_OK == resultCode) {
            resPt = (ResPTTrainerProfile) data.getSerializableExtra("pt");
            loadData(days[current]);
        }
    }

    private void initTimeLine() {
        // endHour - startHour + 1 rows for hours 8 through 22, each with four blocks tagged i * 4
        // to i * 4 + 3, so the tags cover exactly timeline indices 0 to 59.
        int count = endHour - startHour;
        for (int i = 0; i <= count; i++) {
            View view = View.inflate(this, R.layout.row_pt_timeline, null);
            TextView txvTime = (TextView) view.findViewById(R.id.txvTime);
            View line1 = view.findViewById(R.id.line1);
            int hour = startHour + i;
            // The 12:00 row's line gets a different color from the others.
            if (hour == 12) {
                line1.setBackgroundColor(0xFFFE3824);
            } else {
                line1.setBackgroundColor(0xFFA4AAB3);
            }
            txvTime.setText(String.format("%02d:00", hour));
            timePanel.addView(view);
            view.findViewById(R.id.block1).setTag(i * 4);
            view.findViewById(R.id.block2).setTag(i * 4 + 1);
            view.findViewById(R.id.block3).setTag(i * 4 + 2);
            view.findViewById(R.id.block4).setTag(i * 4 + 3);
            view.findViewById(R.id.block1).setOnClickListener(timeClick);
            view.findViewById(R.id.block2).setOnClickListener(timeClick);
            view.findViewById(R.id.block3).setOnClickListener(timeClick);
            view.findViewById(R.id.block4).setOnClickListener(timeClick);
        }
    }
}
