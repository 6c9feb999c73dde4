/*
 * Shows a seven-day timetable of group lessons for booking. onCreate builds day tabs from today
 * onward, and each tab change or resume calls loadData for the chosen day. The fetched lessons are
 * sorted by club and copied into two parallel lists: dataSource holds the strings SimpleAdapter
 * binds to the row text views, while dataList keeps the full ResLessonGroup records at the same
 * indices. ItemAdapter uses dataList to draw status badges and club headers, and the click handler
 * uses it to choose which detail screen to open. The requesting flag and lastRequest keep one
 * request running at a time, and the newest day asked for is fetched once the running one ends.
 */
package cn.net.evvotor.scu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.APIHttpException;
import cn.net.evvotor.scu.contract.res.ResLessonGroup;
import cn.net.evvotor.scu.contract.res.ResMemberCard;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AppointGroupActivity extends BaseActivity {

    /**
     * Index 0 to 6 into days for the selected tab; it starts at 0 (today) and is changed only by
     * the radio group listener.
     */
    int current;
    /**
     * The seven tab dates filled in onCreate, each the current time of day shifted by 0 to 6 days;
     * loadData compares these same instances by reference.
     */
    Date[] days;

    SwipeRefreshLayout refreshLayout;
    ListView listView;

    ItemAdapter adapter;

    /**
     * Row strings for SimpleAdapter, kept at the same indices as dataList so one position works
     * for both.
     */
    ArrayList<HashMap<String, String>> dataSource;
    ArrayList<ResLessonGroup> dataList;

    /**
     * True while a getLessonGroup call is running; it is cleared in onComplete or onError, not in
     * onNext.
     */
    boolean requesting = false;
    /**
     * Newest day passed to loadData; a finished request compares it by reference with the day it
     * fetched to decide whether to fetch again.
     */
    Date lastRequest;
    LessonGroupComparator comparator = new LessonGroupComparator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_group);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.emptyView));
        // The swipe gesture is disabled, so the spinner is driven only by loadData through
        // setRefreshing.
        refreshLayout.setEnabled(false);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(days[current]);
            }
        });
        dataList = new ArrayList<>();
        dataSource = new ArrayList<>();
        adapter = new ItemAdapter(this, dataSource, R.layout.row_group_course,
                new String[]{"course", "username", "surplus", "time"}, new int[]{R.id.txvCourse, R.id.txvUserName, R.id.txvSurplus, R.id.txvTime});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dataList, not dataSource, holds the fields needed for routing, and its positions
                // match the list rows.
                ResLessonGroup resData = dataList.get(position);

                // Routing order matters: currentState 1 with a state other than 1 opens the group
                // detail first; otherwise an appointment that is not state 3 is checked, then
                // lesson type 3, with group detail as the fallback.
                if (resData.currentState != null && resData.state != null && resData.currentState == 1 && resData.state != 1)
                    startActivity(new Intent(AppointGroupActivity.this, AppointGroupDetailActivity.class).putExtra("courseId", String.valueOf(resData.id)));
                else if (resData.appointId != null && !Integer.valueOf(3).equals(resData.state)) {
                    // State 1, or state 2 with no seats left, opens the appointment itself by
                    // appointId; any other appointment state opens the lesson by its id.
                    if (Integer.valueOf(1).equals(resData.state) || (Integer.valueOf(2).equals(resData.state) && Integer.valueOf(0).equals(resData.remain)))
                        startActivity(new Intent(AppointGroupActivity.this, AppointDetailActivity.class).putExtra("courseId", String.valueOf(resData.appointId)));
                    else
                        startActivity(new Intent(AppointGroupActivity.this, AppointGroupDetailActivity.class).putExtra("courseId", String.valueOf(resData.id)));
                } else if (resData.lessonType == 3)
                    startActivity(new Intent(AppointGroupActivity.this, AppointEquestrianismActivity.class).putExtra("courseId", resData.id));
                else
                    startActivity(new Intent(AppointGroupActivity.this, AppointGroupDetailActivity.class).putExtra("courseId", String.valueOf(resData.id)));
            }
        });
        ((RadioGroup) findViewById(R.id.days)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each of the seven buttons to its index in days; an unknown id leaves
                // current unchanged, so the previous day is reloaded.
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
        // Day-of-month pattern used for the labels from the third tab on.
        SimpleDateFormat sdf = new SimpleDateFormat("dd 日");
        Calendar calendar = Calendar.getInstance();
        current = 0;
        days = new Date[7];
        RadioButton[] rbts = new RadioButton[]{(RadioButton) findViewById(R.id.day1), (RadioButton) findViewById(R.id.day2), (RadioButton) findViewById(R.id.day3),
                (RadioButton) findViewById(R.id.day4), (RadioButton) findViewById(R.id.day5), (RadioButton) findViewById(R.id.day6), (RadioButton) findViewById(R.id.day7)};
        // Each pass labels one tab, stores its date, then advances the calendar by a day; if today
        // is a Friday, the tabs run today, tomorrow, then Sunday through Thursday with their day
        // numbers.
        for (int i = 0; i < 7; i++) {
            String pre;

            if (i == 0)
                pre = "今天\n";
            else if (i == 1)
                pre = "明天\n";
            else
                pre = sdf.format(calendar.getTime()) + "\n";

            String text = CommonUtils.getWeekName(calendar.get(Calendar.DAY_OF_WEEK));
            // Only the weekday name after the line break gets the 14sp size; the first line keeps
            // the button's own size.
            SpannableString dayStr = new SpannableString(pre + text);
            dayStr.setSpan(new AbsoluteSizeSpan(14, true), pre.length(), pre.length() + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体大小 true表示单位是sp

            rbts[i].setText(dayStr);
            // Calendar.getTime returns a new Date each call, so every tab gets its own instance
            // before the calendar moves on.
            days[i] = calendar.getTime();
            calendar.add(Calendar.DATE, 1);

        }
        // The member card result only picks the empty-view message: at least one card gives the
        // no-lessons text, and none gives the no-valid-card text. Errors leave the text as laid
        // out.
        ctrAccount.getMemberCard(new Observer<ArrayList<ResMemberCard>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList<ResMemberCard> value) {
                if (value.size() > 0)
                    ((TextView) findViewById(R.id.txvEmpty)).setText("今天居然没有团操");
                else
                    ((TextView) findViewById(R.id.txvEmpty)).setText("没有有效的会员卡");
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void onBack(View view) {
        onBackPressed();
    }

    /**
     * Starts a fetch for day unless one is already running, in which case only lastRequest changes
     * and the running call's onComplete or onError fetches it later. Tapping the third tab and
     * then the fifth while the first load runs leaves lastRequest at days[4]. days[2] is then
     * never fetched, and days[4] is fetched when the first call ends.
     */
    private void loadData(final Date day) {
        // This amounts to always storing day; the comparison is by reference.
        if (lastRequest != day)
            lastRequest = day;
        if (!requesting) {
            requesting = true;
            refreshLayout.setRefreshing(true);
            // Captured so the callbacks can compare the day they fetched with the latest request.
            final Date currentRequest = day;
            ctrAccount.getLessonGroup(currentRequest, new Observer<ArrayList<ResLessonGroup>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ArrayList<ResLessonGroup> value) {
                    // Skips all UI work once the activity is finishing.
                    if (!isFinishing()) {
                        // Sorting by club groups the rows so getView can show a club header only
                        // on the first row of each run.
                        Collections.sort(value, comparator);
                        refreshLayout.setRefreshing(false);
                        // The lists are rebuilt in place because the adapter holds a reference to
                        // dataSource.
                        dataSource.clear();
                        dataList.clear();
                        HashMap<String, String> showItem;
                        // Turns start and end into a short range: times of 09:30 and 10:45 in
                        // yyyy-MM-dd HH:mm form give 09:30~10:45. If either fails to parse, both
                        // raw strings are joined with ~ instead.
                        SimpleDateFormat dateFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        SimpleDateFormat dateTo = new SimpleDateFormat("HH:mm");
                        for (ResLessonGroup item : value) {
                            showItem = new HashMap<>();
                            showItem.put("icon", item.img);
                            showItem.put("course", item.name);
                            showItem.put("username", item.trainer);
                            showItem.put("surplus", String.valueOf(item.remain));
                            try {
                                showItem.put("time", dateTo.format(dateFrom.parse(item.startTime)) + "~" + dateTo.format(dateFrom.parse(item.endTime)));
                            } catch (ParseException e) {
                                e.printStackTrace();
                                showItem.put("time", item.startTime + "~" + item.endTime);
                            }
                            dataSource.add(showItem);
                            dataList.add(item);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (!isFinishing()) {

                        // The flag is released here as well as in onComplete, because a stream
                        // that errors does not also complete.
                        requesting = false;
                        refreshLayout.setRefreshing(false);
                        // Both branches show the same message; an APIHttpException also empties
                        // the visible rows.
                        if (e instanceof APIHttpException) {
                            dataSource.clear();
                            adapter.notifyDataSetChanged();
                            Toast.makeText(AppointGroupActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(AppointGroupActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                        // Chains to the newest day asked for while this call was running.
                        if (lastRequest != currentRequest)
                            loadData(lastRequest);

                    }
                }

                @Override
                public void onComplete() {
                    if (!isFinishing()) {
                        // requesting must be cleared before the follow-up loadData below, or that
                        // call would return without fetching.
                        requesting = false;
                        refreshLayout.setRefreshing(false);
                        if (lastRequest != currentRequest)
                            loadData(lastRequest);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the selected day on every resume, which covers the first display after onCreate
        // and any return from a detail screen.
        loadData(days[current]);
    }

    /**
     * SimpleAdapter fills course, trainer, seats and time; getView then sets the icon, status
     * badge, reminder row and club header from the matching ResLessonGroup.
     */
    private class ItemAdapter extends SimpleAdapter {
        List<HashMap<String, String>> sourceList;

        public ItemAdapter(Context context, List<HashMap<String, String>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            // Same list object as dataSource, so rows read the current contents after
            // notifyDataSetChanged.
            sourceList = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ImageView img = view.findViewById(R.id.imgIcon);
            HashMap<String, String> itemData = sourceList.get(position);
            ImageView imgState = view.findViewById(R.id.imgState);
            TextView txvState = view.findViewById(R.id.txvState);
            TextView txvSurplus = view.findViewById(R.id.txvSurplus);
            TextView txvGroup = view.findViewById(R.id.txvGroup);
            ResLessonGroup resData = dataList.get(position);
            // currentState 0 shows a colored icon and the reminder row with a status badge.
            // currentState 1 hides the row and grays the icon once the start time has passed. Any
            // other value, null included, hides the row and grays the icon. The row's visibility
            // is set in each branch because views are recycled.
            if (resData.currentState != null && resData.currentState == 0) {
                Glide.with(AppointGroupActivity.this).load(itemData.get("icon")).into(img);
                view.findViewById(R.id.lnlRemind).setVisibility(View.VISIBLE);
                // With an appointment that is not state 3, the badges are checked in order: state
                // 2 with zero remaining is yellow, state 1 is red, zero remaining is blue, and
                // otherwise white with the seat count shown.
                if (resData.appointId != null && !Integer.valueOf(3).equals(resData.state)) {

                    if (Integer.valueOf(2).equals(resData.state) && Integer.valueOf(0).equals(resData.remain)) {
                        imgState.setImageResource(R.drawable.yellow_oval_bg);
                        txvSurplus.setVisibility(View.GONE);
                        txvState.setText("排队中");
                        txvState.setTextColor(Color.WHITE);
                    } else if (Integer.valueOf(1).equals(resData.state)) {
                        imgState.setImageResource(R.drawable.red_oval_bg);
                        txvSurplus.setVisibility(View.GONE);
                        txvState.setText("已约");
                        txvState.setTextColor(Color.WHITE);
                    } else if (Integer.valueOf(0).equals(resData.remain)) {
                        imgState.setImageResource(R.drawable.blue_oval_bg);
                        txvSurplus.setVisibility(View.GONE);
                        txvState.setText("约满");
                        txvState.setTextColor(Color.WHITE);
                    } else {
                        imgState.setImageResource(R.drawable.white_oval_bg);
                        txvSurplus.setVisibility(View.VISIBLE);
                        txvState.setText("空位");
                        txvState.setTextColor(0xFFA4AAB3);
                    }
                } else if (resData.remain == null) {
                    imgState.setImageResource(R.drawable.white_oval_bg);
                    txvSurplus.setVisibility(View.GONE);
                    txvState.setText("无限制");
                    txvState.setTextColor(0xFFA4AAB3);
                } else if (resData.remain > 0) {
                    imgState.setImageResource(R.drawable.white_oval_bg);
                    txvSurplus.setVisibility(View.VISIBLE);
                    txvState.setText("空位");
                    txvState.setTextColor(0xFFA4AAB3);
                } else {
                    imgState.setImageResource(R.drawable.blue_oval_bg);
                    txvSurplus.setVisibility(View.GONE);
                    txvState.setText("约满");
                    txvState.setTextColor(Color.WHITE);
                }
            } else if (resData.currentState != null && resData.currentState == 1) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // If startTime fails to parse, st stays 0 and the lesson counts as already
                // started, so its icon is grayed.
                long st = 0;
                try {
                    Date startTime = sdf.parse(resData.startTime);
                    st = startTime.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (st <= System.currentTimeMillis())
                    Glide.with(AppointGroupActivity.this).load(itemData.get("icon"))
                            .transform(new GrayImageTransform(AppointGroupActivity.this)).into(img);

                else {
                    Glide.with(AppointGroupActivity.this).load(itemData.get("icon")).into(img);
                }
                view.findViewById(R.id.lnlRemind).setVisibility(View.INVISIBLE);
            } else {
                Glide.with(AppointGroupActivity.this).load(itemData.get("icon"))
                        .transform(new GrayImageTransform(AppointGroupActivity.this)).into(img);
                view.findViewById(R.id.lnlRemind).setVisibility(View.INVISIBLE);
            }
            // The header is hidden when either club field is empty. Otherwise it shows only when
            // this row's club differs from the previous row's, which relies on the club sort:
            // clubs A, A, B show the header on rows 0 and 2.
            if (TextUtils.isEmpty(resData.clubName) || TextUtils.isEmpty(resData.club))
                txvGroup.setVisibility(View.GONE);
            else {
                if (position > 0 && resData.club.equals(dataList.get(position - 1).club))
                    txvGroup.setVisibility(View.GONE);
                else {
                    txvGroup.setText(resData.clubName);
                    txvGroup.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }
    }
    /**
     * Orders lessons by club with String.compareTo, treating a null or empty club as the empty
     * string so those rows come first. Collections.sort is stable, so lessons within one club keep
     * the server's order.
     */
    private class LessonGroupComparator implements Comparator<ResLessonGroup> {
        @Override
        public int compare(ResLessonGroup o1, ResLessonGroup o2) {
            return (TextUtils.isEmpty(o1.club) ? "" : o1.club).compareTo(TextUtils.isEmpty(o2.club) ? "" : o2.club);
        }
    }
}
