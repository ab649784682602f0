/*
 * Pager adapter with two pages, a video hot list at index 0 and a novel hot list at index 1. It
 * uses the inherited mContext, and getCount comes from the size of the title list.
 */
package com.mobile.maze.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.mobile.maze.R;
import com.mobile.maze.view.HotListViewNovel;
import com.mobile.maze.view.HotListViewVideo;

import java.util.ArrayList;

public class HotListAdapter extends BasePagerAdapter{
    
    private ArrayList<String> mTitles;
    
    public HotListAdapter(Context context) {
        super(context);
        mTitles = new ArrayList<String>();
        // Only the list's size is used; getPageTitle reads the same strings again by position.
        mTitles.add(mContext.getString(R.string.video_title));
        mTitles.add(mContext.getString(R.string.novel_title));
    }
    
    @Override
    public int getCount() {
        return mTitles.size();
    }    
   
    @Override
    public CharSequence getPageTitle(int position) {        
        String str="";
        switch(position){
            case 0:
                str=mContext.getString(R.string.video_title);
                break;
            case 1:
                str=mContext.getString(R.string.novel_title);
                break;
            // Any other position falls back to the video title, so no position throws.
            default:
                str=mContext.getString(R.string.video_title);
                break;
        }            
        return str;
    }
    
    @Override
    protected View createView(int position) {
        ListView childView=null;
        switch(position){
            case 0:
                childView=new HotListViewVideo(mContext);
                break;
            case 1:
                childView=new HotListViewNovel(mContext);
                break;
            // Any other position falls back to a video list, matching the title fallback.
            default:
                childView=new HotListViewVideo(mContext);
                break;
        }       
        return childView;        
    }    
    
    
}
