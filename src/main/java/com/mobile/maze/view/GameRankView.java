/*
 * Shows a ranking board after a game round: a list of players with their scores, plus a quit
 * button and a retry button. The view itself holds the rank rows, the loading status and the
 * score. The inner adapter reads all three, and its loadMoreData asks ApkStore for the rank of the
 * current score, with this view as the callback. onGetRankData then fills the rows and sets the
 * final status. setScore and resetStatus clear the rows and return the status to IDLE so the board
 * can be fetched again. These calls must come after inflation finishes, because onFinishInflate
 * creates the adapter they use.
 */
package com.mobile.maze.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.util.LogUtil;
import com.rensabex.test.JniTest;
import com.rensabex.test.User;
import com.mobile.maze.R;
import com.mobile.maze.adapter.BaseLazyLoadAdapter;
import com.mobile.maze.manager.UserInfoManager;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.ApkStore.GameRankListener;
import com.mobile.maze.model.ApkStore.GetUserInfoListener;
import com.mobile.maze.model.ApkStore.LoadingStatus;
import com.mobile.maze.model.FriendInfo;
import com.mobile.maze.model.UserInfo;
import com.mobile.maze.ui.PersonalActivity;

import java.util.ArrayList;

public class GameRankView extends LinearLayout implements GameRankListener, View.OnClickListener {

    private Context mContext;
    private ApkStore mApkStore;
    private ListView mGameRankListView;
    private GameRankAdapter mGameRankAdapter;
    private TextView mQuitButton;
    private TextView mRetryButton;
    /**
     * Shared with the adapter. IDLE means no request since the last reset, LOADING means a fetch
     * was started, ALL_LOADED means rows arrived, and FAILED means the answer was null or empty.
     */
    private LoadingStatus mGameRankLoadingStatus = LoadingStatus.IDLE;
    private ArrayList<User> mData = new ArrayList<User>();
    /**
     * The score sent with each rank request; it stays empty until setScore supplies one.
     */
    private String mScore = "";
    

    public GameRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mApkStore = ApkStore.getStore(mContext);
        
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGameRankListView = (ListView) findViewById(R.id.game_rank_list);
        mGameRankAdapter = new GameRankAdapter(mContext);
        mGameRankListView.setAdapter(mGameRankAdapter);
        mQuitButton = (TextView) findViewById(R.id.game_rank_quit);
        mQuitButton.setOnClickListener(this);
        mRetryButton = (TextView) findViewById(R.id.game_rank_retry);
        mRetryButton.setOnClickListener(this);
        
