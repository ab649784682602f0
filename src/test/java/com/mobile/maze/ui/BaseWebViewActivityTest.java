/*
 * Opens a novel from the novel subject list and checks the web page screen: its title, the URL it
 * loads, the progress view, and that tapping the title finishes it. A novel whose URL has no host
 * is then opened directly, and that page must finish at once.
 */
package com.mobile.maze.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.mobile.maze.AppStart;
import com.mobile.maze.R;
import com.mobile.maze.model.NovelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BaseWebViewActivityTest {

    @Test
    public void novelOpensInTheWebPageWithItsTitleAndProgressAndAHostlessUrlIsRefused() throws Exception {
        MainActivity main = AppStart.main();
        MoreNovelAcivitiy novels = MoreNovelAcivitiyTest.openNovelSubject(main);
        ListView list = Ui.pageList(novels);
        // Scrolls to the top so the novel's row is laid out before it is tapped.
        list.setSelection(0);
        Ui.tap(list, "九天神域");

        BaseWebViewActivity page = AppStart.next(novels);
        assertEquals("九天神域", Ui.text(page, R.id.title_name));
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("http://book.content.example/novel/n1.html", Shadows.shadowOf(web).getLastLoadedUrl());
        // The progress shows when the page starts and goes at the latest after 5 s.
        View progress = page.findViewById(R.id.progress_container);
        // The page start is fired by hand through the shadow's client, since no page really loads.
        Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, "http://book.content.example/novel/n1.html", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Polling gives the timed hide a chance to run.
        Ui.waitFor(() -> progress.getVisibility() == View.GONE);
        // A tap on the title closes the page.
        page.findViewById(R.id.title_name).performClick();
        assertTrue(page.isFinishing());

        NovelInfo hostless = new NovelInfo();
        hostless.mTitle = "无主之书";
        // A relative path, with no scheme and no host.
        hostless.mUrl = "novel/n9.html";
        hostless.handleClick(main);
        BaseWebViewActivity refused = AppStart.next(main);
        // The screen finishes itself when given such a URL.
        assertTrue(refused.isFinishing());
    }
}
