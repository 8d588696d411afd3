/*
 * Loads the photos of one directory on the calling thread and gives each a display name from its
 * time and name. It then switches to the fragment's activity to store the list and refresh the
 * grid. The result is dropped if the fragment has no activity, is no longer added, or has no
 * adapter yet.
 */
package app.album;

import android.app.Activity;

import com.fenlerix.ruilishi.AlbumBean;

import java.util.ArrayList;

import helper.AlbumFiles;

/** Lists the photos off the main thread, then names them and refreshes the grid on it. */
public final class AlbumLoadTask implements Runnable {
    public final AlbumFragment fragment;
    public final String dir;

    public AlbumLoadTask(AlbumFragment fragment, String dir) {
        this.fragment = fragment;
        this.dir = dir;
    }

    @Override
    public final void run() {
        // Runs on whatever thread runs this task. That thread holds the file listing and the
        // naming; the UI is only touched inside the posted block.
        ArrayList<AlbumBean> photos = AlbumFiles.loadPhotos(dir);
        for (AlbumBean bean : photos) {
            bean.setDisplayName(AlbumFragment.formatTime(bean.getTime(), bean.getName()));
        }
        Activity activity = fragment.getActivity();
        // A detached fragment has no activity, and then the loaded list is simply discarded.
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            // Checked again on the UI thread, because the fragment may have been removed while the
            // files were being read.
            if (!fragment.isAdded() || fragment.adapter == null) return;
            fragment.albums = photos;
            fragment.refreshAlbums();
        });
    }
}
