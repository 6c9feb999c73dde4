/*
 * Shows one course's booking page and submits the booking. The course id, seat count and
 * reservation flag come from the launching intent. loadData fetches the course details, fills the
 * header texts and background image, and then either fills a three-column grid of horses or shows
 * the remaining seat count. It also decides whether the booking control txvOp is visible. The
 * fetch callback, the adapter and onAppoint share resData, horses and selectedHorseId. A booking
 * can only be sent after a successful fetch has set resData, and for horse courses only after a
 * horse has been tapped.
 */
package cn.net.evvotor.scu.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResHorse;
import cn.net.evvotor.scu.contract.res.ResHorseAppointment;
import cn.net.evvotor.scu.ui.BaseActivity;
import cn.net.evvotor.scu.utils.CommonUtils;
import cn.net.evvotor.scu.widgets.RoundImageTransform;

import com.bumptech.glide.Glide;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 描述：预约骑马
 */

public class AppointEquestrianismActivity extends BaseActivity {

    RecyclerView listView;
    ProgressDialog pd;

    /**
     * Backing list for ItemAdapter. The callback refills this same instance, so the adapter only
     * sees new data after a notify call.
     */
    ArrayList<ResHorse> horses;

    ItemAdapter adapter;

    /**
     * Course id from the "courseId" extra, or -1 when the extra is absent. With -1 nothing is
     * fetched, resData stays null, and onAppoint does nothing.
     */
    int id;
    /**
     * Set only in onNext of a successful fetch. onAppoint reads it to tell a horse course
     * (horselist non-null) from a seat booking.
     */
    ResHorseAppointment resData;
    /**
     * Null until an enabled horse is tapped. It is sent as an empty string when booking a course
     * without horses.
     */
    String selectedHorseId;

    TextView txvCourse, txvPosition, txvDay, txvTime;
    private TextView txvOp; //操作区

    int itemWidth = 0;

