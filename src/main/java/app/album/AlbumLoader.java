/*
 * Loads the album entries for one video directory off the main thread and hands them to a
 * VedioListFragment on the UI thread. run calls AlbumFiles.loadVideos on the calling thread, fills
 * each bean's display name, replaces the fragment's albums and calls refreshAlbums. The result is
 * dropped if the fragment has lost its activity, is no longer added, or has no adapter yet.
 */
package app.album;

import android.app.Activity;

import com.fenlerix.ruilishi.AlbumBean;

import helper.AlbumFiles;

import java.util.ArrayList;

public final class AlbumLoader implements Runnable {
    public final VedioListFragment fragment;
    public final String videoPath;

    @Override
    public final void run() {
        ArrayList<AlbumBean> list = AlbumFiles.loadVideos(videoPath);
        Activity activity = fragment.getActivity();
        // With no activity there is no UI thread to post to, so the loaded list is discarded.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    if (!fragment.isAdded() || fragment.adapter == null) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    // A null or empty result keeps the old albums, but refreshAlbums still runs so
                    // the no-data label is updated.
                    if (list != null && !list.isEmpty()) {
                        for (AlbumBean bean : list) {
                            bean.setDisplayName(VedioListFragment.formatDisplayTime(bean.getTime(), bean.getName()));
                        }
                        fragment.albums = list;
                    }
                    fragment.refreshAlbums();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public AlbumLoader(VedioListFragment fragment, String videoPath) {
        this.fragment = fragment;
        this.videoPath = videoPath;
    }
}
