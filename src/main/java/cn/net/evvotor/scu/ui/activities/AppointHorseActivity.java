/*
 * Lists one horse-riding lesson's sessions for a seven-day window starting today, with the lesson
 * passed in the "data" extra. onCreate labels the seven day buttons and fills days; choosing a
 * day, pulling to refresh and onResume all call loadData with days[current]. loadData runs one
 * schedule request at a time, guarded by requesting, and records the newest asked-for day in
 * lastRequest so that a day chosen mid-request is fetched once the running one ends. ItemAdapter
 * draws each session's booking state and greys out sessions that have started or passed their
 * deadline, and tapping a row opens either the booking detail or the booking screen.
 */
package cn.net.evvotor.scu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.APIHttpException;
import cn.net.evvotor.scu.contract.res.ResMemberHorseLesson;
import cn.net.evvotor.scu.contract.res.ResMemberHorseSchedule;
import cn.net.evvotor.scu.ui.BaseActivity;
import cn.net.evvotor.scu.utils.CommonUtils;
import cn.net.evvotor.scu.widgets.GrayImageTransform;

import com.bumptech.glide.Glide;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 马术预约课程列表
 */
public class AppointHorseActivity extends BaseActivity {

    ListView listView;
    SwipeRefreshLayout refreshLayout;

    ResMemberHorseLesson lesson;
    ArrayList<ResMemberHorseSchedule> dataSource;
    ItemAdapter adapter;

