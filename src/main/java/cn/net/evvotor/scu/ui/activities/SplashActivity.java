/*
 * Sends a logged-in user straight to club selection or the main screen. Anyone else sees a timed
 * intro, then a four-page swipe guide with login and register actions. The intro is a chain of
 * delayed runnables on the shared handler: each step posts the next one a second later, and the
 * fourth step calls startViewPager. onDestroy removes pending runnables, so the chain stops with
 * the activity. The indicator RadioGroup gets one button per page and follows the pager's selected
 * page.
 */
package cn.net.evvotor.scu.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.ui.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;

import java.util.ArrayList;

// 启动页
public class SplashActivity extends BaseActivity {
    ImageView imgLogo, imgBg;
    ViewPager viewPager;
    RadioGroup indicator;
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Glide.get(this).setMemoryCategory(MemoryCategory.LOW);
        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        imgBg = (ImageView) findViewById(R.id.imgBg);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicator = (RadioGroup) findViewById(R.id.indicator);

        if (ctrAccount.isLogin()) {  //进入主页
            // A club type of null or 0 means the user has not picked a club yet, so club selection
            // comes before the main screen.
            if (ctrAccount.getLoginUser().getClubType() == null || ctrAccount.getLoginUser().getClubType() == 0)
                startActivity(new Intent(this, SetUserClubActivity.class));
            else
                startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            delayed(1);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Assumes the group has one button per pager page, in page order; both counts are
                // four here.
                indicator.check(indicator.getChildAt(position).getId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Used for postDelayed runnables; the callback returns false and so consumes no messages.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * Runs step index one second from now: step 1 hides the logo and shows splash1, steps 2 and 3
     * show splash2 and splash3, and any later step opens the guide, so starting from 1 the guide
     * appears about four seconds after launch.
     */
    private void delayed(final int index) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (index == 1) {
                    imgLogo.setVisibility(View.INVISIBLE);
                    imgBg.setImageResource(R.drawable.splash1);
                    delayed(index + 1);
                } else if (index == 2) {
                    imgBg.setImageResource(R.drawable.splash2);
                    delayed(index + 1);
                } else if (index == 3) {
                    imgBg.setImageResource(R.drawable.splash3);
                    delayed(index + 1);
                } else{
                    startViewPager();
                }

            }
        }, 1000L);
    }

    private void startViewPager() {
        // Swaps the intro images for the guide layout and animates the bottom panel in.
        imgLogo.setVisibility(View.VISIBLE);
        imgLogo.setImageBitmap(null);
        imgBg.setVisibility(View.INVISIBLE);
        findViewById(R.id.lnlSplash).setVisibility(View.VISIBLE);
        findViewById(R.id.lnlBottom).startAnimation(AnimationUtils.loadAnimation(this, R.anim.splash));

        viewPager.setAdapter(new ViewPageAdapter());
        // Four buttons match the four pages built by ViewPageAdapter.
        for (int i = 0; i < 4; i++) {
            View rb = View.inflate(this, R.layout.row_indicator, null);
            indicator.addView(rb);
            int width = getResources().getDimensionPixelSize(R.dimen.indicator_width);
            // The cast relies on addView having given the button RadioGroup layout params; width
            // and height are set equal, with half a width of spacing after each dot.
            RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) rb.getLayoutParams();
            lp.width = width;
            lp.height = width;
            lp.rightMargin = width / 2;
            // Disabled so taps cannot change the selection; only page changes move it.
            rb.setEnabled(false);
            rb.setLayoutParams(lp);
            if (i == 0) {
                indicator.check(rb.getId());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    public void onRegister(View view) {
        // Opens the same login screen with the "reg" flag set; the splash is finished so back does
        // not return to it.
        startActivity(new Intent(this, LoginActivity.class).putExtra("reg", true));
        finish();
    }

    public void onLogin(View view) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public class ViewPageAdapter extends PagerAdapter {
        ArrayList<View> views;

        /**
         * All four pages are inflated up front and kept, so instantiateItem and destroyItem attach
         * and detach the same view objects.
         */
        public ViewPageAdapter() {
            views = new ArrayList<>();
            views.add(View.inflate(SplashActivity.this, R.layout.splash_page1, null));
            views.add(View.inflate(SplashActivity.this, R.layout.splash_page2, null));
            views.add(View.inflate(SplashActivity.this, R.layout.splash_page3, null));
            views.add(View.inflate(SplashActivity.this, R.layout.splash_page4, null));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            // The page view itself is the key, and isViewFromObject compares it by identity.
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }
}
