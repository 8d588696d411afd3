/*
 * Turns a flat list of day headers and album entries into a RecyclerView grid with two row kinds.
 * getItemViewType picks the kind, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the row and wires its buttons. Every tap is passed to the
 * ItemActionListener that the owning screen sets. The caller must fill items and set
 * actionListener before binding, because the adapter never sorts, groups or counts anything
 * itself.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlerix.ruilishi.AlbumBean;
import com.fenlerix.ruilishiv.R;

import java.util.ArrayList;

/**
 * The album grid: items holds day headers (SectionHeader, view type 0) followed by that day's
 * photos or videos (AlbumBean). Tapping a photo opens it and tapping a video plays it; the first
 * button shares a photo or opens a video in another app.
 */
public final class VedioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Mixed list, read in order: each SectionHeader should come just before the entries it counts,
     * since the adapter draws them exactly as stored.
     */
    public final ArrayList<Object> items = new ArrayList<>();
    public ItemActionListener actionListener;

    @Override
    public int getItemViewType(int position) {
        // Any object that is not a SectionHeader gets type 1 and is later cast to AlbumBean, so
        // only these two types may be put in items.
        return items.get(position) instanceof SectionHeader ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header layout's root must itself be a TextView, because onBindViewHolder casts
        // itemView directly.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0 ? R.layout.item_header : R.layout.item_album, parent, false);
        // A bare anonymous holder is enough here, because every bind looks its child views up
        // again through itemView.
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        View view = holder.itemView;
        if (item instanceof SectionHeader) {
            SectionHeader header = (SectionHeader) item;
            ((TextView) view).setText(header.title + "（" + header.count + "）");
            return;
        }
        AlbumBean bean = (AlbumBean) item;
        // Only the ".mp4" suffix decides photo or video, in any letter case: "A.MP4" counts as a
        // video and every other file counts as a photo.
        boolean video = bean.getPath().toLowerCase().endsWith(".mp4");
        // A name such as "a&c" shows "a", the part before the first &. A name without & shows the
        // display name instead, which stays null unless something set it.
        String name = bean.getName();
        ((TextView) view.findViewById(R.id.tv_title))
                .setText(name.contains("&") ? name.substring(0, name.indexOf('&')) : bean.getDisplayName());
        // Glide loads the thumbnail from the file path and shows the same placeholder both while
        // loading and when loading fails.
        Glide.with(view).load(bean.getPath()).placeholder(R.drawable.ic_empty_photo)
                .error(R.drawable.ic_empty_photo).into((ImageView) view.findViewById(R.id.iv_thumb));
        TextView action = view.findViewById(R.id.tv_action);
        action.setText(video ? "打开" : "分享");
        // The listener is read once, so the lambdas below keep the one that was set at bind time.
        ItemActionListener listener = actionListener;
        // With no listener the row still shows its title, thumbnail and label, but none of its
        // click handlers are set.
        if (listener == null) return;
        view.setOnClickListener(v -> {
            // A tap on the row plays a video and opens a photo.
            if (video) listener.onPlay(bean); else listener.onOpen(bean);
        });
        action.setOnClickListener(v -> {
            if (video) listener.onOpen(bean); else listener.onShare(bean);
        });
        view.findViewById(R.id.tv_rename).setOnClickListener(v -> listener.onRename(bean));
        view.findViewById(R.id.tv_delete).setOnClickListener(v -> listener.onDelete(bean));
    }

    /** A day's header and how many items follow it. */
    public static final class SectionHeader {
        public final String title;
        public final int count;

        public SectionHeader(String title, int count) {
            this.title = title;
            this.count = count;
        }
    }

    public interface ItemActionListener {
        void onRename(AlbumBean bean);

        void onOpen(AlbumBean bean);

        void onDelete(AlbumBean bean);

        /** Photos only. */
        default void onShare(AlbumBean bean) {
        }

        /** Videos only. */
        default void onPlay(AlbumBean bean) {
        }
    }
}
