/*
 * Shows the user's system messages in a paged list with pull-to-refresh and scroll-to-load-more.
 * loadData fetches the first page and replaces the adapter data, while loadMore fetches the page
 * after pageOffset and appends it. Each result sets isMore, which endRefreshData and endLoadMore
 * use to re-enable loading more. The shared CompositeDisposable is cleared before each request and
 * again on destroy, so only the latest request can deliver. After a refresh the unread count is
 * reset, and a broadcast goes out when the newest message differs from the one saved in
 * preferences; tapping a row hands the message to JPushProcess.
 */
package cn.net.evvotor.scu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.config.SCUAppSharePreference;
import cn.net.evvotor.scu.contract.res.ResSysInfo;
import cn.net.evvotor.scu.controller.MessageController;
import cn.net.evvotor.scu.jpush.JPushProcess;
import cn.net.evvotor.scu.ui.BaseActivity;
import cn.net.evvotor.scu.utils.CommonUtils;
import cn.net.evvotor.scu.utils.TimeHelper;
import cn.net.evvotor.scu.widgets.LoadMoreRecyclerView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

/**
 * 通知消息
 */
public class SystemMsgActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreRecyclerView.OnLoadMoreListener {

    /**
     * Page size and also the threshold for more data: a page of 50 or more items is taken to mean
     * more may follow.
     */
    private static final int PAGE_COUNT = 50;// 每页的条数
    /**
     * Index of the last loaded page; the next page starts at (pageOffset + 1) * PAGE_COUNT items.
     */
    private int pageOffset;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * True when the last response was a full page; decides whether loading more is enabled once a
     * request ends.
     */
    private boolean isMore;

