/*
 * ListView that shows a loading footer and asks a listener for more rows when scrolling stops on
 * the last row. The scroll listener sets loadMore to block repeat requests until the caller
 * answers with hasMore, or with noMore, which turns loading off through canLoad. The footer is
 * inflated and attached in the constructor but stays hidden until a load starts.
 */
package cn.net.evvotor.scu.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.net.evvotor.scu.R;

public class LoadListView extends ListView {
    View footerView;
    boolean isAddFooter = false;
    boolean loadMore = false;
    boolean canLoad = true;
    onLoadMore loadListen;

    public interface onLoadMore {
        void LoadMore();
    }

    public LoadListView(Context context) {
        this(context, null);
    }

    public LoadListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadListView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (footerView == null) {
            footerView = View.inflate(context, R.layout.listview_load_tip,null);
        }
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // No load is requested while the first row is still visible, for example when
                // every row fits on screen.
                if (canLoad
                        && scrollState == OnScrollListener.SCROLL_STATE_IDLE
                        && getFirstVisiblePosition() != 0) {
                    // Because a footer is attached, getAdapter() returns the footer-wrapping
                    // adapter, whose count includes the footer. So the last visible position must
                    // be the footer row itself.
                    if (loadListen != null && getFooterViewsCount() > 0&& getLastVisiblePosition() == getAdapter().getCount() - 1 && !loadMore) {
                        loadMore = true;
                        footerView.setVisibility(VISIBLE);
                        loadListen.LoadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        addFooterView(footerView);
        footerView.setVisibility(View.GONE);
    }

    /**
     * Hides the footer and stops all further triggers until hasMore is called.
     */
    public void noMore() {
        footerView.setVisibility(View.GONE);
        canLoad = false;
    }

    /**
     * Must be called after each page arrives to clear loadMore. Without it, no later scroll
     * requests another load.
     */
    public void hasMore() {
        footerView.setVisibility(View.VISIBLE);
        loadMore = false;
        canLoad = true;
    }

    public void setOnLoadMore(onLoadMore onLoadMore) {
        loadListen = onLoadMore;
    }
}
