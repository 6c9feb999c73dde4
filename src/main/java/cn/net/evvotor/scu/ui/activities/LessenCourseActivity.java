/*
 * Lists private-training sessions still waiting to be marked as attended, and opens the attendance
 * screen for a tapped one. onCreate wires a ListView to an ArrayAdapter over dataSource. onResume
 * asks ctrAccount for the current list each time the screen comes to the front, so the list is
 * fresh again after returning from the attendance screen. Results replace dataSource in place and
 * the adapter is notified; errors only show a toast and keep the previous rows.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.RestoBeConfirmed;
import cn.net.evvotor.scu.ui.BaseActivity;

import com.bumptech.glide.Glide;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 待消课的私教课程
 */
public class LessenCourseActivity extends BaseActivity {

    ListView listView;
    ItemAdapter adapter;
    /**
     * Same list object the adapter reads from, so it is cleared and refilled rather than replaced;
     * item clicks and getView both index into it by position.
     */
    ArrayList<RestoBeConfirmed> dataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lessen_course);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        listView = (ListView) findViewById(R.id.listView);
        dataSource = new ArrayList<>();
        adapter = new ItemAdapter(this, R.layout.row_appoint, dataSource);
        listView.setAdapter(adapter);
        // txvEmpty is displayed instead of the list whenever dataSource has no rows, including
        // before the first load finishes.
        listView.setEmptyView(findViewById(R.id.txvEmpty));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes dataSource directly, which works because the adapter shows
                // that same list in the same order; the clicked record travels as the "data"
                // extra.
                startActivity(new Intent(LessenCourseActivity.this, AttendanceActivity.class)
                        .putExtra("data", dataSource.get(position)));
            }
        });
    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ctrAccount.getLessenCourse(new Observer<ArrayList<RestoBeConfirmed>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList<RestoBeConfirmed> value) {
                // Clearing first makes a reload replace the rows instead of appending duplicates
                // of ones already shown.
                dataSource.clear();
                dataSource.addAll(value);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // On failure the list keeps whatever the last successful load put in it.
                Toast.makeText(LessenCourseActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private class ItemAdapter extends ArrayAdapter<RestoBeConfirmed> {

        public ItemAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<RestoBeConfirmed> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Rows are recycled, so every view below is set again for the current item rather than
            // only once on inflate.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.row_appoint, null);
            }

            TextView txvCourseName = (TextView) convertView.findViewById(R.id.txvCourseName);
            TextView txvPTName = (TextView) convertView.findViewById(R.id.txvPTName);
            TextView txvState = (TextView) convertView.findViewById(R.id.txvState);
            ImageView imgBanner = (ImageView) convertView.findViewById(R.id.imgBanner);
            TextView txvMonth = (TextView) convertView.findViewById(R.id.txvMonth);
            TextView txvDay = (TextView) convertView.findViewById(R.id.txvDay);
            TextView txvTime = (TextView) convertView.findViewById(R.id.txvTime);

            RestoBeConfirmed item = dataSource.get(position);
            try {
                // trainingTime must match "yyyy-MM-dd HH:mm:ss"; the parsed value is split into a
                // year-month label, a two-digit day and an hour:minute time, so a 09:05 session on
                // the 3rd shows "03" and "09:05".
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.trainingTime);
                txvMonth.setText(new SimpleDateFormat("yyyy-MM").format(date));
                txvDay.setText(new SimpleDateFormat("dd").format(date));
                txvTime.setText(new SimpleDateFormat("HH:mm").format(date));
            } catch (ParseException e) {
                // Blanking all three on a bad string keeps a recycled row from showing the
                // previous item's date.
                txvMonth.setText("");
                txvDay.setText("");
                txvTime.setText("");
            }

            if (!TextUtils.isEmpty(item.courseBanner)) {
                Glide.with(getContext()).load(item.courseBanner).into(imgBanner);
            } else {
                // Without the clear, a recycled row could keep, or later receive, the banner of
                // the item it showed before.
                Glide.clear(imgBanner);
            }
            txvCourseName.setText(item.courseName);
            txvPTName.setText(item.trainer);
            // Every row gets the same pending status text, since the whole list is made of
            // sessions awaiting attendance.
            txvState.setText("等待消课");
            return convertView;
        }
    }
}
