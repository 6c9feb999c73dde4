/*
 * Displays one membership card with a header and a paged set of record tabs. The card comes from
 * the "data" extra, or else from fetching all of the member's cards and picking the one whose cid
 * equals the "courseId" extra. showData fills the header fields and normalizes missing counts. It
 * then picks an adapter by card type: a single lesson-record tab for type 2, or check-in and leave
 * tabs for any other type. Each adapter builds its fragments once from resData.
 */
package cn.net.evvotor.scu.ui.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResMemberCard;
import cn.net.evvotor.scu.ui.BaseActivity;
import cn.net.evvotor.scu.ui.fragments.CheckInRecordFragment;
import cn.net.evvotor.scu.ui.fragments.LessonRecordFragment;
import cn.net.evvotor.scu.ui.fragments.RestRecordFragment;

import com.bumptech.glide.Glide;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class CardDetailActivity extends BaseActivity {

    TextView txvTitle, txvTime, txvCount, txvState;
    ImageView imgBanner;

    ResMemberCard resData;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (getIntent().hasExtra("data")) {
            resData = (ResMemberCard) getIntent().getSerializableExtra("data");
        }

        txvTitle = findViewById(R.id.txvTitle);
        imgBanner = findViewById(R.id.imgBanner);
        txvTime = findViewById(R.id.txvTime);
        txvCount = findViewById(R.id.txvCount);
        txvState = findViewById(R.id.txvState);
        viewPager = findViewById(R.id.viewPager);

        // Without a passed card, the full list is fetched and searched; the tabs stay empty until
        // a match is found.
        if (resData == null) {
            loadData();
        } else {
            showData();
        }
    }

    private void loadData() {
        String id = getIntent().getStringExtra("courseId");
        ctrAccount.getMemberCard(new Observer<ArrayList<ResMemberCard>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList<ResMemberCard> value) {
                for (ResMemberCard memberCard : value) {
                    // id is read once before the request; if it is null or no card's cid matches,
                    // showData is never called and nothing is shown.
                    if (id != null && id.equals(memberCard.cid)) {
                        resData = memberCard;
                        showData();
                        break;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(CardDetailActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void showData() {
        txvTitle.setText(resData.cardName);
        if (!TextUtils.isEmpty(resData.cardImg))
            Glide.with(this).load(resData.cardImg).into(imgBanner);
        // Missing or literal "null" values become "0", and the change is written back into
        // resData, which the record fragments also receive.
        if (resData.remain == null || resData.remain.equals("null"))
            resData.remain = "0";
        if (resData.count == null || resData.count.equals("null"))
            resData.count = "0";
        txvTime.setText(resData.endDate);
        // A count equal to the text of Integer.MAX_VALUE ("2147483647") is shown as unlimited;
        // otherwise it shows remain over count, so remain "3" and count "10" give "3/10".
        txvCount.setText(String.valueOf(Integer.MAX_VALUE).equals(resData.count) ? getString(R.string.unlimited_times) : String.format("%s/%s", resData.remain, resData.count));
        txvState.setText(resData.isActivated ? "已激活" : "未激活");

        // Only card type 2 gets the single lesson-record tab; every other value gets the check-in
        // and leave tabs.
        if (resData.cardType == 2) {
            TabLayout tabs = findViewById(R.id.tabs);
            viewPager.setAdapter(new TabPageAdapter1(getSupportFragmentManager()));
            tabs.setupWithViewPager(viewPager);
        } else {
            TabLayout tabs = findViewById(R.id.tabs);
            viewPager.setAdapter(new TabPageAdapter(getSupportFragmentManager()));
            tabs.setupWithViewPager(viewPager);
        }
    }

    public void onBack(View view) {
        onBackPressed();
    }

    /**
     * Creates its one fragment in the constructor and returns that same instance for every
     * position, with a fixed title and a count of 1.
     */
    private class TabPageAdapter1 extends FragmentPagerAdapter {
        LessonRecordFragment lessonRecordFragment;

        public TabPageAdapter1(FragmentManager fm) {
            super(fm);
            lessonRecordFragment = LessonRecordFragment.newInstance(resData);
        }

        @Override
        public Fragment getItem(int position) {
            return lessonRecordFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "上课记录";
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    /**
     * Both fragments are built up front from resData, so this adapter may only be created after
     * resData is set, as showData guarantees.
     */
    private class TabPageAdapter extends FragmentPagerAdapter {

        CheckInRecordFragment checkInRecordFragment;
        RestRecordFragment restRecordFragment;

        public TabPageAdapter(FragmentManager fm) {
            super(fm);
            checkInRecordFragment = CheckInRecordFragment.newInstance(resData);
            restRecordFragment = RestRecordFragment.newInstance(resData);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 maps to check-in records and any other position to leave records;
            // getPageTitle follows the same split.
            return position == 0 ? checkInRecordFragment : restRecordFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "签到记录" : "请假记录";
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
