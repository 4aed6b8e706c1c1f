/*
 * Shows ExplorerItem entries in a RecyclerView and tracks a selection keyed by position. Each row
 * is a list row or a grid cell, chosen by listMode. Binding fills the text and sets the icon,
 * either a video thumbnail loaded through Glide or a folder drawable, and shows the selection
 * through the checkbox and the row's activated state. Each bound holder is remembered by position
 * in viewHolders, so clearSelection can uncheck visible rows without a rebind. Clicks, long clicks
 * and checkbox taps go to listener, cast to ExplorerListener, along with the holder's adapter
 * position.
 */
package app.explorer.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.explorer.model.ExplorerItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import video.player.media.MainActivity.ExplorerListener;
import video.player.media.R;

public class ExplorerAdapter extends RecyclerView.Adapter {

    public final List<ExplorerItem> items;
    public final LayoutInflater inflater;
    public final Context context;
    /**
     * Keys are adapter positions, and a true value marks a selected row; clearSelection and
     * getSelectedItems both walk these keys.
     */
    public final SparseBooleanArray selectedItems;
    /**
     * Holds the last holder bound at each position; entries are only replaced by a later bind at
     * that position or emptied by LoadFoldersTask.onPreExecute.
     */
    public final SparseArray<ViewHolder> viewHolders;
    public final DateFormat dateFormat;
    /**
     * When true, bound rows show their checkbox checked to match the selection; when false, the
     * checkbox is hidden and unchecked.
     */
    public boolean selectionMode = false;
    /**
     * Picks the inflated layout and whether lastModified is looked up, so a change only takes
     * effect for holders created afterwards.
     */
    public boolean listMode;

    /**
     * Every holder callback casts this to ExplorerListener before calling it.
     */
    public ItemClickListener listener;

    public interface ItemClickListener {
    }

    public ExplorerAdapter(Context c, List<ExplorerItem> items, boolean listMode) {
        inflater = LayoutInflater.from(c);
        context = c;
        this.items = items;
        this.listMode = listMode;
        selectedItems = new SparseBooleanArray();
        this.viewHolders = new SparseArray<>();
        // Default-locale date format used for the last-modified text in list mode.
        dateFormat = DateFormat.getDateInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = listMode ? inflater.inflate(R.layout.explorer_item_list, viewGroup, false)
                : inflater.inflate(R.layout.explorer_item_grid, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        ExplorerItem item = items.get(position);

        holder.fileName.setText(item.title);
        holder.fileSize.setText(item.summary);

        if (listMode) {
            // dateModified is read as milliseconds; LoadFoldersTask multiplies 10-digit second
            // values by 1000 before storing them.
            Date d = new Date(item.dateModified);
            holder.lastModified.setText(dateFormat.format(d));
        }

        String mediaType = item.type;
        // Cancels any pending Glide load on this recycled icon view, so an earlier row's thumbnail
        // cannot arrive after the rebind.
        Glide.with(context).clear(holder.fileIcon);

        // Types other than "video" and "1" get no icon set here after the clear.
        switch (mediaType) {
            case "video":
                // Appends bucketId to the video content URI; ic_type_video shows while the image
                // loads and when the load fails.
                Uri thumbnailUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, item.bucketId);
                ImageView target = holder.fileIcon;
                Glide.with(context)
                        .load(thumbnailUri)
                        .apply(new RequestOptions().placeholder(R.drawable.ic_type_video)
                                .error(R.drawable.ic_type_video))
                        .into(target);
                break;

            case "1":
                holder.fileIcon.setImageResource(R.drawable.ic_type_folder);
                break;
        }

        // A position missing from the selection counts as unselected.
        boolean isSelected = selectedItems.get(position, false);

        if (holder.checkBox != null) {
            if (selectionMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(isSelected);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setChecked(false);
            }
        }

        // The activated state carries the selected look, and alpha is reset to fully opaque on
        // every bind.
        holder.itemView.setActivated(isSelected);
        holder.itemView.setAlpha(1f);
        viewHolders.put(position, holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds one row's views and reports taps to the adapter's listener with the holder's current
     * adapter position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView fileIcon;
        public TextView fileName;
        public TextView fileSize;
        public TextView lastModified;
        public CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            fileIcon = itemView.findViewById(R.id.file_icon);
            fileName = itemView.findViewById(R.id.file_name);
            fileSize = itemView.findViewById(R.id.file_size);
            // The checkbox can be absent from a layout, which is why every use of it is
            // null-checked.
            checkBox = itemView.findViewById(R.id.chk);

            if (listMode) {
                lastModified = itemView.findViewById(R.id.last_modified);
            }

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            if (checkBox != null) {
                // A checkbox tap is reported as an item click, with the checkbox as the view.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ExplorerListener) listener).onItemClick(v, getAdapterPosition());
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                ((ExplorerListener) listener).onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press; without a listener, false leaves it to the
            // system.
            if (listener != null) {
                ((ExplorerListener) listener).onLongClick(getAdapterPosition());
                return true;
            } else return false;
        }
    }

    /**
     * Deactivates and unchecks the remembered holder of each selected position, then empties the
     * selection; rows with no remembered holder pick up the change on their next bind.
     */
    public void clearSelection() {
        for (int i = 0; i < getSelectedCount(); i++) {
            ViewHolder holder = viewHolders.get(selectedItems.keyAt(i));

            if (holder != null) {
                holder.itemView.setActivated(false);

                if (holder.checkBox != null) {
                    holder.checkBox.setChecked(false);
                }
            }
        }
        selectedItems.clear();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Builds a new list holding the item at each selected position, in ascending position order;
     * an empty selection yields an empty list.
     */
    public List<ExplorerItem> getSelectedItems() {
        List<ExplorerItem> selectedItems = new ArrayList<>();

        for (int i = 0, size = this.selectedItems.size(); i < size; i++) {
            int position = this.selectedItems.keyAt(i);
            ExplorerItem item = items.get(position);
            selectedItems.add(item);
        }
        return selectedItems;
    }

}
