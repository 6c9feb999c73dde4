/*
 * Shows a member card's personal-training records as a list that loads more as it goes.
 * newInstance stores the card in the arguments. onActivityCreated reads the card back, binds an
 * adapter over dataSource and requests the first page, and every load-more callback from
 * LoadListView calls loadData again. offset is the shared cursor: it starts at 0 and grows by the
 * size of each non-empty page, so pages are appended in order. Tapping a row opens
 * AppointDetailActivity with that record's id as a string.
 */
package cn.net.evvotor.scu.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResMemberCard;
import cn.net.evvotor.scu.contract.res.ResPTRecord;
import cn.net.evvotor.scu.ui.BaseFragment;
import cn.net.evvotor.scu.ui.activities.AppointDetailActivity;
import cn.net.evvotor.scu.widgets.LoadListView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class LessonRecordFragment extends BaseFragment {

	LoadListView listView;
	ItemAdapter adapter;
	ArrayList<ResPTRecord> dataSource;
	ResMemberCard resData;
	int offset = 0;

	/**
	 * The card travels in the fragment's arguments, which Android keeps across fragment
	 * recreation; onActivityCreated reads it back under the same "data" key.
	 */
	public static LessonRecordFragment newInstance(ResMemberCard resData) {
		LessonRecordFragment fragment = new LessonRecordFragment();
		Bundle args = new Bundle();
		args.putSerializable("data", resData);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_lesson_record, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listView = (LoadListView) getView().findViewById(R.id.listView);

		// ArrayAdapter keeps a reference to this same list, so the later addAll plus
		// notifyDataSetChanged is enough to show new rows.
		dataSource = new ArrayList<ResPTRecord>();
		adapter = new ItemAdapter(getContext(), R.layout.row_lesson_record, dataSource);
		listView.setAdapter(adapter);
		listView.setOnLoadMore(new LoadListView.onLoadMore() {
			@Override
			public void LoadMore() {
				loadData();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes dataSource directly, because it is the adapter's backing list.
				ResPTRecord item = dataSource.get(position);
				startActivity(new Intent(getContext(), AppointDetailActivity.class)
						.putExtra("courseId", String.valueOf(item.id)));
			}
		});

		// resData must be set before the first loadData, which reads resData.cid on every request.
		// offset is reset so a newly created view starts from the first page.
		resData = (ResMemberCard) getArguments().getSerializable("data");
		offset = 0;
		loadData();

	}

	private void loadData() {
		ctrAccount.getPTRecord(resData.cid, offset, 20, new Observer<ArrayList<ResPTRecord>>() {
			@Override
			public void onSubscribe(Disposable d) {

			}

			@Override
			public void onNext(ArrayList<ResPTRecord> value) {
				// Pages are requested 20 at a time: a full page keeps loading enabled, and a
				// shorter or empty page ends it. For example, pages of 20 then 7 move offset from
				// 0 to 20 to 27, and the second page calls noMore.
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
				// offset does not change on failure, so turning loading back on lets the next
				// load-more retry the same page.
				listView.hasMore();
			}

			@Override
			public void onComplete() {

			}
		});
	}

	private class ItemAdapter extends ArrayAdapter<ResPTRecord> {
		public ItemAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ResPTRecord> objects) {
			super(context, resource, objects);
		}

		@NonNull
		@Override
		public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			if (convertView == null)
				convertView = View.inflate(getContext(), R.layout.row_lesson_record, null);

			// Trainer and time are set on every call, since convertView may be a recycled row that
			// still shows another record.
			ResPTRecord item = dataSource.get(position);
			TextView txvName = (TextView) convertView.findViewById(R.id.txvName);
			TextView txvTime = (TextView) convertView.findViewById(R.id.txvTime);
			txvName.setText(item.trainer);
			txvTime.setText(item.trainingTime);
			return convertView;
		}
	}
}