    /**
     * The seven dates behind the day buttons, index 0 being today; current indexes into it, and
     * lastRequest always holds one of these same Date objects, which is why loadData can compare
     * them by reference.
     */
    Date[] days;
    int current;
    boolean requesting = false;
    Date lastRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_house);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        lesson = (ResMemberHorseLesson)getIntent().getSerializableExtra("data");

        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refreshLayout);
        listView = (ListView)findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.emptyView));
        // The pull gesture is turned off; the spinner is still driven in code by loadData and its
        // callbacks.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(days[current]);
            }
        });

        dataSource = new ArrayList<>();
        adapter = new ItemAdapter(this, R.layout.row_hourse_course, dataSource);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows without an id are ignored. Booked rows (isBook == 1) open the detail page
                // with the id as a String, while others open the booking page with the id as an
                // int plus the free-seat count and requireReservation.
                ResMemberHorseSchedule item = dataSource.get(position);
                if (item.id != null) {
                    if (item.isBook == 1) {
                        startActivity(new Intent(AppointHorseActivity.this,
                                AppointHorseDetailActivity.class).putExtra("courseId", String.valueOf(item.id)));
                    }
                    else {
                        startActivity(new Intent(AppointHorseActivity.this, AppointEquestrianismActivity.class)
                                .putExtra("courseId", item.id.intValue()).putExtra("surplusSeat", item.voidCount)
                                .putExtra("requireReservation", item.requireReservation));
                    }
                }
            }
        });
        ((RadioGroup)findViewById(R.id.days)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id outside day1..day7 leaves current unchanged, so the previously selected
                // day is reloaded.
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
        SimpleDateFormat sdf = new SimpleDateFormat("dd 日");
        Calendar calendar = Calendar.getInstance();
        current = 0;
        days = new Date[7];
        RadioButton[] rbts = new RadioButton[]{(RadioButton)findViewById(R.id.day1),
                (RadioButton)findViewById(R.id.day2), (RadioButton)findViewById(R.id.day3),
                (RadioButton)findViewById(R.id.day4), (RadioButton)findViewById(R.id.day5),
                (RadioButton)findViewById(R.id.day6), (RadioButton)findViewById(R.id.day7)};
        // Builds one two-line label per day: "今天" and "明天" for the first two, then the day of
        // month, with the week name below in a 14dp span. Because calendar advances one day per
        // pass, month ends roll over, e.g. starting on the 30th of a 30-day month the third button
        // reads "02 日".
        for(int i = 0; i < 7; i++) {
            String pre;
            if (i == 0) {
                pre = "今天\n";
            }
            else if (i == 1) {
                pre = "明天\n";
            }
            else {
                pre = sdf.format(calendar.getTime()) + "\n";
            }
            String text = CommonUtils.getWeekName(calendar.get(Calendar.DAY_OF_WEEK));
            SpannableString dayStr = new SpannableString(pre + text);
            dayStr.setSpan(new AbsoluteSizeSpan(14, true), pre.length(), pre.length() + text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            rbts[i].setText(dayStr);
            // Each stored Date keeps the current time of day rather than midnight, since it comes
            // straight from Calendar.getInstance().
            days[i] = calendar.getTime();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public void onBack(View view) {
        onBackPressed();
    }

    private void loadData(final Date day) {
        // Always leaves lastRequest pointing at the newest requested day, even when a request is
        // already running and this call starts nothing.
        if (lastRequest != day) {
            lastRequest = day;
        }
        if (requesting == false) {
            requesting = true;
            refreshLayout.setRefreshing(true);
            // Captured so the callbacks can tell whether the user picked another day while this
            // request was running.
            final Date currentRequest = day;

            ctrAccount.getMemberHorseSchedule(lesson.id, currentRequest, new Observer<ArrayList<ResMemberHorseSchedule>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ArrayList<ResMemberHorseSchedule> value) {
                    // Views are only touched while the activity is not finishing. onNext does not
                    // clear requesting; that happens in onComplete or onError.
                    if (!isFinishing()) {
                        refreshLayout.setRefreshing(false);
                        dataSource.clear();
                        dataSource.addAll(value);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (!isFinishing()) {
                        requesting = false;
                        refreshLayout.setRefreshing(false);
                        // Both branches show the controller's error message; only an
                        // APIHttpException also empties the list, so other failures leave the
                        // previous rows on screen.
                        if (e instanceof APIHttpException) {
                            dataSource.clear();
                            adapter.notifyDataSetChanged();
                            Toast.makeText(AppointHorseActivity.this,
                                    ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AppointHorseActivity.this,
                                    ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                        }
                        // Example: while today's request runs the user taps day3, so lastRequest
                        // becomes days[2] but no request starts; when today's request ends here,
                        // the references differ and days[2] is loaded.
                        if (lastRequest != currentRequest) {
                            loadData(lastRequest);
                        }
                    }
                }

                @Override
                public void onComplete() {
                    if (!isFinishing()) {
                        requesting = false;
                        refreshLayout.setRefreshing(false);
                        // Same follow-up as in onError; until it returns, the list briefly shows
                        // the earlier day's sessions.
                        if (lastRequest != currentRequest) {
                            loadData(lastRequest);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes back to the front, so returning from a booking or
        // cancellation refreshes the selected day.
        loadData(days[current]);
    }

    private class ItemAdapter extends ArrayAdapter<ResMemberHorseSchedule> {
        /**
         * Row-level scratch values recomputed on every getView call; they carry nothing from one
         * row to the next.
         */
        private boolean isDeadline;
        private boolean  isPastTime;
        private long curTime;
        public ItemAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ResMemberHorseSchedule> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.row_hourse_course, null);
            }
            ResMemberHorseSchedule item = dataSource.get(position);
            TextView txvCourse = (TextView)convertView.findViewById(R.id.txvCourse);
            TextView txvTime = (TextView)convertView.findViewById(R.id.txvTime);
            ImageView imgIcon = (ImageView)convertView.findViewById(R.id.imgIcon);
            ImageView imgState = (ImageView)convertView.findViewById(R.id.imgState);
            TextView txvSurplus = (TextView)convertView.findViewById(R.id.txvSurplus);
            TextView txvState = (TextView)convertView.findViewById(R.id.txvState);
            ViewGroup layoutSurplus = (ViewGroup) convertView.findViewById(R.id.lnlRemind);

            //赋值数据
            txvCourse.setText(item.Text);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
            // Cleared first so a recycled row never keeps another session's time when the parse
            // below fails.
            txvTime.setText("");
            // Booked takes priority over seat count; only unbooked sessions show "full" (voidCount
            // 0) or the free-seat number.
            if (item.isBook == 1) {
                //有预订
                txvSurplus.setVisibility(View.GONE);
                txvState.setText(getString(R.string.ordered));
                imgState.setImageResource(R.drawable.red_oval_bg);
            }
            else {
                if (item.voidCount == 0) {
                    //约满
                    txvSurplus.setVisibility(View.GONE);
                    txvState.setText(getString(R.string.appointment_filled));
                    imgState.setImageResource(R.drawable.blue_oval_bg);
                }
                else {
                    //空闲座位
                    txvSurplus.setText(String.valueOf(item.voidCount));
                    txvSurplus.setVisibility(View.VISIBLE);
                    txvState.setText(getString(R.string.spare_seat));
                    imgState.setImageResource(R.drawable.white_oval_bg);
                }
            }
            try {
                Date startTime = sdf.parse(item.lessonBeginTime);
                Date endTime = sdf.parse(item.lessonEndTime);
                txvTime.setText(sdf1.format(startTime) + "~" + sdf1.format(endTime));
                // Read once per row, so all rows are judged against the moment they were drawn,
                // not the moment the data arrived.
                curTime = Calendar.getInstance().getTimeInMillis();
                Date deadline = sdf.parse(item.deadline);
                isDeadline  = deadline.getTime() <= curTime;
                isPastTime = startTime.getTime() <= curTime;
                // A session counts as expired once either its start time or its booking deadline
                // is at or before now, e.g. a 10:00 session with a 09:30 deadline is greyed out
                // from 09:30 and its seat block is hidden.
                if (isPastTime == true || isDeadline == true) {
                    //已过期
                    Glide.with(getContext()).load(item.url)
                            .transform(new GrayImageTransform(getContext()))
                            .into(imgIcon);
                    layoutSurplus.setVisibility(View.GONE);
                }else{
                    Glide.with(getContext()).load(item.url).into(imgIcon);
                    layoutSurplus.setVisibility(View.VISIBLE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
