/*
 * Shows a discovery screen with a swipeable banner of articles above a pull-to-refresh article
 * list, where tapping any article opens FindDetailActivity with the article's name as title and
 * its htmlUrl. onActivityCreated finds the views, wires the listeners and calls loadData. loadData
 * fires two independent getArticleList requests: one rebuilds the ViewPager pages and the matching
 * RadioGroup dots, and the other refills the shared dataSource list behind ItemAdapter. Only the
 * list request clears the refresh spinner, on success or on error. Page selection checks the dot
 * at the same index, so pages and dots must stay parallel by position.
 */
package cn.net.evvotor.scu.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResArticle;
import cn.net.evvotor.scu.ui.BaseFragment;
import cn.net.evvotor.scu.ui.activities.FindDetailActivity;

import com.bumptech.glide.Glide;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    ViewPager viewPager;
    RadioGroup indicator;
    ListView listView;
    /**
     * Backing list shared by ItemAdapter and the item click listener. It is refilled in place
     * rather than replaced, so the adapter always holds the same list object.
     */
    ArrayList<ResArticle> dataSource;
    ItemAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
        indicator = (RadioGroup) getView().findViewById(R.id.indicator);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Relies on the indicator holding one child per page at the same index, which the
                // banner callback in loadData builds.
                indicator.check(indicator.getChildAt(position).getId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        listView = (ListView) getView().findViewById(R.id.listView);
        dataSource = new ArrayList<>();
        adapter = new ItemAdapter(getContext(), R.layout.row_find_news, dataSource);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes dataSource directly, in the same order ItemAdapter
                // shows the rows.
                ResArticle article = dataSource.get(position);
                startActivity(new Intent(getContext(), FindDetailActivity.class)
                        .putExtra("title", article.name)
                        .putExtra("url", article.htmlUrl));
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Passes true so the spinner shows on the first load. A user pull already shows the
        // spinner, so onRefresh passes false.
        loadData(true);
    }

    @Override
    public void onRefresh() {
        loadData(false);
    }

    /**
     * Starts both requests without waiting on either, so they may finish in any order. Only the
     * list request turns the spinner off.
     */
    private void loadData(boolean isShowRefresh) {
        if (isShowRefresh)
            swipeRefreshLayout.setRefreshing(true);
        // Banner request. Its result replaces the whole pager adapter and the dots. A failure is
        // ignored and leaves the previous banner in place.
        ctrAccount.getArticleList(0, 4, 1, new SingleObserver<ArrayList<ResArticle>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(ArrayList<ResArticle> value) {
                viewPager.setAdapter(new ViewPageAdapter(value));
                // Clears the dots from a previous load so that a refresh does not append
                // duplicates.
                indicator.removeAllViews();
                for (int i = 0; i < value.size(); i++) {
                    View rb = View.inflate(getContext(), R.layout.row_indicator, null);
                    indicator.addView(rb);
                    // Each dot is square, indicator_width on each side, with half that width as a
                    // right margin. For a width of 20 px this gives 20 by 20 dots spaced 10 px
                    // apart.
                    int iw = getResources().getDimensionPixelSize(R.dimen.indicator_width);

                    RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) rb.getLayoutParams();
                    lp.width = iw;
                    lp.height = iw;
                    lp.rightMargin = iw / 2;
                    // The dots only mirror the current page, so they are disabled to stop taps
                    // from changing which one is checked.
                    rb.setEnabled(false);
                    rb.setLayoutParams(lp);
                    // The pager starts at page 0, so the first dot is checked to match it.
                    if (i == 0)
                        indicator.check(rb.getId());
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
        ctrAccount.getArticleList(0, 10, 2, new SingleObserver<ArrayList<ResArticle>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(ArrayList<ResArticle> value) {
                // Clears and refills the list in place, then notifies, so the existing adapter
                // shows the new rows.
                dataSource.clear();
                dataSource.addAll(value);
                adapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                // On failure the old rows stay and only the spinner stops.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Builds every page view up front, one per article, and hands out those same views whenever
     * the pager asks for a page.
     */
    private class ViewPageAdapter extends PagerAdapter {
        ArrayList<View> views = new ArrayList<>();

        public ViewPageAdapter(ArrayList<ResArticle> articles) {
            for (ResArticle article : articles) {
                View view = View.inflate(getContext(), R.layout.row_find_item, null);
                TextView txvTitle = (TextView) view.findViewById(R.id.txvTitle);
                ImageView img = (ImageView) view.findViewById(R.id.img);
                txvTitle.setText(article.name);
                Glide.with(getContext()).load(article.url).into(img);
                // The article is stored in the view's tag so the click listener can read it back
                // from the clicked view.
                view.setTag(article);
                views.add(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ResArticle article = (ResArticle) v.getTag();
                        startActivity(new Intent(getContext(), FindDetailActivity.class)
                                .putExtra("title", article.name)
                                .putExtra("url", article.htmlUrl));
                    }
                });
            }
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager but keeps it in views, so the same view is re-added
            // when the page comes back.
            container.removeView(views.get(position));
        }
    }

    private class ItemAdapter extends ArrayAdapter<ResArticle> {

        public ItemAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ResArticle> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Reuses convertView when one is given and inflates a new row only when there is none.
            if (convertView == null)
                convertView = View.inflate(getContext(), R.layout.row_find_news, null);
            ResArticle item = dataSource.get(position);

            ImageView img = (ImageView) convertView.findViewById(R.id.img);
            // A recycled row keeps its last scale type and image, so both are set on each branch.
            // An empty url shows the default drawable centered inside, and any other url loads a
            // center-cropped picture.
            if (TextUtils.isEmpty(item.url)) {
                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                img.setImageResource(R.drawable.ease_default_image);
            } else {
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(getContext()).load(item.url).into(img);
            }
            return convertView;
        }
    }
}
