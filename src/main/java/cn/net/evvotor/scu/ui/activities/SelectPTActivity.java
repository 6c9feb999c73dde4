/*
 * Lists personal trainers for the course id passed in the "cid" extra and forwards the choice made
 * on a detail screen. Data is loaded on every onResume and on pull to refresh. Each load replaces
 * dataList with the raw trainers and refills dataSource with display maps, both in the same order,
 * so position i in the list view refers to dataList.get(i). Tapping a row opens PTDetailActivity
 * with request code 1, and a RESULT_OK from it is passed back unchanged and closes this screen.
 */
package cn.net.evvotor.scu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResPTTrainer;
import cn.net.evvotor.scu.ui.BaseActivity;

import com.bumptech.glide.Glide;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectPTActivity extends BaseActivity {

    /**
     * Display maps for SimpleAdapter; the adapter keeps this exact list, so it is only cleared and
     * refilled, never replaced.
     */
    ArrayList<HashMap<String, String>> dataSource;
    /**
     * Raw trainers from the last load, read by position in the click handler and in getView.
     */
    ArrayList<ResPTTrainer> dataList;
    ItemAdapter adapter;
    ListView listView;
    SwipeRefreshLayout refreshLayout;
    String courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pt);
        // Makes the status bar translucent so the layout can draw behind it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        courseId = getIntent().getStringExtra("cid");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        dataList = new ArrayList<>();

        dataSource = new ArrayList<>();
        // Only the "name" and "tip" keys are bound to views by SimpleAdapter; the avatar and
        // gender icon are set by hand in getView.
        adapter = new ItemAdapter(this, dataSource, R.layout.row_pt, new String[]{"name", "tip"}, new int[]{R.id.txvName, R.id.txvTip});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ResPTTrainer item = dataList.get(i);
                // The trainer's id is sent under the "courseId" extra key.
                startActivityForResult(new Intent(SelectPTActivity.this, PTDetailActivity.class).putExtra("courseId", item.id), 1);
            }
        });
    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate also covers the first show and every return from
        // the detail screen.
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void loadData() {
        // The spinner is shown for both pull to refresh and onResume loads, and each callback
        // below turns it off.
        refreshLayout.setRefreshing(true);
        ctrAccount.getPTTrainer(courseId, new Observer<ArrayList<ResPTTrainer>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList<ResPTTrainer> value) {
                // Callbacks may arrive after the user has left, so views are touched only while
                // the activity is not finishing.
                if (!SelectPTActivity.this.isFinishing()) {
                    refreshLayout.setRefreshing(false);
                    dataSource.clear();
                    // dataList can be reassigned because getView reads the field at draw time,
                    // unlike dataSource, which the adapter captured.
                    dataList = value;
                    for (ResPTTrainer item : value) {
                        HashMap<String, String> showItem = new HashMap<>();
                        showItem.put("icon", item.avatar);
                        showItem.put("name", item.name);
                        showItem.put("tip", item.level);
                        // Gender 1 maps to the male label; any other value maps to female.
                        showItem.put("gender", item.gender == 1 ? "男" : "女");
                        dataSource.add(showItem);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!SelectPTActivity.this.isFinishing()) {
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(SelectPTActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onComplete() {
                if (!SelectPTActivity.this.isFinishing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private class ItemAdapter extends SimpleAdapter {

        List<HashMap<String, String>> sourceList;

        public ItemAdapter(Context context, List<HashMap<String, String>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            sourceList = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView fills name and tip from the map and handles view reuse.
            View view = super.getView(position, convertView, parent);
            ImageView img = (ImageView) view.findViewById(R.id.imgFace);
            HashMap<String, String> itemData = sourceList.get(position);
            ImageView imgGender = (ImageView) view.findViewById(R.id.imgGender);
            TextView txvTip = (TextView) view.findViewById(R.id.txvTip);
            ResPTTrainer resData = dataList.get(position);
            if (resData.gender == 1) {
                // The placeholder follows the trainer's gender and is shown while the avatar URL
                // loads.
                Glide.with(SelectPTActivity.this).load(itemData.get("icon")).placeholder(R.drawable.male_face).into(img);
            } else {
                Glide.with(SelectPTActivity.this).load(itemData.get("icon")).placeholder(R.drawable.female_face).into(img);
            }
            // An empty or null level hides the tip while keeping its space in the row.
            if (TextUtils.isEmpty(resData.level)) {
                txvTip.setVisibility(View.INVISIBLE);
            } else {
                txvTip.setVisibility(View.VISIBLE);
            }
            if(resData.gender==1){
                imgGender.setImageResource(R.drawable.male);
            }else{
                imgGender.setImageResource(R.drawable.female);
            }
            return view;
        }
    }
}
