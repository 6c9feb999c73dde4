/*
 * Shows one group lesson, looked up by the "courseId" extra, and lets the user book it or join its
 * queue. onCreate requests the detail, and onNext stores it in resData and lays out the screen
 * through showUI. If the lesson lists positions, a grid of seats, eight per row, is shown. The
 * requested party size lives as text in txvLimit and the picked seats live in selectedIndex.
 * onAdd, onDecrease, the seat click listener and onAppoint all read and change that shared state,
 * so resData must be loaded before any of them acts. onAppoint checks the count and seat choice,
 * then sends the reservation.
 */
package cn.net.evvotor.scu.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResLessonGroupDetail;
import cn.net.evvotor.scu.ui.BaseActivity;
import cn.net.evvotor.scu.utils.CommonUtils;

import com.bumptech.glide.Glide;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AppointGroupDetailActivity extends BaseActivity {

    TextView txvSurplus, txvTip;
    TextView txvDay, txvCourse, txvUserName, txvArea;
    TextView txvOp, txvTime;

    RecyclerView positionList;
    PositionAdapter adapter;
    ProgressDialog pd;

    /**
     * Stays null until the detail request emits; onHide and onAppoint check for that before using
     * it.
     */
    ResLessonGroupDetail resData;
    /**
     * Holds indexes into resData.positions in the order they were picked, and onAppoint joins
     * their tags in that same order.
     */
    ArrayList<Integer> selectedIndex;
    View infoPanel, countPanel;
    /**
     * Its text is the one source of the party size; showUI resets it to "1", and every reader that
     * fails to parse it falls back to 1.
     */
    TextView txvLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_group_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        String courseId = getIntent().getStringExtra("courseId");
        txvSurplus = findViewById(R.id.txvSurplus);
        txvTip = findViewById(R.id.txvTip);
        txvDay = findViewById(R.id.txvDay);
        txvTime = findViewById(R.id.txvTime);
        txvCourse = findViewById(R.id.txvCourse);
        txvUserName = findViewById(R.id.txvUserName);
        txvArea = findViewById(R.id.txvArea);
        txvOp = findViewById(R.id.txvOp);
        infoPanel = findViewById(R.id.infoPanel);

        countPanel = findViewById(R.id.countPanel);
        txvLimit = findViewById(R.id.txvLimit);

        selectedIndex = new ArrayList<>();
        // Each emission replaces resData and redraws the whole screen through showUI.
        ctrAccount.getLessonGroupDetail(courseId, new Observer<ResLessonGroupDetail>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(ResLessonGroupDetail value) {
                resData = value;
                showUI();
            }

            @Override
            public void onError(Throwable e) {
                // On failure only a toast is shown, and resData stays null, so onAppoint returns
                // at once.
                Toast.makeText(AppointGroupDetailActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so it does not outlive the window it was attached to.
        if (pd != null) pd.dismiss();
    }

    private void showUI() {
        // remain is an Integer; null means no seat count, and then the site panel is hidden.
        if (resData.remain == null)
            findViewById(R.id.lnlSite).setVisibility(View.GONE);
        else {
            txvSurplus.setText(String.valueOf(resData.remain));
            // Booked seats are max - remain; if that is below min, the shortfall is min - booked.
            // Example: max 20, remain 15 and min 8 give 5 booked, so the tip reports 3 still
            // needed.
            if (resData.max - resData.remain < resData.min)
                txvTip.setText("还缺 " + String.valueOf(resData.min - resData.max + resData.remain) + " 人即可开课");
            else
                txvTip.setText("已达到开课人数");
            findViewById(R.id.lnlSite).setVisibility(View.VISIBLE);
        }
        SimpleDateFormat dateFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date startTime = null, endTime = null;
        // If either time fails to parse, the activity closes, since the day and time lines cannot
        // be built.
        try {
            startTime = dateFrom.parse(resData.startTime);
        } catch (ParseException e) {
            e.printStackTrace();
            finish();
            return;
        }
        try {
            endTime = dateFrom.parse(resData.endTime);
        } catch (ParseException e) {
            e.printStackTrace();
            finish();
            return;
        }
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        String pre = "";
        // A prefix word is added only when CommonUtils.daysFromToday returns 0 or 1; any other
        // value leaves no prefix.
        if (CommonUtils.daysFromToday(startTime) == 0)
            pre = "今天 ";
        else if (CommonUtils.daysFromToday(startTime) == 1)
            pre = "明天 ";
        txvDay.setText(pre + sdf1.format(startTime) + " " + CommonUtils.getWeekName(calendar.get(Calendar.DAY_OF_WEEK)));
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        txvTime.setText(sdf.format(startTime) + "~" + sdf.format(endTime));
        txvCourse.setText(resData.name);
        txvUserName.setText(resData.trainer);
        txvArea.setText(resData.area);
        // State 0 shows the action button, state 1 shows the info text and hides the time panel,
        // and any other state shows the time panel with no button.
        if (resData.currentState == 0) {
            findViewById(R.id.txvInfo).setVisibility(View.GONE);
            txvOp.setVisibility(View.VISIBLE);
            // The null test comes first so that unboxing remain cannot throw; the queue label is
            // used only when remain is exactly 0.
            if (resData.remain == null || resData.remain != 0) txvOp.setText("预约");
            else txvOp.setText("排队");
        } else if (resData.currentState == 1) {
            findViewById(R.id.txvInfo).setVisibility(View.VISIBLE);
            findViewById(R.id.lnlTimePanel).setVisibility(View.GONE);
            txvOp.setVisibility(View.GONE);
        } else {
            findViewById(R.id.txvInfo).setVisibility(View.GONE);
            findViewById(R.id.lnlTimePanel).setVisibility(View.VISIBLE);
            txvOp.setVisibility(View.GONE);
        }
        txvLimit.setText("1");
        // The count stepper appears only when more than one place may be booked at once.
        if (resData.limit > 1) countPanel.setVisibility(View.VISIBLE);
        else countPanel.setVisibility(View.GONE);

        // With no positions the simple layout type1 is used; otherwise type2 shows the seat grid,
        // and infoPanel stays hidden until onAppoint reveals it.
        if (resData.positions == null || resData.positions.size() == 0) {
            findViewById(R.id.type1).setVisibility(View.VISIBLE);
            findViewById(R.id.type2).setVisibility(View.GONE);
            Glide.with(this).load(resData.img).into(((ImageView) findViewById(R.id.imgBg)));
        } else {
            findViewById(R.id.type1).setVisibility(View.GONE);
            findViewById(R.id.type2).setVisibility(View.VISIBLE);
            infoPanel.setVisibility(View.GONE);
            Glide.with(this).load(resData.backgroundImg).into(((ImageView) findViewById(R.id.imgBg)));
            ((TextView) findViewById(R.id.txvTitle)).setText("选择位置");
            positionList = findViewById(R.id.positionList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            positionList.setLayoutManager(linearLayoutManager);
            // The adapter is created only after resData is set, because its getItemCount reads
            // resData.positions.
            adapter = new PositionAdapter();
            positionList.setAdapter(adapter);
        }
    }

    public void onHide(View view) {
        // Hiding works only in seat mode, the one mode where onAppoint shows the panel.
        if (resData != null && resData.positions != null && resData.positions.size() > 0)
            infoPanel.setVisibility(View.GONE);
    }

    /**
     * Lowering the count keeps seats already picked; onAppoint will then demand that exactly the
     * new count be selected.
     */
    public void onDecrease(View view) {
        String str = txvLimit.getText().toString();
        int num = 1;
        if (!TextUtils.isEmpty(str)) {
            try {
                num = Integer.parseInt(str);
            } catch (Exception ex) {
            }
        }
        // The floor is 1. On reaching it, decIcon takes the first colour; above it, decIcon takes
        // the second.
        if (num > 1) {
            num--;
            txvLimit.setText(String.valueOf(num));
            if (num == 1)
                findViewById(R.id.decIcon).setBackgroundColor(0xff8f8e94);
            else
                findViewById(R.id.decIcon).setBackgroundColor(0xff030303);

        }
    }

    public void onAdd(View view) {
        String str = txvLimit.getText().toString();
        int num = 1;
        if (!TextUtils.isEmpty(str)) {
            try {
                num = Integer.parseInt(str);
            } catch (Exception ex) {
            }
        }
        // The ceiling is resData.limit. With limit 3, taps go 1→2 (icons in the active colour),
        // then 2→3 (icons switch to the bound colour), and later taps do nothing.
        if (num < resData.limit) {
            num++;
            txvLimit.setText(String.valueOf(num));
            if (num == resData.limit) {
                findViewById(R.id.addIcon1).setBackgroundColor(0xff8f8e94);
                findViewById(R.id.addIcon2).setBackgroundColor(0xff8f8e94);
            } else {
                findViewById(R.id.addIcon1).setBackgroundColor(0xff030303);
                findViewById(R.id.addIcon2).setBackgroundColor(0xff030303);
            }
        }
    }

    public void onBack(View view) {
        onBackPressed();
    }

    public void onAppoint(View view) {
        if (resData == null) return;
        // The count is read only when more than one place is allowed; otherwise exactly one is
        // booked.
        int num = 1;
        if (resData.limit > 1) {
            String str = txvLimit.getText().toString();
            if (!TextUtils.isEmpty(str)) {
                try {
                    num = Integer.parseInt(str);
                } catch (Exception ex) {
                }
            }
        }
        // When remain is null or 0 (the queue case), or when the lesson has no positions, both
        // seat checks are skipped and the request goes out at once.
        if (resData.remain != null && resData.remain > 0 && resData.positions != null
                && resData.positions.size() > 0 && infoPanel.getVisibility() == View.GONE)
            infoPanel.setVisibility(View.VISIBLE);
        else if (resData.remain != null && resData.remain > 0 && resData.positions != null &&
                resData.positions.size() > 0 && selectedIndex.size() != num)
            Toast.makeText(this, "请选择" + String.valueOf(num) + "个位置", Toast.LENGTH_SHORT).show();
        else {
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
            if (resData.remain != null && resData.remain == 0)
                pd.setMessage("正在排队...");
            else pd.setMessage("正在预约...");
            pd.show();
            // Tags are joined with a trailing comma. Picks with tags "3" then "7" give "3,7,", and
            // no picks give an empty string.
            String pos = "";
            for (Integer index : selectedIndex)
                pos += resData.positions.get(index).tag + ",";
            ctrAccount.lessonReservation(String.valueOf(resData.id), num, pos, new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onSuccess(String value) {
                    // On success the success screen opens with a queue or booking message, chosen
                    // by the same remain == 0 test, and this activity finishes.
                    if (pd != null) pd.cancel();
                    if (resData.remain != null && resData.remain == 0)
                        startActivity(new Intent(AppointGroupDetailActivity.this, AppointSuccessActivity.class).putExtra("message", "排队成功"));
                    else
                        startActivity(new Intent(AppointGroupDetailActivity.this, AppointSuccessActivity.class).putExtra("message", "预约成功"));
                    AppointGroupDetailActivity.this.finish();
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the screen stays as it was, including the seats picked, so the
                    // user can tap again.
                    if (pd != null) pd.cancel();
                    Toast.makeText(AppointGroupDetailActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Lays out resData.positions as rows of eight seats, and a tap on a seat changes
     * selectedIndex.
     */
    private class PositionAdapter extends RecyclerView.Adapter<PositionAdapter.PositionViewHolder> {
        @Override
        public PositionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PositionViewHolder holder = new PositionViewHolder(View.inflate(AppointGroupDetailActivity.this, R.layout.row_bike, null));
            return holder;
        }

        @Override
        public void onBindViewHolder(PositionViewHolder holder, int position) {
            holder.setValue(position);
        }

        // Each row holds eight positions.
        @Override
        public int getItemCount() {
            // The row count is a ceiling division. Example: 17 positions give 2 full rows plus 1
            // partial row, so 3 rows.
            return resData.positions.size() / 8 + (resData.positions.size() % 8 > 0 ? 1 : 0);
        }

        class PositionViewHolder extends RecyclerView.ViewHolder {
            int index;
            /**
             * Slot j of both arrays is the j-th seat of the row, matching img1..img8 and
             * num1..num8.
             */
            ImageView[] bikes = new ImageView[8];
            TextView[] nums = new TextView[8];

            public PositionViewHolder(View itemView) {
                super(itemView);
                bikes[0] = itemView.findViewById(R.id.img1);
                bikes[1] = itemView.findViewById(R.id.img2);
                bikes[2] = itemView.findViewById(R.id.img3);
                bikes[3] = itemView.findViewById(R.id.img4);
                bikes[4] = itemView.findViewById(R.id.img5);
                bikes[5] = itemView.findViewById(R.id.img6);
                bikes[6] = itemView.findViewById(R.id.img7);
                bikes[7] = itemView.findViewById(R.id.img8);
                nums[0] = itemView.findViewById(R.id.num1);
                nums[1] = itemView.findViewById(R.id.num2);
                nums[2] = itemView.findViewById(R.id.num3);
                nums[3] = itemView.findViewById(R.id.num4);
                nums[4] = itemView.findViewById(R.id.num5);
                nums[5] = itemView.findViewById(R.id.num6);
                nums[6] = itemView.findViewById(R.id.num7);
                nums[7] = itemView.findViewById(R.id.num8);
                // The listeners are attached once per holder, and each reads the tag that setValue
                // writes, so they stay correct when the holder is recycled for another row.
                for (int j = 0; j < 8; j++)
                    bikes[j].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag is the absolute position index, row * 8 + j.
                            int vIndex = (Integer) v.getTag();
                            String str = txvLimit.getText().toString();
                            int num = 1;
                            if (resData.limit > 1) {
                                if (!TextUtils.isEmpty(str)) {
                                    try {
                                        num = Integer.parseInt(str);
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                            // Only state 1 seats respond to a tap; taps on any other state change
                            // nothing.
                            if (resData.positions.get(vIndex).state == 1) {
                                // With a count of 1 a tap replaces the selection. With more, a tap
                                // toggles the seat, and a tap that would go past the count is
                                // ignored. Example: with count 2 and {3, 5} picked, tapping 9 does
                                // nothing and tapping 5 removes it.
                                if (num == 1) {
                                    selectedIndex.clear();
                                    selectedIndex.add(vIndex);
                                } else if (selectedIndex.contains(vIndex))
                                    selectedIndex.remove(Integer.valueOf(vIndex));
                                else if (selectedIndex.size() < num)
                                    selectedIndex.add(vIndex);
                                // Every row is redrawn because the seat that was deselected may
                                // sit in another row.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
            }

            /**
             * State 0 seats are drawn as unavailable, picked seats as selected with white text,
             * and the rest as enabled.
             */
            public void setValue(int row) {
                index = row;
                for (int j = 0; j < 8; j++) {
                    if (index * 8 + j < resData.positions.size()) {
                        bikes[j].setVisibility(View.VISIBLE);
                        bikes[j].setTag(index * 8 + j);
                        nums[j].setVisibility(View.VISIBLE);
                        nums[j].setText(resData.positions.get(index * 8 + j).tag);
                        if (resData.positions.get(index * 8 + j).state == 0) {
                            bikes[j].setImageResource(R.drawable.bike_unable);
                            nums[j].setTextColor(0xffa4aab3);
                        } else if (selectedIndex.contains(index * 8 + j)) {
                            bikes[j].setImageResource(R.drawable.bike_selected);
                            nums[j].setTextColor(Color.WHITE);
                        } else {
                            bikes[j].setImageResource(R.drawable.bike_enable);
                            nums[j].setTextColor(0xffa4aab3);
                        }
                    } else {
                        // INVISIBLE keeps the empty slots' space, so a short last row stays
                        // aligned with the columns above it.
                        bikes[j].setVisibility(View.INVISIBLE);
                        nums[j].setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

}
