/*
 * Drives the search screen under Robolectric as one ordered story, reached from the home screen,
 * with every answer from the local server awaited through Ui.waitFor. It covers the hot words, the
 * refused blank word, a result list, history and suggestions, the novel tab and the empty result.
 * Later steps rely on earlier ones: the history row checked while typing exists only because the
 * hot word was searched before, so the steps cannot be reordered or split without redoing that
 * setup. The second test binds a score-less result straight to an inflated list row.
 */
package com.mobile.maze.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.maze.AppStart;
import com.mobile.maze.R;
import com.mobile.maze.model.VideoInfo;
import com.mobile.maze.widget.TabViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void hotWordsSuggestionsWithHistoryAndResults() throws Exception {
        MainActivity main = AppStart.main();
        // The search screen is opened through the home screen's own search handler, with no view
        // passed in, and the screen it started is taken next.
        main.onSearch(null);
        SearchActivity search = AppStart.next(main);

        // Hot words, a batch of search_keyword_count, then the next batch on the button.
        ViewGroup hotWords = (ViewGroup) search.findViewById(R.id.hotwords);
        // Hot words arrive asynchronously, so the wait is for the first child; the assertion below
        // then expects one full batch.
        Ui.waitFor(() -> hotWords.getChildCount() > 0);
        assertEquals(search.getResources().getInteger(R.integer.search_keyword_count), hotWords.getChildCount());
        assertEquals("长安故事", ((TextView) hotWords.getChildAt(0)).getText().toString());
        search.findViewById(R.id.btn_change_hotwords).performClick();
        // The next batch comes from the server, so its first word is awaited rather than asserted
        // at once.
        Ui.waitFor(() -> "星球守护者".equals(((TextView) hotWords.getChildAt(0)).getText().toString()));

        // A blank word is refused with its toast.
        EditText text = (EditText) search.findViewById(R.id.searchText);
        text.setText("  ");
        // Text of spaces only counts as blank, and the search action is refused before any request
        // is made.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.empty_search_word), ShadowToast.getTextOfLatestToast());
        search.findViewById(R.id.clearText).performClick();

        // A hot word is searched: its result list, and the word goes into the history.
        Ui.tap(Ui.findText(hotWords, "星球守护者"));
        // The tap above climbed from the hot word's TextView to the nearest clickable parent; the
        // pager shows at once, before the results come.
        View pager = search.findViewById(R.id.tab_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The result list is created inside the pager only after the answer arrives, so its
        // appearance is awaited before it is taken and paged to its end.
        Ui.waitFor(() -> Ui.find(pager, ListView.class) != null);
        ListView videos = Ui.find(pager, ListView.class);
        Ui.waitFor(() -> Ui.ended(videos));
        // The adapter under the header holds VideoInfo models, so the row's title is read from the
        // model rather than from the row's view.
        assertEquals("星球守护者", ((VideoInfo) Ui.rows(videos).getItem(0)).getTitle());

        // Typing shows the matching history first, then the server's suggestions.
        search.onBackPressed();
        // Back leaves the results; the history row expected below is the word searched through the
        // hot word.
        text.setText("星");
        ListView suggestions = (ListView) search.findViewById(R.id.search_recommend);
        // More than one row means both the history row and at least one server suggestion have
        // arrived.
        Ui.waitFor(() -> suggestions.getChildCount() > 1);
        View history = suggestions.getChildAt(0);
        assertEquals("星球守护者", Ui.text(history, R.id.text));
        assertEquals("星际远航", Ui.text(suggestions.getChildAt(1), R.id.text));
        // Only history rows carry a delete button, which is also how the wait below tells that the
        // history row is gone.
        assertNull(suggestions.getChildAt(1).findViewById(R.id.btn_delete));
        // Deleting the history row leaves the suggestions only.
        history.findViewById(R.id.btn_delete).performClick();
        // Row 0 is read again rather than through history, because the list rebuilds its rows
        // after the delete.
        Ui.waitFor(() -> suggestions.getChildAt(0).findViewById(R.id.btn_delete) == null);

        // Novels are on: a word also finds them on the novel tab.
        text.setText("九天");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ((TabViewPager) pager).getTabWidget().getChildTabViewAt(1).performClick();
        // Tab 1 is the novel tab; the tab switch back to 0 that follows matters because Ui.find
        // returns the first shown ListView, which must be the video list for the empty-result
        // check.
        Ui.waitFor(() -> Ui.findText(pager, "九天神域") != null);
        ((TabViewPager) pager).getTabWidget().getChildTabViewAt(0).performClick();

        // No match: the no-result text.
        text.setText("没有这部片");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The empty view belongs to the video tab's list and appears once the server answers with
        // no rows.
        View empty = Ui.find(pager, ListView.class).getEmptyView();
        Ui.waitFor(() -> empty.isShown());
        assertEquals(search.getString(R.string.no_search_result), ((TextView) empty).getText().toString());
    }

    @Test
    public void aResultWithoutAScoreShowsNoScore() throws Exception {
        // A bare Activity gives the context and theme needed to inflate the row layout outside any
        // screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View row = LayoutInflater.from(activity).inflate(R.layout.video_list_item, null);
        // The JSON carries no score field, so binding must fall back to the no-score text.
        new VideoInfo(new JSONObject("{\"content_id\":\"v9\",\"title\":\"无名\",\"category_id\":1}")).bind(row);
        assertEquals(activity.getString(R.string.no_score), Ui.text(row, R.id.video_list_item_info));
    }
}
