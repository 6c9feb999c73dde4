/*
 * RecyclerView that appends a footer row and asks a listener for more data when scrolling ends
 * with the last item fully visible. It accepts only a LoadMoreAdapter and a LinearLayoutManager,
 * so the casts in the scroll listener hold. The adapter owns the footer flag: showing the footer
 * adds one to getItemCount and maps that last position to TYPE_FOOTER. Subclasses supply the data
 * rows through getCount, createHolder and bindHolder. Callers hide the footer with
 * showLoadMore(false) once data arrives, which also rearms the trigger.
 */
package cn.net.evvotor.scu.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.net.evvotor.scu.R;

import java.security.InvalidParameterException;

public class LoadMoreRecyclerView extends ContextMenuRecyclerView{
    private boolean enableLoadMore = true;


    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The state is not checked, so any scroll state change that leaves the last row
                // fully visible can start a load.
                LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
                LoadMoreAdapter adapter = (LoadMoreAdapter)getAdapter();
                if (adapter != null) {
                    // The footer flag doubles as the in-progress guard: while the footer is shown,
                    // no second request is made.
                    if (isEnableLoadMore() && !adapter.isShowFooter()) {
                        if (manager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                            adapter.setShowFooter(true);
                            // With 20 data rows, showing the footer makes the count 21, so this
                            // scrolls to position 20, the footer.
                            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                            if (loadMoreListener != null) {
                                loadMoreListener.onLoadMore();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Other adapters are rejected because the scroll listener and showLoadMore cast to
     * LoadMoreAdapter.
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter instanceof LoadMoreAdapter) {
            super.setAdapter(adapter);
        } else {
            throw new InvalidParameterException("only support LoadMoreAdapter");
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (layout instanceof LinearLayoutManager) {
            super.setLayoutManager(layout);
        } else {
            throw new InvalidParameterException("only support LinearLayoutManager");
        }
    }

    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }

    /**
     * Disabling also hides any visible footer; enabling leaves the footer as it is.
     */
    public void enableLoadMore(boolean isEnable) {
        if (enableLoadMore != isEnable) {
            this.enableLoadMore = isEnable;
            if (!isEnable) {
                showLoadMore(false);
            }
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener loadMoreListener;

    /**
     * Only one listener is kept: each call replaces the previous one, and null silences the
     * callback.
     */
    public void addLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Does nothing when no adapter is set or the footer is already in the requested state, which
     * avoids a needless full refresh.
     */
    public void showLoadMore(boolean isShow) {
        LoadMoreAdapter adapter = (LoadMoreAdapter)getAdapter();
        if (adapter != null) {
            if (adapter.isShowFooter() != isShow) {
                adapter.setShowFooter(isShow);
            }
        }
    }

    public abstract static class LoadMoreAdapter extends Adapter<ViewHolder> {
        /**
         * Integer.MAX_VALUE keeps the footer type apart from the small view types that getViewType
         * returns.
         */
        public static int TYPE_FOOTER = Integer.MAX_VALUE;

        private boolean isShowFooter;

        protected Context mContext;

        public LoadMoreAdapter(Context context){
            mContext = context;
        }

        private class FooterHolder extends ViewHolder {
            public FooterHolder(View itemView) {
                super(itemView);
            }
        }

        private void setShowFooter(boolean isShowFooter) {
            this.isShowFooter = isShowFooter;
            // 显示脚部时item数量会多一个，因此需要刷新所有
            notifyDataSetChanged();
        }

        private boolean isShowFooter() {
            return isShowFooter;
        }

        @Override
        public final int getItemViewType(int position) {
            // With 5 data rows and the footer shown, getItemCount is 6, so position 5 returns
            // TYPE_FOOTER and positions 0 to 4 go to getViewType.
            if (isShowFooter && (position == getItemCount() - 1)) {
                return TYPE_FOOTER;
            } else {
                return getViewType(position);
            }
        }

        @Override
        public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Footer holders come from the shared footer layout; every other type is built by the
            // subclass.
            if (isShowFooter && viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.row_recycler_view_footer, parent, false);
                return new FooterHolder(view);
            } else {
                return createHolder(parent, viewType);
            }
        }

        @Override
        public final void onBindViewHolder(ViewHolder holder, int position) {
            // Footer rows are never bound. Each data row is passed to bindHolder and then made
            // long-clickable.
            if (!isShowFooter || (isShowFooter && (getItemViewType(position) != TYPE_FOOTER))) {
                bindHolder(holder, position);
                holder.itemView.setLongClickable(true);
            }
        }

        @Override
        public final int getItemCount() {
            int count = getCount();
            return count + (isShowFooter ? 1 : 0);
        }

        /**
         * By default every data row has type 0; override this for several row kinds.
         */
        public int getViewType(int position){
            return 0;
        }

        /**
         * Number of data rows only, without the footer; getItemCount adds the footer.
         */
        public abstract int getCount();

        public abstract ViewHolder createHolder(ViewGroup parent, int viewType);

        /**
         * The footer is always last, so position is also the data index.
         */
        public abstract void bindHolder(ViewHolder holder, int position);

    }
}
