/*
 * Shows the logged-in member's ResMemberHorseLesson records as a pull-to-refresh list and opens
 * AppointHorseActivity for the tapped one. onActivityCreated wires the header, views, adapter and
 * click handler. onResume then calls loadData, which fetches the lessons through ctrAccount and
 * swaps them into dataItems. The adapter is built over that same list and reads rows from it, so
 * replacing the list's contents and calling notifyDataSetChanged is how each reload reaches the
 * screen.
 */
package cn.net.evvotor.scu.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResMemberHorseLesson;
import cn.net.evvotor.scu.ui.BaseFragment;
import cn.net.evvotor.scu.ui.activities.AppointHorseActivity;

import com.bumptech.glide.Glide;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class Appoint1Fragment extends BaseFragment {
    ListView listView;
    SwipeRefreshLayout refreshLayout;
    ArrayList<ResMemberHorseLesson> dataItems;
    ItemAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_appoint1, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() only returns the layout once onCreateView has run, which is why the lookups
        // happen here. The header colour is picked from the club type: 2 and 1 each get their own
        // colour, and any other value falls back to the third.
        View header = getView().findViewById(R.id.header);
        if (ctrAccount.getLoginUser().getClubType() == 2) {
            header.setBackgroundColor(0xFF100F1E);
        } else if (ctrAccount.getLoginUser().getClubType() == 1) {
            header.setBackgroundColor(0xFFEB5627);
        } else {
            header.setBackgroundColor(0xFF1D2080);
        }

        refreshLayout = getView().findViewById(R.id.refreshLayout);
        listView = getView().findViewById(R.id.listView);

        // A pull gesture re-runs the same fetch used on resume, and loadData itself turns the
        // spinner on.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // dataItems is created here, before the first loadData from onResume, so the callbacks
        // always find a list to fill.
        dataItems = new ArrayList<>();
        adapter = new ItemAdapter(getContext(), R.layout.row_appoint_house, dataItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // This list has no header view, so the click position is a direct index into
                // dataItems. The whole lesson object travels to AppointHorseActivity as the "data"
                // extra.
                ResMemberHorseLesson item = dataItems.get(i);
                startActivity(new Intent(getContext(), AppointHorseActivity.class).putExtra("data", item));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the list after returning from
        // AppointHorseActivity.
        loadData();
    }

    private void loadData() {
        refreshLayout.setRefreshing(true);
        ctrAccount.getMemberHorseLesson(new Observer<ArrayList<ResMemberHorseLesson>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList<ResMemberHorseLesson> value) {
                // The callback can arrive after the fragment is detached. getContext() is null
                // then, and the views are left alone.
                if (getContext() != null) {
                    refreshLayout.setRefreshing(false);

                    // Clearing before addAll replaces the rows instead of appending, so repeated
                    // refreshes never duplicate lessons.
                    dataItems.clear();
                    dataItems.addAll(value);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (getContext() != null) {
                    // On failure the previous rows stay on screen, and a short toast shows
                    // ctrAccount's message for the error.
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(getContext(), ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onComplete() {
                if (getContext() != null) {
                    // Stops the spinner also when the stream completes without emitting a value.
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private class ItemAdapter extends ArrayAdapter<ResMemberHorseLesson> {
        public ItemAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ResMemberHorseLesson> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated without a parent and reused through convertView. Every field
                // is rewritten below, so recycled rows keep no stale values.
                convertView = View.inflate(getContext(), R.layout.row_appoint_house, null);
            }

            ResMemberHorseLesson item = dataItems.get(position);

            ImageView img = convertView.findViewById(R.id.imgIcon);
            TextView txvCourse = convertView.findViewById(R.id.txvCourse);
            TextView txvName = convertView.findViewById(R.id.txvName);
            TextView txvSurplus = convertView.findViewById(R.id.txvSurplus);
            TextView txvTotal = convertView.findViewById(R.id.txvTotal);

            Glide.with(getContext()).load(item.cardImg).into(img);
            // The course label is a fixed string for every row. Only the image, name, period
            // (surplus view) and count (total view) come from the item.
            txvCourse.setText("马术");
            txvName.setText(item.lessonName);
            txvSurplus.setText(String.valueOf(item.period));
            txvTotal.setText(String.valueOf(item.count));
            return convertView;
        }
    }
}
