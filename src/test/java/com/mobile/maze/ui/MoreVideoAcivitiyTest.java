/*
 * Follows the home page's more link into the 本周热播 subject list, then the other-subjects link into
 * OtherSubjectActivity, then that screen's first subject, 动漫专题, into a second MoreVideoAcivitiy.
 * Each list is read through Ui.pageList, and its header and row count are checked. The row counts
 * of five, three and two, and the category id s4, tie the test to the server's data.
 */
package com.mobile.maze.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.mobile.maze.AppStart;
import com.mobile.maze.R;
import com.mobile.maze.model.VideoCategory;
import com.mobile.maze.model.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreVideoAcivitiyTest {

    @Test
    public void subjectListLinksToTheOtherSubjectsAndEachPagesToItsEnd() throws Exception {
        final MainActivity main = AppStart.main();
        // The more link must both exist and be shown before the click; the wait covers the home
        // page still loading.
        Ui.waitFor(() -> main.findViewById(R.id.more) != null && main.findViewById(R.id.more).isShown());
        main.findViewById(R.id.more).performClick();
        MoreVideoAcivitiy subject = AppStart.next(main);

        // The home page's first section, 本周热播: its header, its five videos, then no more.
        ListView list = Ui.pageList(subject);
        assertEquals(subject.getString(R.string.subject_detail), Ui.text(subject, R.id.title_name));
        assertEquals("本周热播", Ui.text(list, R.id.header_title));
        assertEquals("这一周大家都在看的。", Ui.text(list, R.id.header_desc));
        assertEquals(5, Ui.rows(list).getCount());
        assertEquals("长安故事", ((VideoInfo) Ui.rows(list).getItem(0)).getTitle());

        View other = subject.findViewById(R.id.title_other_subject);
        assertEquals(View.VISIBLE, other.getVisibility());
        other.performClick();
        OtherSubjectActivity others = AppStart.next(subject);
        assertEquals(others.getString(R.string.video_subject), Ui.text(others, R.id.title_name));
        final ListView subjects = Ui.pageList(others);
        assertEquals(3, Ui.rows(subjects).getCount());

        // The subjects that are not on the home page; the first opens its own list.
        subjects.setSelection(0);
        // setSelection(0) above returns the subject list to its first row before Ui.tap looks for
        // 动漫专题 by its text.
        Ui.tap(subjects, "动漫专题");
        MoreVideoAcivitiy anime = AppStart.next(others);
        // The opened screen receives the tapped subject as a VideoCategory extra, and its id must
        // be s4.
        VideoCategory category = anime.getIntent().getParcelableExtra(MoreVideoAcivitiy.KEY_VIDEO_CATEGORY_DATA);
        assertEquals("s4", category.getId());
        ListView animeList = Ui.pageList(anime);
        assertEquals("动漫专题", Ui.text(animeList, R.id.header_title));
        assertEquals(2, Ui.rows(animeList).getCount());
    }
}
