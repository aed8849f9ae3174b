/*
 * Backs a grid of favorite magazine pictures, one cell per MagazineItem. getView inflates a cell
 * once, keeps its ImageView in a FavoriteThumbHolder stored as the view's tag, and reuses it when
 * the grid recycles the view. When an item has no stored thumbnail path, getView creates a
 * thumbnail at the item's derived path and writes that path into the item's picture-info provider
 * row. It then hands the image load to the shared ImageCache. Replacing the list through setItems
 * triggers a redraw.
 */
package com.tallalix.moodlockscreen.settings;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.update.MagazineItem;
import com.tallalix.moodlockscreen.utils.MagazineUtils;
import com.tallalix.moodlockscreen.widget.ImageCache;
import com.tallalix.moodlockscreen.widget.ScaledBitmapLoader;

import java.util.List;

public final class FavoriteThumbAdapter extends BaseAdapter {
    protected ImageCache imageCache;
    private Context context;
    private LayoutInflater inflater;
    private List<MagazineItem> items;

    private int itemWidth;
    private int itemHeight;

    /**
     * The width and height size each cell; if either is zero or negative, the inflated layout
     * keeps its own size.
     */
    public FavoriteThumbAdapter(Context context, List<MagazineItem> items, int width, int height) {
        this.context = context;
        this.items = items;
        this.itemWidth = width;
        this.itemHeight = height;

        this.inflater = LayoutInflater.from(context);
        imageCache = ImageCache.getInstance(context);
    }

    /**
     * Update items.
     */
    public final void setItems(List<MagazineItem> items) {
        this.items = items;

        // Redraw
        notifyDataSetChanged();
    }

    /**
     * @see BaseAdapter#getCount()
     */
    @Override
    public final int getCount() {
        // A null list counts as zero cells.
        return items == null ? 0 : items.size();
    }

    /**
     * @see BaseAdapter#getItem(int)
     */
    @Override
    public final Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    /**
     * @see BaseAdapter#getItemId(int)
     */
    @Override
    public final long getItemId(int position) {
        // Positions serve as ids, so ids change whenever setItems replaces or reorders the list.
        return position;
    }

    /**
     * @see BaseAdapter#getView(int, View, ViewGroup)
     */
    @Override
    public final View getView(int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            // Inflate the layout
            contentView = inflater.inflate(R.layout.subcribe_viewer_grid_item, null);

            FavoriteThumbHolder holder = new FavoriteThumbHolder(this);
            holder.thumbView = (ImageView) contentView.findViewById(R.id.thumb_view);
            contentView.setTag(holder);

            // Layout params are set only when a cell is first inflated, so a recycled cell keeps
            // the size it got then.
            if (this.itemWidth > 0 && this.itemHeight > 0) {
                contentView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
            }
        }

        MagazineItem item = items.get(position);
        String itemThumb = item.deriveThumbPath();
        // A null thumbnail path marks an item with no thumbnail yet. This branch builds one sized
        // to the cell and saves the derived path in the provider.
        if (item.getThumbPath() == null) {
            MagazineUtils.createThumbnail(item, itemThumb, itemWidth, itemHeight);
            Log.i("janedoe get  thumpath : ", "" + item.getThumbPath());

            ContentValues values = new ContentValues();
            // The where clause is built from the numeric item id, e.g. id 42 gives "_id = 42", so
            // only that picture row's thumb_path changes.
            String selection = "_id = " + item.getItemId();
            values.put("_id", item.getItemId());
            values.put("thumb_path", itemThumb);
            context.getContentResolver().update(MagazineContract.picInfoUri, values, selection,
                    null);
        }

        FavoriteThumbHolder holder = (FavoriteThumbHolder) contentView.getTag();
        // The placeholder drawable and a loader for the item's thumbnail path go to ImageCache,
        // which fills the holder's ImageView; the same path is passed as both loader arguments.
        imageCache.loadImage(holder.thumbView, R.drawable.loading_subscribe,
                new ScaledBitmapLoader(context, items.get(position).getThumbPath(), items
                        .get(position).getThumbPath()));
        return contentView;
    }
}
