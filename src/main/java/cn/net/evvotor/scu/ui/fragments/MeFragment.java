/*
 * Builds the profile screen. onActivityCreated finds the header views, fills the name and round
 * icon from the cached login user, and wires each row to open its own activity. Each onResume
 * decides which member-only rows to show from whether the login user has a member code. It then
 * starts three independent requests that refresh the name and icon, the number of member cards,
 * and the count of pending lessen-course items. The requests do not depend on one another and can
 * finish in any order; any error is only shown as a short toast.
 */
package cn.net.evvotor.scu.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResMemberCard;
import cn.net.evvotor.scu.contract.res.RestoBeConfirmed;
import cn.net.evvotor.scu.data.dao.User;
import cn.net.evvotor.scu.ui.BaseFragment;
import cn.net.evvotor.scu.ui.activities.AccessDoorActivity;
import cn.net.evvotor.scu.ui.activities.LessenCourseActivity;
import cn.net.evvotor.scu.ui.activities.MemberSaleActivity;
import cn.net.evvotor.scu.ui.activities.MyAppointActivity;
import cn.net.evvotor.scu.ui.activities.MyCardActivity;
import cn.net.evvotor.scu.ui.activities.MyPTActivity;
import cn.net.evvotor.scu.ui.activities.ScanQRCodeActivity;
import cn.net.evvotor.scu.ui.activities.SettingActivity;
import cn.net.evvotor.scu.ui.activities.UserInfoActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class MeFragment extends BaseFragment {

	/**
	 * These are fields because the asynchronous callbacks in onResume update them after
	 * onActivityCreated has looked them up.
	 */
	ImageView imgIcon;
	TextView txvName, txvCardCount, txvLessenCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_me, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		imgIcon = (ImageView) getView().findViewById(R.id.imgIcon);
		txvName = (TextView) getView().findViewById(R.id.txvName);
		txvCardCount = (TextView) getView().findViewById(R.id.txvCardCount);
		txvLessenCount = (TextView) getView().findViewById(R.id.txvLessenCount);

		// The cached login user gives an immediate name, and onResume replaces it when the fresh
		// profile arrives.
		txvName.setText(ctrAccount.getLoginUser().getRealName());
		ctrAccount.setUserRoundIcon(getContext(),imgIcon);

		// Each listener below only starts its target activity, with no extras.
		getView().findViewById(R.id.txvEdit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), UserInfoActivity.class));
			}
		});

		getView().findViewById(R.id.lnlMyCard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), MyCardActivity.class));
			}
		});

		getView().findViewById(R.id.txvSetting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), SettingActivity.class));
			}
		});

		getView().findViewById(R.id.lnlDoor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), AccessDoorActivity.class));
			}
		});
		getView().findViewById(R.id.lnlCheckIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), ScanQRCodeActivity.class));
			}
		});
		getView().findViewById(R.id.lnlMyPT).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), MyPTActivity.class));
			}
		});
		getView().findViewById(R.id.lnlMySalesman).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), MemberSaleActivity.class));
			}
		});
		getView().findViewById(R.id.lnlAppoint).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), MyAppointActivity.class));
			}
		});
		getView().findViewById(R.id.lnlLessenCourse).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), LessenCourseActivity.class));
			}
		});
	}

	/**
	 * Visibility is recomputed on every resume rather than once, so the rows follow the login
	 * user's current member code each time the screen returns.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// TextUtils.isEmpty treats both null and "" as no member code. In that case the panel and
		// the card, PT, salesman and health rows are hidden along with their divider lines.
		// Otherwise they are shown, except the health row, which is set to GONE in both branches.
		if (TextUtils.isEmpty(ctrAccount.getLoginUser().getMemberCode())) {
			getView().findViewById(R.id.lnlPanel).setVisibility(View.GONE);
			getView().findViewById(R.id.lnlMyCard).setVisibility(View.GONE);
			getView().findViewById(R.id.lnlMyHealth).setVisibility(View.GONE);
			getView().findViewById(R.id.lnlMyPT).setVisibility(View.GONE);
			getView().findViewById(R.id.lnlMySalesman).setVisibility(View.GONE);
			getView().findViewById(R.id.lnlMyCardLine).setVisibility(View.GONE);
			getView().findViewById(R.id.lnlMyHealthLine).setVisibility(View.GONE);
			getView().findViewById(R.id.lnlMyPTLine).setVisibility(View.GONE);
		} else {
			getView().findViewById(R.id.lnlPanel).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.lnlMyCard).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.lnlMyHealth).setVisibility(View.GONE);
			getView().findViewById(R.id.lnlMyPT).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.lnlMySalesman).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.lnlMyCardLine).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.lnlMyHealthLine).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.lnlMyPTLine).setVisibility(View.VISIBLE);
		}

		// The fresh profile overrides the name taken from the cache, and the icon is redrawn
		// through the same helper used in onActivityCreated.
		ctrAccount.getMemberProfile(new Observer<User>() {
			@Override
			public void onSubscribe(Disposable d) {

			}

			@Override
			public void onNext(User value) {
				txvName.setText(value.getRealName());
				ctrAccount.setUserRoundIcon(getContext(),imgIcon);
			}

			@Override
			public void onError(Throwable e) {
				// getActivity() returns null once the fragment is detached, so the toast is
				// skipped for responses that arrive after the user has left the screen.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onComplete() {

			}
		});
		ctrAccount.getMemberCard(new Observer<ArrayList<ResMemberCard>>() {
			@Override
			public void onSubscribe(Disposable d) {

			}

			@Override
			public void onNext(ArrayList<ResMemberCard> value) {
				// The badge shows how many cards the returned list holds; for example, an empty
				// list shows 0.
				txvCardCount.setText(String.valueOf(value.size()));
			}

			@Override
			public void onError(Throwable e) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onComplete() {

			}
		});
		ctrAccount.getLessenCourse(new Observer<ArrayList<RestoBeConfirmed>>() {
			@Override
			public void onSubscribe(Disposable d) {

			}

			@Override
			public void onNext(ArrayList<RestoBeConfirmed> value) {
				// The count text is always set, but the badge is only visible for one or more
				// items. INVISIBLE keeps the badge's space in the layout, unlike GONE.
				txvLessenCount.setText(String.valueOf(value.size()));
				if (value.size() > 0)
					txvLessenCount.setVisibility(View.VISIBLE);
				else
					txvLessenCount.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onError(Throwable e) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onComplete() {

			}
		});
	}
}
