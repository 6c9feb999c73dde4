/*
 * Shows the list of training items for the id passed in the "courseId" extra. onCreate binds a
 * ListView to an adapter that wraps the dataSource list. Each onStart requests the training report
 * through ctrAccount, refills that same list and notifies the adapter. Tapping a row opens
 * PlanDetailActivity with the whole list and the tapped position. The adapter reads dataSource
 * directly, so every change to the list must be followed by notifyDataSetChanged.
 */
package cn.net.evvotor.scu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import cn.net.evvotor.scu.contract.res.ResTrainingReport;
import cn.net.evvotor.scu.contract.res.ResTrainingReportItem;
import cn.net.evvotor.scu.ui.BaseActivity;

import com.bumptech.glide.Glide;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class TrainPlanActivity extends BaseActivity {

    ListView listView;
    ItemAdapter adapter;
    /**
     * Holds the "courseId" extra and is the key for the report request made in every onStart.
     */
    String appointId;
    /**
     * This exact instance is handed to the adapter, so the list must be refilled in place rather
     * than replaced by a new list.
     */
    ArrayList<ResTrainingReportItem> dataSource;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_plan);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        appointId = getIntent().getStringExtra("courseId");
        listView= (ListView) findViewById(R.id.listView);
        dataSource=new ArrayList<>();
        adapter=new ItemAdapter(this,R.layout.row_training_plan,dataSource);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen gets the full list plus the index, so it can locate the tapped
                // item itself.
                startActivity(new Intent(TrainPlanActivity.this,PlanDetailActivity.class).putExtra("data",dataSource).putExtra("index",position));


            }
        });
    }

    private class ItemAdapter extends ArrayAdapter<ResTrainingReportItem>{
        public ItemAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ResTrainingReportItem> objects) {
            super(context, resource, objects);
        }
        @Override
        public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView==null){
                convertView=View.inflate(TrainPlanActivity.this,R.layout.row_training_plan,null);
            }
            ImageView imgIcon= (ImageView) convertView.findViewById(R.id.imgIcon);
            TextView txvDifficulty= (TextView) convertView.findViewById(R.id.txvDifficulty);
            TextView txvTip1= (TextView) convertView.findViewById(R.id.txvTip1);
            TextView txvTip2= (TextView) convertView.findViewById(R.id.txvTip2);
            TextView txvTip3= (TextView) convertView.findViewById(R.id.txvTip3);
            View lnlComplation= convertView.findViewById(R.id.lnlComplation);
            // The completion section of the shared row layout is always hidden in this list.
            lnlComplation.setVisibility(View.GONE);
            ResTrainingReportItem item=dataSource.get(position);
            // Clearing first matters for recycled rows: if hardLevel is outside 1 to 5 or there
            // are fewer than three properties, the untouched fields must stay empty.
            txvDifficulty.setText("");
            txvTip1.setText("");
            txvTip2.setText("");
            txvTip3.setText("");
            // hardLevel values 1 through 5 map to five increasing difficulty labels; any other
            // value leaves the label blank.
            if (item.hardLevel == 1){
                txvDifficulty.setText("难度：入门");
            } else if (item.hardLevel == 2){
                txvDifficulty.setText("难度：简单");

            } else if (item.hardLevel == 3){
                txvDifficulty.setText("难度：一般");
            } else if (item.hardLevel == 4){
                txvDifficulty.setText("难度：中等");
            } else if (item.hardLevel == 5){
                txvDifficulty.setText("难度：困难");
            }
            // Up to the first three propertyJSON entries fill the three tips as Number followed by
            // Unit. For example, with two entries txvTip3 stays empty, and any fourth entry is
            // ignored.
            if(item.propertyJSON != null){
                if(item.propertyJSON.size() > 0){
                    txvTip1.setText(item.propertyJSON.get(0).Number + item.propertyJSON.get(0).Unit);
                }
                if(item.propertyJSON.size() > 1){
                    txvTip2.setText(item.propertyJSON.get(1).Number + item.propertyJSON.get(1).Unit);
                }
                if(item.propertyJSON.size() > 2){
                    txvTip3.setText(item.propertyJSON.get(2).Number + item.propertyJSON.get(2).Unit);
                }
            }
            // Glide loads the banner asynchronously into the row's icon.
            Glide.with(TrainPlanActivity.this).load(item.banner).into(imgIcon);
            return convertView;
        }
    }
    /**
     * The public View-parameter signature fits a layout onClick handler; it simply triggers normal
     * back navigation.
     */
    public void onBack(View view) {
        this.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the list reloads each time the screen becomes visible again,
        // for example after returning from the detail screen.
        ctrAccount.getTrainingReport(appointId, new Observer<ResTrainingReport>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Stores the subscription in the inherited disposables container.
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull ResTrainingReport report) {
                // Clear then addAll keeps the same list instance and prevents duplicate rows when
                // onStart runs again.
                dataSource.clear();
                dataSource.addAll(report.trainingReport);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // On failure the list keeps whatever it showed before, and ctrAccount supplies the
                // toast text.
                Toast.makeText(TrainPlanActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