    private ViewGroup layoutInfo; //马匹、场地信息面板
    private TextView txvSurplusSeat; //场地剩余空位
    /**
     * Defaults to true when the extra is missing, so the booking control can be shown.
     */
    private boolean needReservation; //是否需要预约
    /**
     * Defaults to 0 when the extra is missing, which hides the booking control for seat bookings.
     */
    private int surplusSeat; //剩余空位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_equestrianism);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        id = getIntent().getIntExtra("courseId", -1);
        surplusSeat = getIntent().getIntExtra("surplusSeat", 0);
        needReservation = getIntent().getBooleanExtra("requireReservation", true);
        listView = (RecyclerView) findViewById(R.id.listView);
        listView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        horses = new ArrayList<>();
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);

        txvCourse = findViewById(R.id.txvCourse);
        txvPosition = findViewById(R.id.txvPosition);
        txvDay = findViewById(R.id.txvDay);
        txvTime = findViewById(R.id.txvTime);
        txvOp = findViewById(R.id.txvOp);
        txvSurplusSeat = findViewById(R.id.surplusSeat);
        layoutInfo = findViewById(R.id.infoPanel);

        // Called last so every view field is already looked up before the callback writes to them.
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog may still be showing if the activity closes while a booking request is
        // pending, so it is dismissed here.
        if (pd != null) {
            pd.dismiss();
        }
    }

    //加载预约信息
    private void loadData() {
        if (id != -1) {
            ctrAccount.getHorseAppointment(
                    String.valueOf(id),
                    new Observer<ResHorseAppointment>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(ResHorseAppointment value) {
                            resData = value;
                            txvCourse.setText(resData.Text);
                            txvPosition.setText(resData.areaName);
                            Glide.with(AppointEquestrianismActivity.this).load(resData.url).into((ImageView) findViewById(R.id.imgBg));

                            // Cleared before adding so a repeated emission does not duplicate
                            // horses. A non-null but empty horselist still shows the horse panel
                            // with an empty grid.
                            horses.clear();
                            if (value.horselist != null) {
                                horses.addAll(value.horselist);
                                //显示马匹信息
                                layoutInfo.setVisibility(View.VISIBLE);
                                //隐藏剩余空位信息
                                txvSurplusSeat.setVisibility(View.GONE);

                                adapter.notifyDataSetChanged();
                            } else {
                                //隐藏马匹信息
                                layoutInfo.setVisibility(View.GONE);
                                //显示剩余空位信息
                                txvSurplusSeat.setVisibility(View.VISIBLE);
                                // The seat count shown comes from the intent extra, not from the
                                // fetched response.
                                txvSurplusSeat.setText(String.format(getString(R.string.surplus_spare_seat_xxx), "" + surplusSeat));
                            }

                            // Both lesson times must match "yyyy-MM-dd HH:mm:ss". If either fails
                            // to parse, the activity closes and the rest of this method is
                            // skipped.
                            SimpleDateFormat sdfFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date begin, end;
                            try {
                                begin = sdfFrom.parse(resData.lessonBeginTime);
                                end = sdfFrom.parse(resData.lessonEndTime);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                finish();
                                return;
                            }
                            SimpleDateFormat sdfTo = new SimpleDateFormat("MM月dd日");
                            Calendar c = Calendar.getInstance();
                            c.setTime(begin);
                            String prefix = "";
                            // A lesson starting today gets the prefix "今天 " and one starting
                            // tomorrow gets "明天 ". Any other day gets no prefix, so only the
                            // month/day and the week name from Calendar.DAY_OF_WEEK are shown.
                            if (CommonUtils.daysFromToday(begin) == 0) {
                                prefix = "今天 ";
                            } else if (CommonUtils.daysFromToday(begin) == 1) {
                                prefix = "明天 ";
                            }
                            txvDay.setText(prefix + sdfTo.format(begin) + " " + CommonUtils.getWeekName(c.get(Calendar.DAY_OF_WEEK)));
                            sdfTo = new SimpleDateFormat("HH:mm");
                            // For example, a lesson from 09:00 to 10:30 shows as "09:00~10:30".
                            txvTime.setText(sdfTo.format(begin) + "~" + sdfTo.format(end));

                            //显示操作区域
                            if (needReservation) {
                                //是否到时间
                                if(value.horselist != null) {
                                    //马匹课程
                                    txvOp.setVisibility(begin.getTime() <= Calendar.getInstance().getTimeInMillis()?View.GONE:View.VISIBLE);
                                } else {
                                    //场地预约
                                    txvOp.setVisibility(surplusSeat <= 0?View.GONE:View.VISIBLE);
                                }
                                //是否超过预约截止时间
                                try {
                                    // The deadline check runs after the first visibility rule and
                                    // can only hide the control. If the deadline fails to parse,
                                    // the visibility from the rule above is kept.
                                    Date deadline = sdfFrom.parse(resData.deadline);
                                    if(deadline != null && deadline.getTime() <= Calendar.getInstance().getTimeInMillis()) {
                                        txvOp.setVisibility(View.GONE);
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // No reservation is needed, so the booking control is hidden.
                                // layoutInfo becomes INVISIBLE rather than GONE, so it keeps its
                                // space in the layout.
                                txvOp.setVisibility(View.GONE);

                                //隐藏所有附加信息
                                layoutInfo.setVisibility(View.INVISIBLE);
                                txvSurplusSeat.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed fetch only shows a toast. The header stays empty and
                            // resData stays null, so booking remains disabled.
                            Toast.makeText(AppointEquestrianismActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    }
            );
        }
    }

    public void onBack(View v) {
        onBackPressed();
    }

    /**
     * Proceeds for a seat booking (horselist null) or a horse course with a chosen horse.
     * Otherwise it asks the user to pick a horse. It does not recheck the time, seat or deadline
     * rules used for txvOp's visibility.
     */
    public void onAppoint(View v) {
        if (resData != null) {
            if (resData.horselist == null || selectedHorseId != null) {
                // A new blocking dialog is made on each attempt and kept in pd, so onDestroy and
                // the callbacks can close it.
                pd = new ProgressDialog(this);
                pd.setCanceledOnTouchOutside(false);
                pd.setMessage("正在预约...");
                pd.show();
                ctrAccount.memberAppointment(String.valueOf(id), selectedHorseId == null ? "" : selectedHorseId, new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(String value) {
                        if (pd != null) {
                            pd.cancel();
                        }
                        // On success it opens the success screen with a fixed message and
                        // finishes, so Back does not return to this booking page.
                        startActivity(new Intent(AppointEquestrianismActivity.this, AppointSuccessActivity.class).putExtra("message", "预约成功"));
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the dialog closes and the page stays open, so the user can
                        // try again.
                        if (pd != null) {
                            pd.cancel();
                        }
                        Toast.makeText(AppointEquestrianismActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(this, "请选择马匹", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder vholder = new ItemViewHolder(View.inflate(AppointEquestrianismActivity.this, R.layout.row_horse, null));
            return vholder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            ResHorse item = horses.get(position);
            Glide.with(AppointEquestrianismActivity.this).load(item.imageurl).transform(new RoundImageTransform(AppointEquestrianismActivity.this)).into(holder.imgIcon);
            holder.txvName.setText(item.name);
            holder.itemHorse = item;
            // If selectedHorseId is null, equals returns false and every horse is drawn dimmed at
            // 0.5 alpha. The selected horse is drawn at full alpha with its check mark.
            if (item.id.equals(selectedHorseId)) {
                holder.imgIcon.setAlpha(1.0f);
                holder.imgSelected.setVisibility(View.VISIBLE);
            } else {
                holder.imgIcon.setAlpha(0.5f);
                holder.imgSelected.setVisibility(View.GONE);
            }
            // Same condition as the click handler: enabled and isdate equal to "0". A row with the
            // forbidden overlay therefore never becomes selected.
            if (item.isenable && "0".equals(item.isdate)) {
                holder.viewForbidden.setVisibility(View.GONE);
            } else {
                holder.viewForbidden.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return horses.size();
        }


        /**
         * Click listeners are attached once per holder and read itemHorse, which onBindViewHolder
         * updates, so a recycled row acts on the horse it currently shows.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public View itemLayout;
            public ImageView imgIcon;
            public TextView txvName;
            public ImageView imgSelected;
            public View viewForbidden;
            public ResHorse itemHorse;

            public ItemViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView;
                imgIcon = itemView.findViewById(R.id.imgIcon);
                txvName = itemView.findViewById(R.id.txvName);
                imgSelected = itemView.findViewById(R.id.imgSelected);
                viewForbidden = itemView.findViewById(R.id.viewForbidden);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemHorse != null && itemHorse.isenable && "0".equals(itemHorse.isdate)) {
                            selectedHorseId = itemHorse.id;
                            // Rebinds every row so the previously selected horse loses its
                            // highlight and only the new one shows it.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

                itemView.findViewById(R.id.txvDtail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the horse's web page titled with its name. Unlike selection, this
                        // works even for disabled horses.
                        startActivity(new Intent(AppointEquestrianismActivity.this, WebActivity.class).putExtra("url", itemHorse.htmlUrl).putExtra("title", itemHorse.name));
                    }
                });
            }
        }
    }
}
