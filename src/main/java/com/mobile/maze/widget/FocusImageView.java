/*
 * Hosts a looping banner carousel: after inflation it wires a child MyGallery to a page indicator
 * and to an adapter that reads the shared mData list, and a click on a page calls handleClick on
 * the FocusImage shown there. setImages replaces that list, and initPosition then jumps to a
 * middle position and starts automatic paging. Paging runs only while the view is visible, its
 * window is visible and the screen is on. Visibility callbacks keep these three flags current, and
 * so does a screen on/off receiver that is registered only while the view is attached.
 */
package com.mobile.maze.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.mimeren.eshore.util.RemoteImageLoader;
import com.mobile.maze.R;
import com.mobile.maze.model.FocusImage;
import com.mobile.maze.receiver.BootBroadcastReceiver;
import com.mobile.maze.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FocusImageView extends FrameLayout{
	
	private final static String TAG = FocusImageView.class.getSimpleName() ;
	
	private Context mContext ;
	
    private IntentFilter mIntentFilter;
    private ScreenRecevier mScreenRecevier;
    
	private ArrayList<FocusImage> mData;
    private boolean mIsWindowVisible = true;
    private boolean mIsViewVisible = true;
    private boolean mIsScreenOn = true;
    private PowerManager mPowerManager;
    /**
     * With 3 images the gallery reports 300 positions, which is enough to swipe far in either
     * direction before reaching an end.
     */
    public final static int GallerySizeMul = 100;
    
	private FocusImageAdapter mAdapter;

	private MyGallery mGallery ;
	
	private GalleryPageIndicator2 mPageIndicator ;
	

	@SuppressLint("NewApi")
	public FocusImageView(Context context) {
		super(context);
		mContext = context;

		mData = new ArrayList<FocusImage>();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mScreenRecevier = new ScreenRecevier();
        
        // The flags start from the current state so that paging is gated correctly before any
        // callback arrives.
        mIsWindowVisible = (getWindowVisibility() == View.VISIBLE);
        mIsViewVisible = (getVisibility() == View.VISIBLE);
        mPowerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        mIsScreenOn = mPowerManager.isScreenOn();

	}

	@SuppressLint("NewApi")
	public FocusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		mData = new ArrayList<FocusImage>() ;
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mScreenRecevier = new ScreenRecevier();
        
        mIsWindowVisible = (getWindowVisibility() == View.VISIBLE);
        mIsViewVisible = (getVisibility() == View.VISIBLE);
        mPowerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        mIsScreenOn = mPowerManager.isScreenOn();

	}
	
	@Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Becoming visible only asks paging to start; startAutoSwitch still checks the screen and
        // view flags.
        if (visibility == View.VISIBLE) {
            mIsWindowVisible = true;
            startAutoSwitch();
        } else {
            mIsWindowVisible = false;
            stopAutoSwitch();
        }
    }
    
    @SuppressLint("NewApi")
	@Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            mIsViewVisible = true;
            startAutoSwitch();
        } else {
            mIsViewVisible = false;
            stopAutoSwitch();
        }
    }
    

    /**
     * Call this after setImages. Selecting position size() lands on item 0, because size() %
     * size() == 0, one full cycle from the start: with 3 images it selects position 3, leaving 3
     * positions to the left and 296 to the right. With no data it does nothing and paging does not
     * start.
     */
    public void initPosition() {
		if(this.mData != null && this.mData.size()>0){
	    	this.mGallery.setSelection(this.mData.size());
	    	this.startAutoSwitch() ;
		}            
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mContext.registerReceiver(mScreenRecevier, mIntentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mContext.unregisterReceiver(mScreenRecevier);
    }

	@Override
	protected void onFinishInflate() {
		
		// The layout must hold a MyGallery with id gallery and a GalleryPageIndicator2 with id
		// pageIndicator; setImages and the paging methods use these fields, so they need inflation
		// to have finished.
		mGallery = (MyGallery) findViewById(R.id.gallery) ;
		mPageIndicator = (GalleryPageIndicator2) findViewById(R.id.pageIndicator) ;
		
		mPageIndicator.setGallery(mGallery);
		mAdapter = new FocusImageAdapter(getContext());
		mGallery.setAdapter(mAdapter);
		
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				FocusImage banner = mAdapter.getItem(position);
                if (banner != null) {
                	banner.handleClick(mContext);
                }

			}
		});
	}
	
	class FocusImageAdapter extends BaseAdapter {
	
		private Context mContext;
	
		public FocusImageAdapter(Context context) {
			mContext = context;
	
		}
		
		//对于循环切换,返回元素个数的GallerySizeMul倍，配合initPosition
		//使得初始时不处于首位，保证可以双向滑动。
		@Override
		public int getCount() {
			return mData.size()*GallerySizeMul;
		}
	
		@Override
		public FocusImage getItem(int position) {
			FocusImage resultFocusImage ;
			if (mData.size() == 0) {
				resultFocusImage = null ;
			} else {
				// Maps a virtual position back to the list: with 3 images, position 7 gives 7 % 3
				// = 1, the second image.
				int imagePos = position % mData.size();
				resultFocusImage = mData.get(imagePos);
			}
			
			return resultFocusImage;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	
			View ret = null ;
			if (mData.size() != 0) {
				int imagePos = position % mData.size();
				
				if(null == convertView){
					// The view is inflated without a parent, so the Gallery layout params are set
					// here; the root of banner_layout is cast to RemoteImageView below.
					convertView = LayoutInflater.from(mContext).inflate(R.layout.banner_layout, null) ;
					convertView.setLayoutParams(new Gallery.LayoutParams(
	                        Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
				}

				((RemoteImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
				((RemoteImageView) convertView).setDefaultImage(R.drawable.banner_default);
				((RemoteImageView) convertView).setImageUrl(
						mData.get(imagePos).getIconUrl(), RemoteImageLoader.Image_Type.FOCUS);
				ret = convertView ;
			}
			return ret;
		}
	}

	public void setImages(List<FocusImage> list){

        // A null or empty list is ignored and the previous images stay. Otherwise the placeholder
        // background is dropped, the list is copied into mData, and the indicator and gallery are
        // refreshed. The selected position is not reset, so call initPosition afterwards to move
        // to the middle.
        if (list != null && list.size() != 0) {
            setBackgroundDrawable(null);
            mData.clear();
            mData.addAll(list);
            mPageIndicator.requestLayout();
            mAdapter.notifyDataSetChanged();
        }
	}
	
    public void startAutoSwitch() {
        // Pages only when all three flags are true. MyGallery ignores a start while a switch is
        // already pending, so repeated calls do not speed up paging.
        if (mPowerManager != null && mIsViewVisible && mIsWindowVisible &&
                mIsScreenOn) {
            mGallery.startAutoSwitch();
        }
    }
    
    public void stopAutoSwitch() {
        mGallery.stopAutoSwitch();
    }
    
    private class ScreenRecevier extends BootBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.i(MyGallery.class.getSimpleName(), "ScreenRecevier receiver action # " + action);
            // Screen off clears the flag and stops paging. Screen on sets the flag and restarts
            // only while this view itself is visible; otherwise the flag stays false and paging
            // waits for the next screen-on broadcast.
            if (!TextUtils.isEmpty(action)) {
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    mIsScreenOn = false;
                    stopAutoSwitch();
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    if (getVisibility() == View.VISIBLE) {
                        mIsScreenOn = true;
                        startAutoSwitch();
                    }
                }
            }
        }
    }
}
