package com.mobile.maze.model;

import static org.junit.Assert.assertEquals;

import com.mobile.maze.server.ContentServer;
import com.mobile.maze.track.VideoType;
import com.mobile.maze.ui.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** ApkStore's own requests against the local content server give parsed models. */
@RunWith(RobolectricTestRunner.class)
public class ApkStoreServerTest {
    private ApkStore mStore;

    private ApkStore.VideoDetailListener mDetailListener;
    private ApkStore.VideoSourceInfoListener mSourceListener;

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
        mStore = ApkStore.getStore(RuntimeEnvironment.getApplication());
    }

    @Test
    public void homeSectionsPageToTheEndAndSearchFindsTheTitle() throws Exception {
        mStore.fetchRecommendTodayVideo();
        Ui.waitFor(() -> mStore.getRecommendTodayVideoLoadingStatus() != ApkStore.LoadingStatus.LOADING);
        List<VideoCategory> sections = mStore.getRecommendTodayVideo();
        assertEquals(3, sections.size());
        assertEquals("本周热播", sections.get(0).getTitle());
        assertEquals("长安故事", sections.get(0).getVideoInfos().get(0).mTitle);
        mStore.fetchRecommendTodayVideo();
        Ui.waitFor(() -> mStore.getRecommendTodayVideoLoadingStatus() == ApkStore.LoadingStatus.ALL_LOADED);
        assertEquals(3, mStore.getRecommendTodayVideo().size());

        mStore.searchVideo("长安", () -> { });
        Ui.waitFor(() -> !mStore.getSearchVideos("长安").isEmpty());
        assertEquals("长安故事", ((VideoInfo) mStore.getSearchVideos("长安").get(0)).mTitle);
    }

    @Test
    public void detailAndSourcesOfAVideo() throws Exception {
        final List<Object> results = new ArrayList<Object>();
        // ApkStore keeps its listeners weakly, as screens that hold themselves are: the test's
        // fields hold these.
        mDetailListener = new ApkStore.VideoDetailListener() {
            public void onVideoDetailSuccess(VideoInfo videoInfo) { results.add(videoInfo); }
            public void onVideoDetailError() { results.add("error"); }
        };
        mSourceListener = new ApkStore.VideoSourceInfoListener() {
            public void onVideoSourceInfoSuccess(VideoSourceInfo info) { results.add(info); }
            public void onVideoSourceInfoError() { results.add("error"); }
        };
        mStore.fetchVideoDetail("v201", mDetailListener);
        mStore.fetchVideoSourceInfo("v201", VideoType.TV, mSourceListener);
        Ui.waitFor(() -> results.size() == 2);
        boolean detailFirst = results.get(0) instanceof VideoInfo;
        VideoInfo video = (VideoInfo) results.get(detailFirst ? 0 : 1);
        VideoSourceInfo sources = (VideoSourceInfo) results.get(detailFirst ? 1 : 0);
        assertEquals("长安故事", video.mTitle);
        assertEquals(2, video.mRelatedVideos.size());
        assertEquals(3, sources.getSelectedVideoSource().getChapterCount());
        assertEquals(1, sources.getSelectedVideoSource().getChapters().get(0).getStreams().size());
    }
}
