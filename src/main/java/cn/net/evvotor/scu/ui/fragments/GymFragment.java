/*
 * Shows two reservation cards, one for the pt reservation and one for the group reservation, plus
 * a column of top news rows that each open FindDetailActivity. newInstance keeps a click listener
 * from the host, which the fragment calls when the pt booking link is tapped, or the pt more link
 * while no pt reservation exists. onActivityCreated only finds views and wires clicks. Every
 * onResume requests the reservations and the articles again and redraws the cards and rows. The
 * click handlers read the pt and group fields set by the reservation callback, so where a tap
 * leads depends on the last successful load.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResArticle;
import cn.net.evvotor.scu.contract.res.ResMemberReservation;
import cn.net.evvotor.scu.ui.BaseFragment;
import cn.net.evvotor.scu.ui.activities.AppointDetailActivity;
import cn.net.evvotor.scu.ui.activities.AppointGroupActivity;
import cn.net.evvotor.scu.ui.activities.AppointHorseDetailActivity;
import cn.net.evvotor.scu.ui.activities.FindDetailActivity;
import cn.net.evvotor.scu.ui.activities.MyAppointActivity;
import cn.net.evvotor.scu.utils.CommonUtils;
import cn.net.evvotor.scu.widgets.RoundImageTransform;

import com.bumptech.glide.Glide;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GymFragment extends BaseFragment {
    TextView txvAppointPT, txvPtMonth, txvPtDay, txvPtTime, txvPtCourse, txvPtName, txvAppointGroup, txvGroupMonth,
            txvGroupDay, txvGroupTime, txvGroupName, txvGroupTeacher, txvMorePt, txvMoreGroup;
    View lnlPTInfo, lnlGroupInfo;
    LinearLayout lnlTopNews;
    View.OnClickListener clickListener;
    /**
     * Set by the reservation callback on each resume and read by the click handlers. Both are null
     * until the first load succeeds.
     */
    ResMemberReservation pt = null, group = null;

    /**
     * Use this instead of the constructor to pass the listener. The listener is kept in a plain
     * field, not in the arguments bundle, so an instance recreated by the system has a null
     * listener; every use checks for that.
     */
    public static GymFragment newInstance(View.OnClickListener clickListener) {
        GymFragment gymFragment = new GymFragment();
        gymFragment.clickListener = clickListener;
        return gymFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gym, container, false);
    }

    ImageView imgPT, imgGroup;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        txvAppointPT = (TextView) getView().findViewById(R.id.txvAppointPT);
        txvMorePt = (TextView) getView().findViewById(R.id.txvMorePt);
        lnlPTInfo = getView().findViewById(R.id.lnlPTInfo);
        txvPtCourse = (TextView) getView().findViewById(R.id.txvPtCourse);
        txvPtName = (TextView) getView().findViewById(R.id.txvPtName);
        txvPtMonth = (TextView) getView().findViewById(R.id.txvPtMonth);
        txvPtDay = (TextView) getView().findViewById(R.id.txvPtDay);
        txvPtTime = (TextView) getView().findViewById(R.id.txvPtTime);
        txvAppointGroup = (TextView) getView().findViewById(R.id.txvAppointGroup);
        txvMoreGroup = (TextView) getView().findViewById(R.id.txvMoreGroup);
        lnlGroupInfo = getView().findViewById(R.id.lnlGroupInfo);
        txvGroupName = (TextView) getView().findViewById(R.id.txvGroupName);
        txvGroupTeacher = (TextView) getView().findViewById(R.id.txvGroupTeacher);
        txvGroupMonth = (TextView) getView().findViewById(R.id.txvGroupMonth);
        txvGroupDay = (TextView) getView().findViewById(R.id.txvGroupDay);
        txvGroupTime = (TextView) getView().findViewById(R.id.txvGroupTime);
        lnlTopNews = (LinearLayout) getView().findViewById(R.id.lnlTopNews);
        imgPT = (ImageView) getView().findViewById(R.id.imgPT);
        imgGroup = (ImageView) getView().findViewById(R.id.imgGroup);

        txvMorePt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a pt reservation the link hands off to the host's listener to book one.
                // With a reservation it opens the member's reservation list.
                if (pt == null) {
                    if (clickListener != null)
                        clickListener.onClick(v);
                } else
                    startActivity(new Intent(getContext(), MyAppointActivity.class));
            }
        });
        txvMoreGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the pt link, except that the group booking screen is opened
                // directly.
                if (group == null)
                    startActivity(new Intent(getContext(), AppointGroupActivity.class));
                else
                    startActivity(new Intent(getContext(), MyAppointActivity.class));
            }
        });
        txvAppointPT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no listener was given.
                if (clickListener != null)
                    clickListener.onClick(v);
            }
        });
        txvAppointGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), AppointGroupActivity.class));
            }
        });
        lnlPTInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pt != null) {
                    // An isHorse value of 1 routes to the horse detail screen with horseLessonId
                    // passed as is. Otherwise the common detail screen gets the numeric id as a
                    // String. Taps before any pt reservation is loaded do nothing.
                    if (pt.isHorse == 1) {
                        startActivity(new Intent(getContext(), AppointHorseDetailActivity.class)
                                .putExtra("courseId", pt.horseLessonId));
                    } else {
                        startActivity(new Intent(getContext(), AppointDetailActivity.class)
                                .putExtra("courseId", String.valueOf(pt.id)));
                    }
                }
            }
        });
        // The group card always opens the common detail screen, because a group reservation is
        // only ever chosen with isHorse 0.
        lnlGroupInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (group != null) {
                    startActivity(new Intent(getContext(), AppointDetailActivity.class)
                            .putExtra("courseId", String.valueOf(group.id)));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the cards reflect bookings or cancellations made in the screens
        // opened from here. A failed request leaves the previous cards unchanged.
        ctrAccount.getMemberReservations(0, 10, false, new SingleObserver<ArrayList<ResMemberReservation>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(ArrayList<ResMemberReservation> value) {
                // Drop reservations from a previous load so cancelled ones are not shown
                pt = null;
                group = null;
                boolean hasPt = false, hasGroup = false;
                // Takes the first matching reservation in the order received for each card. pt
                // matches lessonType 0 or isHorse 1, and group matches lessonType 1 with isHorse
                // 0, so a reservation with lessonType 1 and isHorse 1 counts as pt. The loop stops
                // once both cards are filled.
                for (int i = 0; i < value.size(); i++) {
                    if (!hasPt && (value.get(i).lessonType == 0 || value.get(i).isHorse == 1)) {
                        pt = value.get(i);
                        hasPt = true;
                    }
                    if (!hasGroup && value.get(i).lessonType == 1 && value.get(i).isHorse == 0) {
                        group = value.get(i);
                        hasGroup = true;
                    }
                    if (hasPt && hasGroup)
                        break;
                }
                // Parses trainingTime as yyyy-MM-dd HH:mm:ss and splits it into month, day and
                // time labels for each card.
                SimpleDateFormat dateFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat monthFormat = new SimpleDateFormat("MM月");
                SimpleDateFormat dayFormat = new SimpleDateFormat("dd日");
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                // Both banner images are set even when a reservation is absent, falling back to a
                // fixed drawable, so an image from an earlier load is always replaced.
                if (pt != null && !TextUtils.isEmpty(pt.courseBanner)) {
                    Glide.with(getActivity()).load(pt.courseBanner).into(imgPT);
                } else
                    imgPT.setImageResource(R.drawable.heart_pt_bg);
                if (group != null && !TextUtils.isEmpty(group.courseBanner)) {
                    Glide.with(getActivity()).load(group.courseBanner).into(imgGroup);
                } else
                    imgGroup.setImageResource(R.drawable.heart_group_bg);
                if (pt != null) {
                    String month = "", day = "", time = "";
                    try {
                        Date ptTime = dateFrom.parse(pt.trainingTime);
                        // The month label becomes a today or tomorrow word when daysFromToday
                        // returns 0 or 1, and the month number otherwise. For a session tomorrow
                        // at 18:30 on the 5th, the labels read 明天 , 05日 and 18:30.
                        if (CommonUtils.daysFromToday(ptTime) == 0)
                            month = "今天 ";
                        else if (CommonUtils.daysFromToday(ptTime) == 1)
                            month = "明天 ";
                        else
                            month = monthFormat.format(ptTime);
                        day = dayFormat.format(ptTime);
                        time = timeFormat.format(ptTime);
                    } catch (ParseException e) {
                        // On a parse failure all three labels stay empty, but the card is still
                        // shown with the course and trainer.
                        e.printStackTrace();
                    }
                    txvPtMonth.setText(month);
                    txvPtDay.setText(day);
                    txvPtTime.setText(time);
                    txvPtCourse.setText(pt.courseName);
                    txvPtName.setText(pt.trainer);
                    lnlPTInfo.setVisibility(View.VISIBLE);
                    txvAppointPT.setVisibility(View.GONE);
                    txvMorePt.setText("查看更多");
                } else {
                    lnlPTInfo.setVisibility(View.GONE);
                    txvAppointPT.setVisibility(View.VISIBLE);
                    txvMorePt.setText("暂无预约");
                }
                if (group != null) {
                    String month = "", day = "", time = "";
                    try {
                        // Same formatting as the pt card, applied to the group reservation.
                        Date ptTime = dateFrom.parse(group.trainingTime);
                        if (CommonUtils.daysFromToday(ptTime) == 0)
                            month = "今天 ";
                        else if (CommonUtils.daysFromToday(ptTime) == 1)
                            month = "明天 ";
                        else
                            month = monthFormat.format(ptTime);
                        day = dayFormat.format(ptTime);
                        time = timeFormat.format(ptTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    txvGroupMonth.setText(month);
                    txvGroupDay.setText(day);
                    txvGroupTime.setText(time);
                    txvGroupName.setText(group.courseName);
                    txvGroupTeacher.setText(group.trainer);
                    lnlGroupInfo.setVisibility(View.VISIBLE);
                    txvAppointGroup.setVisibility(View.GONE);
                    txvMoreGroup.setText("查看更多");
                } else {
                    lnlGroupInfo.setVisibility(View.GONE);
                    txvAppointGroup.setVisibility(View.VISIBLE);
                    txvMoreGroup.setText("暂无预约");
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
        // Top news request. The rows are rebuilt from scratch on success, and a failure keeps the
        // previous rows.
        ctrAccount.getArticleList(0, 10, 3, new SingleObserver<ArrayList<ResArticle>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(ArrayList<ResArticle> value) {
                // Clears the old rows first, because this runs on every resume and would otherwise
                // append duplicates.
                lnlTopNews.removeAllViews();
                for (ResArticle article :
                        value) {
                    View view = View.inflate(getContext(), R.layout.row_top_news, null);
                    // The tag carries the article to the click listener below, which reads it back
                    // from the clicked view.
                    view.setTag(article);
                    ImageView img = (ImageView) view.findViewById(R.id.imgIcon);
                    TextView title = (TextView) view.findViewById(R.id.txvTitle);
                    TextView content = (TextView) view.findViewById(R.id.txvContent);
                    // Icons are drawn through RoundImageTransform. The row title shows
                    // articleTypeName and the body shows the article name.
                    Glide.with(getContext()).load(article.url).transform(new RoundImageTransform(getContext())).into(img);
                    title.setText(article.articleTypeName);
                    content.setText(article.name);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ResArticle article = (ResArticle) v.getTag();
                            startActivity(new Intent(getContext(), FindDetailActivity.class)
                                    .putExtra("title", article.name)
                                    .putExtra("url", article.htmlUrl));
                        }
                    });
                    lnlTopNews.addView(view);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }
}
