/*
 * Pages through the check-in records of one member card into a LoadListView, twenty at a time.
 * newInstance stores the card in the arguments. onActivityCreated reads it back, resets paging and
 * fetches the first page, and the list's load-more callback fetches each later page. offset counts
 * the records already received and serves both as the next request's start and as the running
 * total.
 */
package cn.net.evvotor.scu.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResMemberCard;
import cn.net.evvotor.scu.contract.res.ResMemberReception;
import cn.net.evvotor.scu.ui.BaseFragment;
import cn.net.evvotor.scu.widgets.LoadListView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class CheckInRecordFragment extends BaseFragment {
    LoadListView listView;
    ArrayList<ResMemberReception> dataSource;
    ItemAdapter adapter;
    ResMemberCard resData;
    /**
     * Number of records appended so far, sent as the start of the next page request.
     */
    int offset = 0;

    /**
     * The card is passed as the serializable "data" argument, so it comes back with the fragment's
     * arguments when the system recreates the fragment.
     */
    public static CheckInRecordFragment newInstance(ResMemberCard resData) {
        CheckInRecordFragment f = new CheckInRecordFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", resData);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_in_record, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = getView().findViewById(R.id.listView);
        dataSource = new ArrayList<>();
        adapter = new ItemAdapter(getContext(), R.layout.row_lesson_record, dataSource);
        listView.setAdapter(adapter);
        listView.setOnLoadMore(new LoadListView.onLoadMore() {
            @Override
            public void LoadMore() {
                loadData();
            }
        });

        // The arguments must hold the card, since resData.cid keys every request below.
        resData = (ResMemberCard) getArguments().getSerializable("data");
        // The list was just recreated empty, so the offset restarts at 0 to match it.
        offset = 0;
        loadData();
    }

    private void loadData() {
        // Requests 20 records starting at offset. The same 20 is the full-page test in onNext.
        ctrAccount.getMemberReception(resData.cid, offset, 20, new Observer<ArrayList<ResMemberReception>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList<ResMemberReception> value) {
                if (value.size() > 0) {
                    // Pages are appended and never replace earlier rows. Example: a first page of
                    // 20 moves offset to 20 and calls hasMore; a next page of 7 moves it to 27 and
                    // calls noMore.
                    offset += value.size();
                    dataSource.addAll(value);
                    adapter.notifyDataSetChanged();
                    if (value.size() == 20) {
                        listView.hasMore();
                    } else {
                        listView.noMore();
                    }
                } else {
                    // An empty page also ends paging with noMore.
                    listView.noMore();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                }
                // After an error hasMore is called, the same call made after a full page. offset
                // is unchanged, so the next load asks for the same page again.
                listView.hasMore();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private class ItemAdapter extends ArrayAdapter<ResMemberReception> {
        public ItemAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ResMemberReception> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.row_lesson_record, null);
            }

            // Rows read dataSource, the list the adapter was built with, and show each record's
            // name and check-in time.
            ResMemberReception item = dataSource.get(position);
            TextView txvName = convertView.findViewById(R.id.txvName);
            TextView txvTime = convertView.findViewById(R.id.txvTime);
            txvName.setText(item.name);
            txvTime.setText(item.checkInTime);
            return convertView;
        }
    }
}
