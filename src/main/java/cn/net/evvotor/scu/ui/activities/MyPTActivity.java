/*
 * Lists the member's personal trainers in a swipe-to-refresh list that loads on every resume and
 * every pull. Tapping a trainer opens a detail screen for a result, using request code 1. When
 * that screen returns RESULT_OK with a trainer profile and a course, this screen passes both on to
 * the booking screen. Network callbacks check isFinishing before touching the views, and
 * ItemAdapter draws each row from dataSource by position.
 */
package cn.net.evvotor.scu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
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
import cn.net.evvotor.scu.contract.res.ResMemberTrainer;
import cn.net.evvotor.scu.contract.res.ResMemberTrainerCourse;
import cn.net.evvotor.scu.contract.res.ResPTTrainerProfile;
import cn.net.evvotor.scu.ui.BaseActivity;

import com.bumptech.glide.Glide;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MyPTActivity extends BaseActivity {

    ListView listView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Shared with the adapter and replaced as a whole on each successful load.
     */
    ArrayList<ResMemberTrainer> dataSource;
    ItemAdapter adapter;
    /**
     * The trainer last tapped; it is only set when a row is clicked.
     */
    ResMemberTrainer selectPt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pt);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        dataSource = new ArrayList<>();
        adapter = new ItemAdapter(this , R.layout.row_pt , dataSource);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPt = dataSource.get(position);

                // Sends the trainer id under "courseId" and the trainer's course data under
                // "courses". onActivityResult checks for request code 1.
                startActivityForResult(new Intent(MyPTActivity.this ,PTDetailActivity.class)
                        .putExtra("courseId" , selectPt.trainerId)
                        .putExtra("courses" , selectPt.course) , 1);
            }
        });
    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including a return from the detail or booking screen, so the list
        // stays current.
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK result for request code 1 opens the booking screen; any other result
        // does nothing.
        if (requestCode == 1 && resultCode == RESULT_OK){
            ResPTTrainerProfile pt = (ResPTTrainerProfile) data.getSerializableExtra("pt");
            ResMemberTrainerCourse course = (ResMemberTrainerCourse) data.getSerializableExtra("course");
            startActivity(new Intent(MyPTActivity.this ,AppointPTActivity.class)
            .putExtra("pt" , pt)
            .putExtra("course" , course));
        }
    }

    private void loadData(){
        // The spinner also appears for loads started by onResume. It is turned off in onNext,
        // onError or onComplete.
        refreshLayout.setRefreshing(true);

        ctrAccount.getMemberTrainer(new Observer<ArrayList<ResMemberTrainer>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList<ResMemberTrainer> value) {
                // View updates are skipped if the screen is already closing when the reply
                // arrives.
                if (!isFinishing()){
                    refreshLayout.setRefreshing(false);
                    // Replacing the list rather than appending keeps a pull-to-refresh from
                    // duplicating trainers.
                    dataSource.clear();
                    dataSource.addAll(value);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!isFinishing()){
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(MyPTActivity.this , ctrAccount.getErrorMessage(e),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onComplete() {
                if (!isFinishing()){
                    // This also stops the spinner when the stream completes without emitting a
                    // list.
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private class ItemAdapter extends ArrayAdapter<ResMemberTrainer>{

        public ItemAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ResMemberTrainer> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null){
                view = View.inflate(getContext() , R.layout.row_pt , null);
            }else{
                view = convertView;
            }

            ImageView img;
            ResMemberTrainer itemData;
            img = view.findViewById(R.id.imgFace);
            // Reads the activity's dataSource, the same list given to the adapter's constructor.
            itemData = dataSource.get(position);

            ImageView imgGender = view.findViewById(R.id.imgGender);
            TextView txvTip = view.findViewById(R.id.txvTip);
            TextView txvName = view.findViewById(R.id.txvName);

            txvName.setText(itemData.trainerName);

            // gender 1 gets the male placeholder and icon. Every other value, including 0, gets
            // the female ones.
            if (itemData.gender == 1) {
                Glide.with(MyPTActivity.this).load(itemData.trainerAvatar).placeholder(R.drawable.male_face).into(img);
            } else {
                Glide.with(MyPTActivity.this).load(itemData.trainerAvatar).placeholder(R.drawable.female_face).into(img);
            }

            // The tip is hidden on every row but still takes its space in the layout.
            txvTip.setVisibility(View.INVISIBLE);

            if (itemData.gender == 1){
                imgGender.setImageResource(R.drawable.male);
            }else{
                imgGender.setImageResource(R.drawable.female);
            }

            return view;
        }
    }
}
