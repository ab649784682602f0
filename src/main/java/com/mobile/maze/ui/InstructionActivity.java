/*
 * Fills a ViewPager with one inflated layout per entry of PAGES, in array order, and wires the
 * start button only on the final page. Pressing it runs goIntoMainActivity, which records that the
 * guide has been seen, opens MainActivity and finishes this activity.
 */
package com.mobile.maze.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.mobile.maze.MySettings;
import com.mobile.maze.R;
import com.mobile.maze.adapter.BasePagerAdapter;

/**
 * The guide shown on the first launch: five pages to swipe through. The start button on the last
 * page clears the first-launch flag and goes on to MainActivity, so the guide is shown until it has
 * been gone through once.
 */
public class InstructionActivity extends BaseActivity {

    /**
     * Page order and page count both come from this array; the last entry must contain a view with
     * the id start_button, or wiring its listener fails.
     */
    private static final int[] PAGES = {
        R.layout.layout_instruction_1, R.layout.layout_instruction_2, R.layout.layout_instruction_3,
        R.layout.layout_instruction_4, R.layout.layout_instruction_5
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        ViewPager pager = (ViewPager) findViewById(R.id.instruction_viewpager);
        pager.setAdapter(new InstructionPagerAdapter(this));
    }

    private void goIntoMainActivity() {
        // The flag is cleared before leaving, and finish() takes the guide off the back stack, so
        // back from MainActivity does not return here.
        MySettings.getInstance(this).clearFirstLaunch();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private class InstructionPagerAdapter extends BasePagerAdapter {

        InstructionPagerAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        protected View createView(int position) {
            // Inflated without a parent, so the layout parameters of the page's root are not
            // applied at this point.
            View page = LayoutInflater.from(mContext).inflate(PAGES[position], null);
            if (position == PAGES.length - 1) {
                page.findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goIntoMainActivity();
                    }
                });
            }
            return page;
        }
    }
}
