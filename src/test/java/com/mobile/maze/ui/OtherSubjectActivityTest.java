/*
 * Checks the new-subject badge on the home screen's subject tab and the subject list it leads to.
 * On a first start the badge becomes visible. Selecting the tab hides it and shows
 * OtherSubjectActivity embedded through the LocalActivityManager, without its own title bar. The
 * first row, 动漫专题, must open MoreVideoAcivitiy with that subject as the category and from_tab as
 * the tracking extra.
 */
package com.mobile.maze.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mobile.maze.AppStart;
import com.mobile.maze.R;
import com.mobile.maze.model.VideoCategory;
import com.mobile.maze.view.OtherSubjectListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherSubjectActivityTest {

    @Test
    public void newSubjectBadgeShowsUntilTheTabOpensItsListOfSubjects() throws Exception {
        MainActivity main = AppStart.main();
        final View badge = main.getTabHost().getTabWidget().getChildTabViewAt(MainActivity.INDEX_SUBJECT)
                .findViewById(R.id.newSubjectIndicator);
        // Nothing was seen before this first start, so the server's first subject is new.
        Ui.waitFor(() -> badge.getVisibility() == View.VISIBLE);

        main.getTabHost().setCurrentTab(MainActivity.INDEX_SUBJECT);
        assertEquals(View.GONE, badge.getVisibility());
        OtherSubjectActivity subjects = (OtherSubjectActivity) main.getLocalActivityManager().getCurrentActivity();
        assertEquals(View.GONE, subjects.findViewById(R.id.title).getVisibility());
        final View page = subjects.getWindow().getDecorView();
        // The list is looked up again on each poll because it can be absent when the tab opens;
        // two or more rows mean the server's subjects have arrived.
        Ui.waitFor(() -> Ui.find(page, OtherSubjectListView.class) != null
                && Ui.find(page, OtherSubjectListView.class).getChildCount() >= 2);
        OtherSubjectListView list = Ui.find(page, OtherSubjectListView.class);
        View row = list.getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.subject_list_item_name)).getText().toString();
        assertEquals("动漫专题", name);

        row.performClick();
        // The tap only records the next screen's intent, so it is read from the activity's shadow
        // rather than from an opened screen.
        Intent intent = shadowOf((Activity) subjects).getNextStartedActivity();
        assertEquals(MoreVideoAcivitiy.class.getName(), intent.getComponent().getClassName());
        assertEquals(name, ((VideoCategory) intent.getParcelableExtra("key_video_category")).getTitle());
        assertEquals("from_tab", intent.getStringExtra("key_track_category"));
    }
}
