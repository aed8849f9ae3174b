/*
 * Backs a sticky-header grid of magazine pictures, grouped by whether each has been removed.
 * getView builds each cell once with a ThumbHolder, creates and records a thumbnail for items that
 * lack one, and loads it through the shared ImageCache. getHeaderId gives removed items header 1
 * and the rest header 0, and getHeaderView shows the removed-pictures label only for removed
 * items. ItemOrderComparator places removed items last, which keeps the header-1 items together at
 * the end.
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
import android.widget.TextView;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.update.MagazineItem;
import com.tallalix.moodlockscreen.utils.MagazineUtils;
import com.tallalix.moodlockscreen.widget.ImageCache;
import com.tallalix.moodlockscreen.widget.ThumbnailRequest;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

public final class ThumbAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private List<MagazineItem> items;

    private LayoutInflater inflater;
    private ImageCache imageCache;
    private Context context;

    private int thumbWidth;
    private int thumbHeight;

    public ThumbAdapter(Context context, List<MagazineItem> items, int width, int height) {
        this.context = context;
        this.items = items;
        this.thumbWidth = width;
        this.thumbHeight = height;

        inflater = LayoutInflater.from(context);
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

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Positions double as item ids, so ids shift whenever setItems changes the list.
        return position;
    }

    @Override
    public final View getView(int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            ThumbHolder holder = new ThumbHolder(this);
            // Inflate the layout
            contentView = inflater.inflate(R.layout.subcribe_viewer_grid_item, parent, false);

            holder.thumbView = (ImageView) contentView.findViewById(R.id.thumb_view);

            contentView.setTag(holder);

            // The fixed cell size is applied only at inflation, so a recycled cell keeps it.
            if (thumbWidth > 0 && thumbHeight > 0) {
                contentView.setLayoutParams(new AbsListView.LayoutParams(thumbWidth, thumbHeight));
            }
        }

        ThumbHolder holder = (ThumbHolder) contentView.getTag();

        MagazineItem item = items.get(position);
        String itemThumb = item.deriveThumbPath();
        // A null path means no thumbnail exists yet, so one is built at the derived path. That
        // path is then written to the item's picture-info row selected by id, e.g. "_id = 42".
        if (item.getThumbPath() == null) {
            MagazineUtils.createThumbnail(item, itemThumb, thumbWidth, thumbHeight);
            Log.i("janedoe get  thumpath : ", "" + item.getThumbPath());

            ContentValues values = new ContentValues();
            String selection = "_id = " + item.getItemId();
            values.put("_id", item.getItemId());
            values.put("thumb_path", itemThumb);
            context.getContentResolver().update(MagazineContract.picInfoUri, values, selection,
                    null);
        }

        // Loads from the derived path rather than from getThumbPath(), with a request sized to the
        // thumbnail dimensions.
        imageCache.loadImage(holder.thumbView, R.drawable.loading_subscribe,
                new ThumbnailRequest(context, itemThumb, thumbWidth, thumbHeight, item));

        return contentView;
    }

    @Override
    public final View getHeaderView(int position, View contentView, ViewGroup parent) {
        HeaderHolder headerHolder = null;

        if (contentView == null) {
            headerHolder = new HeaderHolder(this);

            contentView = inflater.inflate(R.layout.grid_header, parent, false);
            headerHolder.headerText = (TextView) contentView.findViewById(R.id.header);

            contentView.setTag(headerHolder);

        } else {
            headerHolder = (HeaderHolder) contentView.getTag();
        }

        MagazineItem item = items.get(position);
        // The label is hidden for items that are not removed, so the header-0 section shows no
        // text.
        if (item.isRemoved()) {
            headerHolder.headerText.setVisibility(View.VISIBLE);
            headerHolder.headerText.setText(R.string.pic_has_removed);
        } else {
            headerHolder.headerText.setVisibility(View.GONE);
        }


        return contentView;
    }

    @Override
    public final long getHeaderId(int position) {
        // removed items go under header 1, all others under header 0
        return items.get(position).isRemoved() ? 1 : 0;
    }
}
