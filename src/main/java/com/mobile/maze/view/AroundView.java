/*
 * Shows the around list as a pull-to-refresh list inside a frame, with a fading header that
 * reports how many new items arrived and a loading panel that switches between a spinner and a
 * retry view. The constructor registers the view with ApkStore, then init builds the children.
 * Pull-to-refresh and the loading path both fetch through ApkStore.fetchRefreshAroundItems,
 * starting from getMaxSid. Results come back through onChanged, which ends the pull animation,
 * settles the loading panel and shows the header. Detaching from the window stops AroundManager's
 * refresh.
 */
package com.mobile.maze.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.R;
import com.mobile.maze.adapter.AroundListAdapter;
import com.mobile.maze.manager.AroundManager;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.ui.MainActivity;
import com.mobile.maze.util.DensityUtil;
import com.mobile.maze.util.NetworkUtil;
import com.mobile.maze.widget.PullToRefreshListView;

public class AroundView extends FrameLayout implements PullToRefreshListView.OnRefreshListener,
        ApkStore.AroundChangedListener, ManagableView {
    private PullToRefreshListView mAroundListView = null;
    private AroundListAdapter mAroundListAdapter;
    private Context mContext;
    private View mHeaderView;
    private View mLoadingView;
    private View mErrorView;
    private View mNormalView;
    private ApkStore mApkStore;
    private AroundManager mAroundManager;
    private TextView mHeaderTextView;
    /**
     * Bound to the looper of the thread that builds the view, so the delayed header hide in
     * dismissHeader runs on that same thread.
     */
    private Handler mHandler = new Handler(Looper.myLooper());
    private AlphaAnimation mInAnimation;
    private AlphaAnimation mOutAnimation;
    /**
     * The fade-out starts 2000 ms after the 500 ms fade-in starts, so the header is fully opaque
     * for about 1500 ms.
     */
    private static final int STAY_TIME = 2000;
    private static final int ANIMATION_DURATION = 500;
    /**
     * Modes passed to setLoadingMode; any other value takes its fallback branch.
     */
    private static final int MODE_LOADING_NORMAL = 1;
    private static final int MODE_LOADING_ERROR = 2;
    private static final int MODE_ALL_LOADED = 3;

    public AroundView(Context context) {
        super(context);
        mContext = context;
        mApkStore = ApkStore.getStore(context);
        mApkStore.addAroundListener(this, 2);
        init();
    }

    public void init() {
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.refresh_success_layout, this, false);
        mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.refresh_header_textView);
        mHeaderView.setVisibility(View.GONE);

        mLoadingView = LayoutInflater.from(mContext).inflate(R.layout.loading_view, this, false);
        mNormalView = mLoadingView.findViewById(R.id.loading);
        mErrorView = mLoadingView.findViewById(R.id.error);
        // Retrying from the error view first puts the spinner back, then requests the same fetch
        // again; onChanged settles the panel later.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoadingMode(MODE_LOADING_NORMAL);
                loadMore();
            }
        });
        mAroundManager = AroundManager.getInstance(mContext);
        mAroundListView = new PullToRefreshListView(mContext);
        mAroundListView.setBackgroundColor(mContext.getResources().getColor(R.color.k_main_bg));
        int padding = DensityUtil.getInstance().dipToPx(8);
        mAroundListView.setPadding(padding, padding, padding, padding);
        mAroundListView.setDividerHeight(0);
        mAroundListView.setCacheColorHint(mContext.getResources().getColor(R.color.transparent));
        mAroundListView.setOnRefreshListener(this);
        mAroundListAdapter = new AroundListAdapter(mContext);
        mAroundListView.setAdapter(mAroundListAdapter);

        // Order matters in a FrameLayout: later children are drawn on top, so the header overlays
        // the list, and the loading panel, when added, covers both.
        addView(mAroundListView);
        addView(mHeaderView);
        // The loading panel is attached, and the first fetch started, only when AroundManager
        // holds no items yet; otherwise the list shows what it already has.
        if(mAroundManager.isEmpty()) {
            addView(mLoadingView);
            loadMore();
        }
    }

    /**
     * MODE_ALL_LOADED only hides the outer panel and leaves its children as they were. The
     * fallback branch also resets the children to the spinner, so a later show starts from loading
     * rather than error.
     */
    public void setLoadingMode(int mode) {
        if(mode == MODE_LOADING_NORMAL) {
            mLoadingView.setVisibility(VISIBLE);
            mErrorView.setVisibility(GONE);
            mNormalView.setVisibility(VISIBLE);
        } else if(mode == MODE_LOADING_ERROR) {
            mLoadingView.setVisibility(VISIBLE);
            mErrorView.setVisibility(VISIBLE);
            mNormalView.setVisibility(GONE);
        } else if(mode == MODE_ALL_LOADED){
            mLoadingView.setVisibility(GONE);
        } else {
            mLoadingView.setVisibility(GONE);
            mErrorView.setVisibility(GONE);
            mNormalView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Every branch except a started fetch ends the pull animation at once; after a fetch, the
        // animation keeps running until onChanged calls onRefreshComplete.
        if(!NetworkUtil.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.toast_no_network), Toast.LENGTH_SHORT).show();
            mAroundListView.onRefreshComplete();
        } else {
            // When the store already holds new items, no fetch is made; MainActivity's
            // mNewAroundItemView is told instead, and only when the context is that activity.
            if(mApkStore.getNewItemNumber() > 0) {
                if(mContext instanceof MainActivity) {
                    ((MainActivity) mContext).mNewAroundItemView.sendTarget();
                }
                if(mAroundListView != null) {
                    mAroundListView.onRefreshComplete();
                }
            } else if(mApkStore.canRefresh()) {
                mApkStore.fetchRefreshAroundItems(mApkStore.getMaxSid(), false);
            } else {
                if(mAroundListView != null) {
                    mAroundListView.onRefreshComplete();
                }
            }
        }
    }

    /**
     * Uses the same call as a pull refresh, so the loading panel and pull-to-refresh share one
     * result path through onChanged.
     */
    public void loadMore() {
        mApkStore.fetchRefreshAroundItems(mApkStore.getMaxSid(), false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AroundManager.getInstance(mContext).stopRefreshAroundItems();
    }

    @Override
    public void onChanged(int number) {
        if(mAroundListView != null) {
            // The two checks run in this order so that an update carrying items hides the panel
            // first; the second check then sees it gone and cannot switch it to the error view.
            // With number 0 and a failed or finished load, the panel stays visible as the retry
            // view.
            if(number > 0 && mLoadingView.getVisibility() == View.VISIBLE) {   //还在加载中并且已经获得有效数据
                setLoadingMode(MODE_ALL_LOADED);
            }
            if((mLoadingView.getVisibility() == View.VISIBLE) && (mApkStore.isAroundRefreshLoadingFailed() || mApkStore.isAroundRefreshLoadingAllLoaded()) ) {   //还在加载中并且已经知道加载失败了或者加载完毕了
                setLoadingMode(MODE_LOADING_ERROR);
            }
            // Called on every update, whatever the count, so any pending pull animation ends here.
            mAroundListView.onRefreshComplete();
            showRefreshSuccessHeader(number);
        }
    }

    public void showRefreshSuccessHeader(int number) {   //根据更新的新闻数目显示提示用户有多少新资源的东西
        // For number 3 the header fades in with the find_res text built from 3 and is scheduled to
        // fade out. For 0 or less it is simply hidden, with no animation.
        if(number > 0) {
            // Each animation is created once on first use and then reused; setFillAfter keeps its
            // final alpha after it ends.
            if(mInAnimation == null) {
                mInAnimation = new AlphaAnimation(0, 1);
                mInAnimation.setDuration(ANIMATION_DURATION);
                mInAnimation.setFillAfter(true);
            }

            mHeaderView.startAnimation(mInAnimation);
            mHeaderView.setVisibility(View.VISIBLE);
            mHeaderTextView.setText(mContext.getString(R.string.find_res, number));

            mAroundListView.setSelection(1);
            dismissHeader();
        } else {
            mHeaderView.setVisibility(View.GONE);
        }
    }

    public void dismissHeader() {
        if(mOutAnimation == null) {
            mOutAnimation = new AlphaAnimation(1, 0);
            mOutAnimation.setDuration(ANIMATION_DURATION);
            mOutAnimation.setFillAfter(true);
        }

        // Each call posts its own runnable and none is removed, so two updates less than 2000 ms
        // apart each schedule a hide, timed from their own call.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHeaderView.startAnimation(mOutAnimation);
                mHeaderView.setVisibility(View.GONE);
            }
        },STAY_TIME);
    }

    @Override
    public void onResume() {
        // Starts loading through the adapter only when it holds no rows; every resume also logs
        // the two tab-view analytics events.
        if(mAroundListAdapter.getCount() == 0)
            mAroundListAdapter.loadMoreData();
        LorviRenAnalytics.trackEvent("click_tab", "nearby");
        LorviRenAnalytics.trackEvent("pv", "nearby");
    }

    @Override
    public void onStop() {

    }
}
