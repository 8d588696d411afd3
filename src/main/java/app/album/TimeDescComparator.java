/*
 * Passing b before a to Long.compare gives descending order without the overflow risk of
 * subtracting longs.
 */
package app.album;

import com.fenlerix.ruilishi.AlbumBean;

import java.util.Comparator;

/**
 * 按拍摄时间降序(最新在上)
 */
public final class TimeDescComparator implements Comparator<AlbumBean> {
    @Override
    public int compare(AlbumBean a, AlbumBean b) {
        return Long.compare(b.getTime(), a.getTime());
    }
}