    private LoadMoreRecyclerView loadMoreRecyclerView;
    private ItemAdapter listAdapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView txtNoInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initVal();
        initView();
        loadData(true);
    }

    private void initVal() {
        loadMoreRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.loadMoreRecyclerView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        txtNoInfo = (TextView) findViewById(R.id.txtNoInfo);
    }

    private void initView() {
        refreshLayout.setOnRefreshListener(this);
        loadMoreRecyclerView.addLoadMoreListener(this);
        loadMoreRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new ItemAdapter(this);
        loadMoreRecyclerView.setAdapter(listAdapter);
    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onRefresh() {
        loadData(false);
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    /**
     * isShowRefresh makes the code show the spinner itself; a swipe refresh passes false because
     * the layout is already showing it.
     */
    private void loadData(boolean isShowRefresh) {
        if (isShowRefresh) {
            refreshLayout.setRefreshing(true);
        }
        // Load-more is switched off while the first page reloads and is switched back on by
        // endRefreshData according to isMore.
        loadMoreRecyclerView.enableLoadMore(false);
        // Disposes any request still in flight, including a pending load-more, so its late result
        // cannot append to the reloaded list.
        compositeDisposable.clear();
        pageOffset = 0;// 先把页数置为0,再进行操作

        compositeDisposable.add(MessageController.getInstance().systemMsgList(pageOffset, PAGE_COUNT, new DisposableObserver<ArrayList<ResSysInfo>>() {
            @Override
            public void onNext(ArrayList<ResSysInfo> value) {

                if (CommonUtils.isActivityFinishing(SystemMsgActivity.this)) {
                    return;
                }

                // notify item
                listAdapter.updateData(value);
                // max page size
                isMore = value != null && value.size() >= PAGE_COUNT;

                // save properties
                SCUAppSharePreference sp = new SCUAppSharePreference(SystemMsgActivity.this);
                // Reset on every successful first-page load, whether or not new messages arrived.
                sp.saveUnreadSysMsgCount(0);

                // The newest message saved in preferences, parsed back from JSON, is compared with
                // the first item of the fresh page.
                ResSysInfo savedLatestMsg = ResSysInfo.fromJson(sp.latestSysMsg());

                ResSysInfo curLatestMsg;
                if (value != null && value.size() > 0) {
                    curLatestMsg = value.get(0);
                } else {
                    curLatestMsg = null;
                }

                // A broadcast goes out when the two newest messages differ: saved id "a" and
                // fetched id "b" sends one, equal ids send none, exactly one of them being null
                // sends one, and a saved message whose id is null sends none.
                if (savedLatestMsg != null && curLatestMsg != null) {
                    if (savedLatestMsg.id != null && !savedLatestMsg.id.equals(curLatestMsg.id)) {
                        sendBroadcast(new Intent().setAction(JPushProcess.ACTION_SYS_MSG_RECEIVE));
                    }
                } else {// one of the value must be null
                    if (!(savedLatestMsg == null && curLatestMsg == null)) {
                        sendBroadcast(new Intent().setAction(JPushProcess.ACTION_SYS_MSG_RECEIVE));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(SystemMsgActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                endRefreshData();
                // Each observer removes itself once it ends, so the container holds only requests
                // still running.
                compositeDisposable.remove(this);
            }

            @Override
            public void onComplete() {
                endRefreshData();
                compositeDisposable.remove(this);
            }
        }));
    }

    private void loadMore() {
        // Cancels any earlier request, a refresh included, before the next page is requested.
        compositeDisposable.clear();
        // With pageOffset 0 this asks for items starting at 50; after that succeeds pageOffset
        // becomes 1, so the next call starts at 100.
        compositeDisposable.add(MessageController.getInstance().systemMsgList((pageOffset + 1) * PAGE_COUNT, PAGE_COUNT, new DisposableObserver<ArrayList<ResSysInfo>>() {
            @Override
            public void onNext(ArrayList<ResSysInfo> value) {

                if (CommonUtils.isActivityFinishing(SystemMsgActivity.this)) {
                    return;
                }

                // Advanced only when a page is delivered, so a failed load-more retries the same
                // offset.
                pageOffset += 1;
                listAdapter.addData(value);
                isMore = value != null && value.size() >= PAGE_COUNT;
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(SystemMsgActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                endLoadMore();
                compositeDisposable.remove(this);

            }

            @Override
            public void onComplete() {
                endLoadMore();
                compositeDisposable.remove(this);
            }
        }));

    }

    private void endRefreshData() {
        refreshLayout.setRefreshing(false);
        loadMoreRecyclerView.enableLoadMore(isMore);
        // The empty-state text shows whenever the adapter holds no rows after a refresh, including
        // after a failed one.
        txtNoInfo.setVisibility(listAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    private void endLoadMore() {
        // Hides the footer spinner, then re-enables loading more only if the last page was full.
        loadMoreRecyclerView.showLoadMore(false);
        loadMoreRecyclerView.enableLoadMore(isMore);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes any running request so no callback touches the views after destroy.
        compositeDisposable.clear();
    }


    private class ItemAdapter extends LoadMoreRecyclerView.LoadMoreAdapter {
        private ArrayList<ResSysInfo> msgList;
        private Context mContext;

        /**
         * Shared reference overwritten on each bind; it holds only the item currently being bound.
         */
        private ResSysInfo pushMsgInfo;

        public ItemAdapter(Context context) {
            super(context);
            mContext = context;
        }

        /**
         * Replaces the whole list; a null or empty list leaves the adapter empty.
         */
        public void updateData(ArrayList<ResSysInfo> list) {
            if (msgList == null) {
                msgList = new ArrayList<>();
            }
            msgList.clear();
            if (list != null && list.size() > 0) {
                msgList.addAll(list);
            }
            notifyDataSetChanged();
        }

        /**
         * Appends after the existing rows; null or empty input changes nothing but still notifies.
         */
        public void addData(ArrayList<ResSysInfo> list) {
            if (msgList == null) {
                msgList = new ArrayList<>();
            }
            if (list != null && list.size() > 0) {
                msgList.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // msgList is created on the first update, so the count is 0 until then.
            return msgList == null ? 0 : msgList.size();
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.row_sys_msg, parent, false);
            return new ItemHolder(v);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ItemHolder holder = (ItemHolder) viewHolder;
            pushMsgInfo = msgList.get(position);
            holder.txtTime.setText(TimeHelper.formatTime(msgList.get(position).createTime));
            if (pushMsgInfo != null) {
                holder.txtTitle.setText(pushMsgInfo.title);
                holder.txtContent.setText(pushMsgInfo.desc);
                holder.imgIcon.setImageResource(getIconRes(pushMsgInfo));
            } else {
                holder.txtTitle.setText("");
                holder.txtContent.setText("");
                holder.imgIcon.setImageDrawable(null);
                holder.imgIcon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.imageDefaultBg));
            }
            // Only the last row shows the bottom spacer, so appending a page moves it to the new
            // last row on redraw.
            holder.viewBtmMargin.setVisibility(position + 1 == getCount() ? View.VISIBLE : View.GONE);
            holder.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the item again at click time using the bound position and parses its
                    // code before handing it to JPushProcess.clickSkip.
                    ResSysInfo msgInfo = msgList.get(position);
                    msgInfo.parseCode();
                    JPushProcess.clickSkip(mContext, msgInfo);
                }
            });
        }

        /**
         * Parses the message code first, then picks an icon. Group and trainer types have their
         * own. System messages use a club logo when the club matches one of two known clubs.
         * Everything else, including a system message with no club, gets msg_sys.
         */
        public int getIconRes(ResSysInfo sysInfo) {
            sysInfo.parseCode();
            int drawableRes;
            if (sysInfo.type == ResSysInfo.TYPE_GROUP) {
                drawableRes = R.drawable.msg_group;
            } else if (sysInfo.type == ResSysInfo.TYPE_TRAINER) {
                drawableRes = R.drawable.msg_trainer;
            } else if (sysInfo.type == ResSysInfo.TYPE_SYS) {
                if (sysInfo.club == null) {
                    drawableRes = R.drawable.msg_sys;
                } else {
                    if (sysInfo.club.equals(ResSysInfo.CLUB_MASHU)) {
                        drawableRes = R.drawable.club_mashu;
                    } else if (sysInfo.club.equals(ResSysInfo.CLUB_RONGQIAO)) {
                        drawableRes = R.drawable.club_rongqiao;
                    } else {
                        drawableRes = R.drawable.msg_sys;
                    }
                }
            } else {
                drawableRes = R.drawable.msg_sys;
            }
            return drawableRes;
        }

        private class ItemHolder extends RecyclerView.ViewHolder {
            public ViewGroup layoutContent;
            public TextView txtTime, txtTitle, txtContent;
            public ImageView imgIcon;
            public View viewBtmMargin;

            public ItemHolder(View v) {
                super(v);
                layoutContent = (ViewGroup) v.findViewById(R.id.layoutContent);
                txtTime = (TextView) v.findViewById(R.id.time);
                txtTitle = (TextView) v.findViewById(R.id.title);
                txtContent = (TextView) v.findViewById(R.id.content);
                imgIcon = (ImageView) v.findViewById(R.id.icon);
                viewBtmMargin = v.findViewById(R.id.bottomMargin);
            }
        }
    }
}