        // Starts from an empty list in IDLE, so the adapter treats the board as not yet fetched.
        resetStatus();
    }
    
    public void setScore(String score){
        mScore = score;
        // A new score discards the old ranking, because that ranking was fetched for the previous
        // score.
        resetStatus();
    }
    
    public void resetStatus(){
        mData.clear();
        mGameRankLoadingStatus = LoadingStatus.IDLE;
        mGameRankAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onGetRankData(ArrayList<User> result) {
        mData.clear();
        // Example: a result with three users gives three rows and ALL_LOADED, so hasMoreData
        // becomes false. A null or empty result leaves no rows and sets FAILED, which isLoadFailed
        // then reports.
        if(result != null && result.size() > 0){
            mData.addAll(result);
            mGameRankLoadingStatus = LoadingStatus.ALL_LOADED;
        }else{
            mGameRankLoadingStatus = LoadingStatus.FAILED;
        }
        mGameRankAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.game_rank_quit:
            LorviRenAnalytics.trackEvent("plane", "exit", "herolist");
            ((Activity)mContext).finish();
            break;
        case R.id.game_rank_retry:
            JniTest.restartGameSafe();
            LorviRenAnalytics.trackEvent("plane", "click", "play_again_herolist");
            // The board is only hidden, not finished, so the activity stays open for the restarted
            // round.
            setVisibility(View.GONE);
            LogUtil.i("game", "restart game!");
            break;
        default:
            // Only the two buttons register this listener, so any other id means the listener was
            // wired to the wrong view.
            throw new IllegalArgumentException("invalid view id # " + v.getId());
            
        }
    }
    
    /**
     * The adapter is an inner, non-static class because it reads the enclosing view's rows, status
     * and score directly.
     */
    public class GameRankAdapter extends BaseLazyLoadAdapter implements GetUserInfoListener{
        private String mUserId = null;
        public GameRankAdapter(Context context) {
            super(context);
            UserInfoManager infoManager = UserInfoManager.getUserManager(mContext);
            // The adapter passes itself as the listener, so onGetUserInfo can update this id
            // later. The id picks out the current user's row.
            mUserId = infoManager.getUserInfo(this).getUserId();
        }

        @Override
        protected int getDataCount() {
            return mData.size();
        }

        @Override
        protected View getDataView(int position, View convertView,
                ViewGroup parent) {
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.game_rank_item, parent,false);
            }
            bindView(convertView, mData.get(position),position);
            return convertView;
        }

        @Override
        protected boolean hasMoreData() {
            return mGameRankLoadingStatus != LoadingStatus.ALL_LOADED;
        }

        @Override
        protected boolean isLoadFailed() {
            return mGameRankLoadingStatus == LoadingStatus.FAILED;
        }

        @Override
        protected void loadMoreData() {
            // A fetch starts only when ApkStore.canStartWithStatus accepts the current status.
            // Setting LOADING right after records that a request is out.
            if (ApkStore.canStartWithStatus(mGameRankLoadingStatus)) {
                mApkStore.fetchGameRank(mScore,GameRankView.this);
                mGameRankLoadingStatus = LoadingStatus.LOADING;
            }
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        protected int getLoadingViewResId() {
            return R.layout.game_loading_view;
        }
        
        public void bindView(View view, final User userInfo, int position){
            if(view == null || userInfo == null){
                return;
            }
            // Rows are recycled, so both branches set a background: the row whose user id matches
            // mUserId is highlighted, and every other row is reset to transparent.
            if(mUserId != null && mUserId.equals(userInfo.getUserId())){
                view.setBackgroundColor(getResources().getColor(R.color.rank_item_bg_selected));
            }else{
                view.setBackgroundResource(R.drawable.transparent);
            }
            TextView positionView = (TextView) view.findViewById(R.id.rank_item_position);
            // Positions 0, 1 and 2 get the first, second and third badges. Later positions clear
            // the badge, so a recycled top-three row does not keep one.
            switch (position) {
                case 0:
                    positionView.setBackgroundResource(R.drawable.first_pos_imperial);
                    break;
                case 1:
                    positionView.setBackgroundResource(R.drawable.second_pos_imperial);
                    break;
                case 2:
                    positionView.setBackgroundResource(R.drawable.third_pos_imperial);
                    break;
                default:
                    positionView.setBackgroundResource(R.drawable.transparent);
                    break;
            }
            // The rank shown is one-based, so position 0 shows "1".
            positionView.setText(String.valueOf(position+1));
            TextView nameView = (TextView) view.findViewById(R.id.rank_item_name);
            nameView.setText(userInfo.getmUserName());
            TextView resView = (TextView) view.findViewById(R.id.rank_item_res);
            resView.setText(userInfo.getmUserSourceCount());
            TextView scoreView = (TextView) view.findViewById(R.id.rank_item_score);
            scoreView.setText(String.valueOf(userInfo.getScore()));
            view.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    FriendInfo info = new FriendInfo();
                    info.setNickName(userInfo.getmUserName());
                    info.setId(userInfo.getUserId());
                    info.setVip(userInfo.isVip());
                    LorviRenAnalytics.trackEvent("plane", "click", "friend_homepage");
                    // Tapping your own row opens PersonalActivity; tapping any other row hands the
                    // click to a FriendInfo built from that user.
                    if(mUserId!= null && mUserId.equals(userInfo.getUserId())){
                        Intent intent = new Intent(mContext,PersonalActivity.class);
                        mContext.startActivity(intent);
                    }else{
                        info.handleClick(mContext);
                    }
                    
                }
            });
        }

        @Override
        public void onGetUserInfo(UserInfo userInfo) {
            if (userInfo != null) {
                mUserId = userInfo.getUserId();
                // Redraws so the highlight moves to the row that matches the newly received id.
                notifyDataSetChanged();
            }
        }
        
        
    }

}
