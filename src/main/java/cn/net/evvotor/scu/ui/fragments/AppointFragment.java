/*
 * Lists the member's cards under a fixed header row and routes each tap to the matching booking
 * screen. loadData fetches cards through ctrAccount and keeps only type 4 cards with a lesson name
 * or type 2 cards with a card name. It also toggles the header's lnlPT section. A tap on the
 * header opens AppointGroupActivity. A tap on a card opens the horse-lesson screen or the trainer
 * booking screen, or first SelectPTActivity when the card has no trainer. In that case
 * selectedItem holds the card until onActivityResult receives the chosen trainer and makes the
 * booking launch.
 */
package cn.net.evvotor.scu.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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
import cn.net.evvotor.scu.contract.res.ResMemberCard;
import cn.net.evvotor.scu.contract.res.ResMemberHorseLesson;
import cn.net.evvotor.scu.contract.res.ResMemberTrainerCourse;
import cn.net.evvotor.scu.contract.res.ResPTTrainerProfile;
import cn.net.evvotor.scu.ui.BaseFragment;
import cn.net.evvotor.scu.ui.activities.AppointGroupActivity;
import cn.net.evvotor.scu.ui.activities.AppointHorseActivity;
import cn.net.evvotor.scu.ui.activities.AppointPTActivity;
import cn.net.evvotor.scu.ui.activities.SelectPTActivity;

