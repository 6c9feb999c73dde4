/*
 * Lists the leave periods of a member card using paged loading. The card arrives through the
 * "data" argument, and loadData fetches 20 vacations from the current offset, appends them to
 * dataSource and tells LoadListView whether more remain. offset is shared between the first
 * request and every later load-more callback, and it advances only by the number of rows actually
 * received. The rows are display-only, with no click handler.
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
import cn.net.evvotor.scu.contract.res.ResMemberVacation;
import cn.net.evvotor.scu.ui.BaseFragment;
import cn.net.evvotor.scu.widgets.LoadListView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class RestRecordFragment extends BaseFragment {

	LoadListView listView;
	ItemAdapter adapter;
	ArrayList<ResMemberVacation> dataSource;
	ResMemberCard resData;
	int offset = 0;

	/**
	 * The card is kept in the fragment's arguments so that onActivityCreated can read it back
	 * under the same key.
	 */
	public static RestRecordFragment newInstance(ResMemberCard resData) {
		RestRecordFragment fragment = new RestRecordFragment();
		Bundle args = new Bundle();
		args.putSerializable("data", resData);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_rest_record, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listView = (LoadListView) getView().findViewById(R.id.listView);

		dataSource = new ArrayList<ResMemberVacation>();
		adapter = new ItemAdapter(getContext(), R.layout.row_lesson_record, dataSource);
		listView.setAdapter(adapter);
		listView.setOnLoadMore(new LoadListView.onLoadMore() {
			@Override
			public void LoadMore() {
				loadData();
			}
		});

		// resData must be read before loadData, which uses its cid for every request.
		resData = (ResMemberCard) getArguments().getSerializable("data");
		offset = 0;
		loadData();

	}

	private void loadData() {
		ctrAccount.getMemberVacation(resData.cid, offset, 20, new Observer<ArrayList<ResMemberVacation>>() {
			@Override
			public void onSubscribe(Disposable d) {

			}

			@Override
			public void onNext(ArrayList<ResMemberVacation> value) {
				// For example, a first page of 20 sets offset to 20 and keeps loading on. A second
				// page of 3 sets it to 23 and calls noMore. An empty page also calls noMore
				// without touching the list.
				if (value.size() > 0) {
					offset += value.size();
					dataSource.addAll(value);
					adapter.notifyDataSetChanged();
					if (value.size() == 20)
						listView.hasMore();
					else
						listView.noMore();
				} else
					listView.noMore();
			}

			@Override
			public void onError(Throwable e) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
				}
				// No rows were added and offset is unchanged, so enabling loading again lets a
				// later scroll retry the same page.
				listView.hasMore();
			}

			@Override
			public void onComplete() {

			}
		});
	}

	private class ItemAdapter extends ArrayAdapter<ResMemberVacation> {
		public ItemAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ResMemberVacation> objects) {
			super(context, resource, objects);
		}

		@NonNull
		@Override
		public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			if (convertView == null)
				convertView = View.inflate(getContext(), R.layout.row_rest_record, null);

			ResMemberVacation item = dataSource.get(position);
			TextView txvTime = (TextView) convertView.findViewById(R.id.txvTime);
			// Start and end times are joined into one line with the separator 至 between them, so
			// start A and end B display as A至B.
			txvTime.setText(item.startTime + "至" + item.endTime);
			return convertView;
		}
	}
}
