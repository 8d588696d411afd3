/*
 * Builds album entries from one folder. Both public methods call load with their extension, which
 * scans only the folder's direct regular files and wraps each match as an AlbumBean of path, bare
 * name and modification time.
 */
package helper;

import com.fenlerix.ruilishi.AlbumBean;

import java.io.File;
import java.util.ArrayList;

/** Lists the album's files: photos are .jpg, videos .mp4. */
public final class AlbumFiles {
    private AlbumFiles() {
    }

    public static ArrayList<AlbumBean> loadPhotos(String dir) {
        return load(dir, ".jpg");
    }

    public static ArrayList<AlbumBean> loadVideos(String dir) {
        return load(dir, ".mp4");
    }

    private static ArrayList<AlbumBean> load(String dir, String extension) {
        ArrayList<AlbumBean> beans = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        // listFiles gives null for a missing or unreadable folder; an empty list is returned then.
        if (files == null) return beans;
        for (File file : files) {
            String fileName = file.getName();
            if (file.isFile() && fileName.toLowerCase().endsWith(extension)) {
                // The match ignores case and the cut uses the extension's length, so "IMG.JPG"
                // with ".jpg" gives the name "IMG".
                String name = fileName.substring(0, fileName.length() - extension.length());
                beans.add(new AlbumBean(file.getPath(), name, file.lastModified()));
            }
        }
        return beans;
    }
}