import com.bumptech.glide.Glide;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class AppointFragment extends BaseFragment {
    ListView listView;
    View lnlPT;
    SwipeRefreshLayout refreshLayout;
    ArrayList<ResMemberCard> dataItems;
    ItemAdapter adapter;
    /**
     * Holds the card last tapped. It is kept across the SelectPTActivity round trip because
     * onActivityResult builds the course from it.
     */
    ResMemberCard selectedItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_appoint, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshLayout = getView().findViewById(R.id.refreshLayout);
        listView = getView().findViewById(R.id.listView);

        // addHeaderView makes the ListView wrap the adapter. The header takes click position 0,
        // and every card shifts down by one.
        View listHeader = View.inflate(getContext(), R.layout.row_appoint_group, null);
        lnlPT = listHeader.findViewById(R.id.lnlPT);
        listView.addHeaderView(listHeader);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        dataItems = new ArrayList<>();
        adapter = new ItemAdapter(getContext(), R.layout.row_appoint_private, dataItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header. For a card, subtract one: tapping the first card gives
                // i = 1 and index 0.
                if (i > 0) {
                    selectedItem = dataItems.get(i - 1);
                    // Cards with ishorse == 1 get a lesson object holding only id and name before
                    // AppointHorseActivity opens.
                    if (selectedItem.ishorse == 1) {
                        ResMemberHorseLesson lesson = new ResMemberHorseLesson();
                        lesson.id = selectedItem.horseLessonId;
                        lesson.lessonName = selectedItem.lessonName;
                        startActivity(new Intent(getContext(), AppointHorseActivity.class).putExtra("data", lesson));
                    } else if (selectedItem.ptId == null || selectedItem.ptId.equals("null")) {
                        startActivityForResult(new Intent(getContext(), SelectPTActivity.class).putExtra("cid", selectedItem.courseId), 1);
                    } else {
                        ResPTTrainerProfile pt = new ResPTTrainerProfile();
                        pt.accountId = selectedItem.ptId;
                        pt.name = selectedItem.ptName;
                        pt.tel = selectedItem.ptPhone;

                        ResMemberTrainerCourse course = new ResMemberTrainerCourse();
                        course.advanceReservationHours = selectedItem.advanceReservationHours;
                        // courseId is a string on the card and must hold a decimal integer here,
                        // or Integer.parseInt throws NumberFormatException inside the click
                        // handler.
                        course.courseId = Integer.parseInt(selectedItem.courseId);
                        course.duration = selectedItem.duration;
                        startActivity(new Intent(getContext(), AppointPTActivity.class).putExtra("pt", pt).putExtra("course", course));
                    }
                } else {
                    startActivity(new Intent(getContext(), AppointGroupActivity.class));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the card counts update after returning from a booking
        // screen.
        loadData();
    }

    private void loadData() {
        refreshLayout.setRefreshing(true);
        ctrAccount.getMemberCard(new Observer<ArrayList<ResMemberCard>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList<ResMemberCard> value) {
                if (getContext() != null) {
                    refreshLayout.setRefreshing(false);

                    dataItems.clear();
                    // Type 4 needs a non-empty lessonName and type 2 a non-empty cardName. Any
                    // other type, or an empty name, is dropped. This matches the name the adapter
                    // shows for each type.
                    for (ResMemberCard item : value) {
                        if (item.cardType == 4 && !TextUtils.isEmpty(item.lessonName)) {
                            dataItems.add(item);
                        } else if (item.cardType == 2 && !TextUtils.isEmpty(item.cardName)) {
                            dataItems.add(item);
                        }
                    }
                    adapter.notifyDataSetChanged();

                    // Visibility follows the size of the unfiltered response, not of dataItems.
                    // INVISIBLE keeps the section's space in the header layout.
                    if (value.size() > 0) {
                        lnlPT.setVisibility(View.VISIBLE);
                    } else {
                        lnlPT.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (getContext() != null) {
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(getContext(), ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                    // On error the list keeps the previous cards, so visibility is decided from
                    // what is still shown.
                    if (dataItems.size() > 0) {
                        lnlPT.setVisibility(View.VISIBLE);
                    } else {
                        lnlPT.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onComplete() {
                if (getContext() != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flow continues only for the trainer picker launched with request code 1 that returns
        // RESULT_OK. A cancelled pick does nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The chosen trainer comes back as the serializable "pt" extra. It is paired with
            // course fields from selectedItem, the same ones the direct-trainer branch copies.
            ResPTTrainerProfile pt = (ResPTTrainerProfile) data.getSerializableExtra("pt");
            ResMemberTrainerCourse course = new ResMemberTrainerCourse();
            course.advanceReservationHours = selectedItem.advanceReservationHours;
            course.courseId = Integer.parseInt(selectedItem.courseId);
            course.duration = selectedItem.duration;
            startActivity(new Intent(getContext(), AppointPTActivity.class).putExtra("pt", pt).putExtra("course", course));
        }
    }

    private class ItemAdapter extends ArrayAdapter<ResMemberCard> {
        public ItemAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ResMemberCard> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.row_appoint_private, null);
            }

            // position here is already relative to the adapter, since the header wrapper removes
            // the offset before calling getView. It indexes dataItems directly.
            ResMemberCard item = dataItems.get(position);
            TextView txvCourse = convertView.findViewById(R.id.txvCourse);
            TextView txvSurplus = convertView.findViewById(R.id.txvSurplus);
            TextView txvTotal = convertView.findViewById(R.id.txvTotal);
            ImageView imgIcon = convertView.findViewById(R.id.imgIcon);

            // Type 4 cards show lessonName and all others show cardName, mirroring the filter in
            // loadData.
            if (item.cardType == 4) {
                txvCourse.setText(item.lessonName);
            } else {
                txvCourse.setText(item.cardName);
            }

            int surplus = 0;
            int total = 0;
            // remain and count arrive as strings. If remain fails to parse, both stay 0. If only
            // count fails, total stays 0 while surplus keeps its value.
            try {
                surplus = Integer.parseInt(item.remain);
                total = Integer.parseInt(item.count);
            } catch (Exception e) {
            }

            // Cards with isMaxCount == 1 show an unlimited label instead of counts. Otherwise used
            // is total minus remaining: remain "3" and count "10" show 3 remaining and 7 used.
            if (item.isMaxCount == 1) {
                txvSurplus.setText("");
                txvTotal.setText("无限次");
            } else {
                txvSurplus.setText("剩余" + String.valueOf(surplus) + "节");
                txvTotal.setText("已用" + String.valueOf(total - surplus) + "节");
            }
            Glide.with(getContext()).load(item.cardImg).into(imgIcon);

            return convertView;
        }
    }
}
