/*
 * Holds one album entry: its file path, its name without extension, an optional display name, and
 * the time it was taken in milliseconds. Path and name can change on rename; time cannot.
 */
package com.fenlerix.ruilishi;

/** One photo or video of the album: its file, its name without extension and when it was taken. */
public final class AlbumBean {
    private String path;
    private String name;
    /**
     * Stays null until setDisplayName is called; AlbumLoadTask sets it for photos.
     */
    private String displayName;
    /**
     * Read with Calendar.setTimeInMillis, so it counts milliseconds since the epoch.
     */
    private final long time;

    public AlbumBean(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getTime() {
        return time;
    }
}
