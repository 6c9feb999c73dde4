/*
 * Lists the member's reservations in pages of 15. With the "history" extra set to true it lists
 * past ones, otherwise current ones. onResume clears the list and resets paging, then loadData
 * fetches the first page, and the list view's load-more callback calls loadData for each later
 * page. loadData and onResume share offset, loading and dataSource, and the ItemAdapter draws rows
 * from dataSource. Tapping a row opens one of two detail screens depending on the reservation
 * kind, and onHistory opens a second copy of this screen in history mode.
 */
package cn.net.evvotor.scu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResMemberReservation;
import cn.net.evvotor.scu.ui.BaseActivity;
import cn.net.evvotor.scu.utils.CommonUtils;
import cn.net.evvotor.scu.widgets.LoadListView;

import com.bumptech.glide.Glide;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyAppointActivity extends BaseActivity {

    LoadListView listView;
    TextView txvHistory;
    /**
     * Backing list shared with the adapter. loadData appends rows and only onResume clears them,
     * so an index here matches the tapped list position.
     */
    ArrayList<ResMemberReservation> dataSource;
    ItemAdapter adapter;
    /**
     * Number of non-empty pages loaded so far; loadData turns it into a skip count of offset * 15.
     */
    int offset = 0;
    /**
     * loading blocks a second request while one is pending. showHistory is read once from the
     * intent and passed to every request.
     */
    boolean loading = false , showHistory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_appoint);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        showHistory = getIntent().getBooleanExtra("history" , false);

        listView = (LoadListView)findViewById(R.id.listView);
        txvHistory = (TextView) findViewById(R.id.txvHistory);

        dataSource = new ArrayList<>();
        adapter = new ItemAdapter(this ,R.layout.row_appoint ,dataSource);
        listView.setAdapter(adapter);

        // The history link is hidden when this screen is already showing history.
        if (showHistory){
            txvHistory.setVisibility(View.GONE);
        }else{
            txvHistory.setVisibility(View.VISIBLE);
        }
        listView.setOnLoadMore(new LoadListView.onLoadMore() {
            @Override
            public void LoadMore() {
                loadData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResMemberReservation item = dataSource.get(position);
                // Rows with isHorse == 1 send their horseLessonId. Other rows send their numeric
                // id converted to a String, under the same "courseId" key.
                if (item.isHorse == 1){
                    startActivity(new Intent(MyAppointActivity.this ,AppointHorseDetailActivity.class)
                    .putExtra("courseId" , item.horseLessonId));
                }else{
                    startActivity(new Intent(MyAppointActivity.this ,AppointDetailActivity.class)
                            .putExtra("courseId" , String.valueOf(item.id)));
                }
            }
        });

        listView.setEmptyView(findViewById(R.id.txvEmpty));
    }

    private void loadData(){
        // While a request is pending, further calls are ignored, so repeated load-more callbacks
        // cannot fetch the same page twice.
        if (!loading) {
            loading = true;
            // Asks for 15 items after skipping offset * 15. For example, with offset 2 it requests
            // items 30 to 44.
            ctrAccount.getMemberReservations(offset * 15, 15, showHistory, new SingleObserver<ArrayList<ResMemberReservation>>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onSuccess(ArrayList<ResMemberReservation> value) {
                    loading = false;
                    // A full page of 15 keeps load-more enabled. A shorter page, including an
                    // empty one, turns it off.
                    if (value.size() >= 15) {
                        listView.hasMore();
                    } else {
                        listView.noMore();
                    }

                    // offset only advances when items arrived, so an empty page never moves the
                    // paging forward.
                    if (value.size() > 0) {
                        offset ++;
                        dataSource.addAll(value);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Clearing the flag lets a later load-more or resume retry the same page.
                    loading = false;
                    Toast.makeText(MyAppointActivity.this , ctrAccount.getErrorMessage(e),Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void onBack(View view) {
        onBackPressed();
    }

    public void onHistory(View view) {
        // Starts a new instance instead of switching this one, so the back key returns to the
        // current list.
        startActivity(new Intent(this ,MyAppointActivity.class).putExtra("history",true));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume reloads from the first page, so changes made on a detail screen show up.
        // hasMore re-enables load-more after an earlier short page turned it off.
        offset = 0;
        listView.hasMore();
        dataSource.clear();
        adapter.notifyDataSetChanged();

        loadData();
    }

    private class ItemAdapter extends ArrayAdapter<ResMemberReservation> {
        List<ResMemberReservation> list;

        public ItemAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ResMemberReservation> objects) {
            super(context, resource, objects);
            list = objects;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Reuses a recycled row when there is one; only new rows are inflated.
            if (convertView == null){
                convertView = View.inflate(getContext() , R.layout.row_appoint , null);
            }

            TextView txvCourseName , txvPTName , txvState ,txvMonth , txvDay , txvTime;
            ImageView imgBanner;
            txvCourseName = (TextView) convertView.findViewById(R.id.txvCourseName);
            txvPTName = (TextView) convertView.findViewById(R.id.txvPTName);
            txvState = (TextView) convertView.findViewById(R.id.txvState);
            imgBanner = (ImageView) convertView.findViewById(R.id.imgBanner);

            txvMonth = (TextView) convertView.findViewById(R.id.txvMonth);
            txvDay = (TextView) convertView.findViewById(R.id.txvDay);
            txvTime = (TextView) convertView.findViewById(R.id.txvTime);

            ResMemberReservation item = list.get(position);

            SimpleDateFormat sdf , sdf1 , sdf2 , sdf3;
            // trainingTime must match this pattern. sdf2, sdf3 and sdf1 then split the parsed time
            // into year-month, day and hour:minute for the three date fields.
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf1 = new SimpleDateFormat("HH:mm");
            sdf2 = new SimpleDateFormat("yyyy-MM");
            sdf3 = new SimpleDateFormat("dd");

            try {
                Date date = sdf.parse(item.trainingTime);
                // The label depends on the negated result of CommonUtils.daysFromToday. A value of
                // 0 shows "今天", 1 shows "昨天", and any other value shows the year and month in
                // yyyy-MM form.
                int count = -CommonUtils.daysFromToday(date);
                if (count == 0){
                    txvMonth.setText("今天");
                }else if (count == 1){
                    txvMonth.setText("昨天");
                }else{
                    txvMonth.setText(sdf2.format(date));
                }
                txvDay.setText(sdf3.format(date));
                txvTime.setText(sdf1.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
                txvMonth.setText("");
                txvDay.setText("");
                txvTime.setText("");
            }

            // Glide is only called when a banner address exists; a null or empty one skips
            // loading.
            if (!TextUtils.isEmpty(item.courseBanner)) {
                Glide.with(getContext()).load(item.courseBanner).into(imgBanner);
            }

            txvCourseName.setText(item.courseName);
            txvPTName.setText(item.trainer);
            //预约状态  1:已预约  2:排队中  3:已取消排队  9:已取消
            if (item.state == 1){
                txvState.setText("已预约");
            }else if (item.state == 2){
                txvState.setText("排队中");
            }else if (item.state == 3){
                txvState.setText("已取消排队");
            }else if (item.state == 9){
                txvState.setText("已取消");
            }else{
                // Any state code outside the four listed shows no label.
                txvState.setText("");
            }
            return convertView;
        }
    }
}
