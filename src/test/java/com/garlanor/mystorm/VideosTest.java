/*
 * Checks the Videos tab, tab 2: its list of four videos and their cache, search and cancel, play
 * by stream or from a downloaded file, and the fallbacks when requests fail or the device is
 * offline. Each test opens the tab through videosTab and then waits for the list, since loading is
 * asynchronous. AppHost.failRequests and goOffline change the network for every later request
 * until goOnline, which the @After method calls so that no test passes its state on to the next.
 * The adapter holds a search header at position 0, so videos are read from position 1 and rows
 * subtracts one.
 */
package com.garlanor.mystorm;

import static com.garlanor.mystorm.AppHost.app;
import static com.garlanor.mystorm.AppHost.goOffline;
import static com.garlanor.mystorm.AppHost.goOnline;
import static com.garlanor.mystorm.AppHost.registeredUser;
import static com.garlanor.mystorm.AppHost.shown;
import static com.garlanor.mystorm.AppHost.start;
import static com.garlanor.mystorm.AppHost.waitFor;
import static com.garlanor.mystorm.WeatherTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.garlanor.mystorm.activities.MainActivity;
import com.garlanor.mystorm.api.model.Video;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Jobs 7, 8 and 9: the Videos tab's list, search, download and play.
 */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    @After
    public void online() {
        goOnline();
    }

    @Test
    public void videosListShowsTheCatalogueAndCachesIt() throws Exception {
        ListView list = videosTab().findViewById(R.id.list_data);
        waitFor(() -> rows(list) == 4);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Supercell over the plains", text(row, R.id.text_title));
        assertTrue(text(row, R.id.text_description).startsWith("A rotating supercell"));
        assertEquals("Download", text(row, R.id.text_download));
        // The same four videos are cached, and the offline test relies on that cache.
        assertEquals(4, SessionStore.restoreVideos(app()).size());
    }

    @Test
    public void searchShowsMatchesAndCancelShowsAllAgain() throws Exception {
        MainActivity main = videosTab();
        ListView list = main.findViewById(R.id.list_data);
        waitFor(() -> rows(list) == 4);
        EditText search = main.findViewById(R.id.edit_search);
        // The upper case checks that matching ignores case; only one title holds the term.
        search.setText("LIGHTNING");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(list) == 1);
        assertEquals("Lightning storm timelapse", ((Video) list.getAdapter().getItem(1)).title);

        // Cancel both clears the box and brings back the whole list.
        main.findViewById(R.id.text_cancel).performClick();
        assertEquals("", search.getText().toString());
        waitFor(() -> rows(list) == 4);
    }

    @Test
    public void downloadThenPlayTheLocalFile() throws Exception {
        MainActivity main = videosTab();
        ListView list = main.findViewById(R.id.list_data);
        waitFor(() -> rows(list) == 4);
        Video video = (Video) list.getAdapter().getItem(2);
        View row = list.getAdapter().getView(2, null, list);

        // Before any download, play streams the remote url as video/mp4.
        row.findViewById(R.id.layout_play).performClick();
        Intent stream = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, stream.getAction());
        assertEquals(video.url, stream.getDataString());
        assertEquals("video/mp4", stream.getType());

        // The folder is made ahead of time so that the file's absence after the failed attempt can
        // only come from the failure.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), video.file);
        file.getParentFile().mkdirs();
        // A failed download says so and leaves the video to be downloaded again
        AppHost.failRequests();
        row.findViewById(R.id.layout_download).performClick();
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(file.exists());

        // Requests work again from here, so the second tap downloads.
        goOnline();
        row.findViewById(R.id.layout_download).performClick();
        waitFor(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(file.length() > 0);
        // Binding the row again, with itself as the recycled view, picks up the Downloaded label.
        row = list.getAdapter().getView(2, row, list);
        assertEquals("Downloaded", text(row, R.id.text_download));

        // Once downloaded, play opens the local file's URI instead of the url.
        row.findViewById(R.id.layout_play).performClick();
        assertEquals(Uri.fromFile(file), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void failedLoadShowsEmptyLayoutWhoseTapLoadsVideos() throws Exception {
        AppHost.failRequests();
        MainActivity main = videosTab();
        ListView list = main.findViewById(R.id.list_data);
        View empty = main.findViewById(R.id.layout_empty);
        waitFor(() -> shown(empty));

        goOnline();
        // Tapping the empty layout retries the load.
        empty.performClick();
        waitFor(() -> rows(list) == 4);
        assertFalse(shown(empty));
    }

    @Test
    public void offlineShowsTheCachedList() throws Exception {
        ListView online = videosTab().findViewById(R.id.list_data);
        waitFor(() -> rows(online) == 4);
        // The first load filled the cache, so a new screen opened offline shows it along with a
        // toast.
        goOffline();
        ListView list = videosTab().findViewById(R.id.list_data);
        waitFor(() -> rows(list) == 4);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    private static MainActivity videosTab() throws Exception {
        // Every test starts from a registered user with zip code 10001 on a fresh MainActivity.
        registeredUser("10001");
        MainActivity main = start(MainActivity.class, null);
        StartTest.tab(main, 2).performClick();
        return main;
    }

    /** The rows of videos, the search header left out. */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - 1;
    }
}
