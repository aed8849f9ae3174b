/*
 * Backs the subscription grid, one cell per SubscribeItem showing its image, name, an updated hint
 * and an on/off switch. The list starts null and is supplied through setItems, so the grid is
 * empty until then. getView builds each cell once with a SubscribeGridHolder, then on every call
 * rebinds the switch listener to the current position, so a toggle reaches onItemChecked with the
 * right index. onItemChecked records the choice on the item and writes it to the subscription
 * provider row that has the item's code.
 */
package com.tallalix.moodlockscreen.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.widget.ImageCache;
import com.tallalix.moodlockscreen.widget.OnItemCheckedListener;
import com.tallalix.moodlockscreen.widget.SwitchButton;
import com.tallalix.moodlockscreen.widget.ThumbnailRequest;

import java.util.List;

public final class SubscribeGridAdapter extends BaseAdapter implements OnItemCheckedListener {

    private List<SubscribeItem> items;

    private Context context;

    private LayoutInflater inflater;
    private ImageCache imageCache;
    private ContentResolver contentResolver;

    private int thumbWidth;
    private int thumbHeight;

    /**
     * The ImageCache is passed in rather than looked up. The width and height size only the
     * thumbnail requests, not the cell.
     */
    public SubscribeGridAdapter(Context context, int width, int height,
                                ImageCache imageCache) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.imageCache = imageCache;

        this.thumbWidth = width;
        this.thumbHeight = height;
    }

    private SubscribeItem getItemAt(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public final void onItemChecked(int position, boolean checked) {
        items.get(position).setSelector(checked);
        ContentValues values = new ContentValues();
        // Stored as 1 for checked and 0 for unchecked; e.g. checking the item with code 7 runs an
        // update with the clause "code = 7" and selector 1.
        values.put("selector", checked ? 1 : 0);
        int code = getItemAt(position).getCode();
        String where = "code = " + code;
        contentResolver.update(MagazineContract.subscribeUri, values, where, null);
    }

    /**
     * Update items.
     */
    public final void setItems(List<SubscribeItem> items) {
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
        return getItemAt(position);
    }


    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View contentView, ViewGroup parent) {
        // Initialize a new view
        if (contentView == null) {
            // The inflater is fetched only when a new cell is made; recycled cells skip this step.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.subcribe_grid_item, null);

            // Make a new holder
            SubscribeGridHolder holder = new SubscribeGridHolder();
            holder.updatedHint = (ImageView) contentView.findViewById(R.id.updated_hint);
            holder.background = (ImageView) contentView.findViewById(R.id.subcribe_grid_background);
            holder.switchButton = (SwitchButton) contentView.findViewById(R.id.switch_btn);
            holder.name = (TextView) contentView.findViewById(R.id.subcribe_grid_name);

            // A tap anywhere on the switch container toggles the switch, through
            // SubscribeSwitchClickListener.
            contentView.findViewById(R.id.switch_button_lay)
                    .setOnClickListener(new SubscribeSwitchClickListener(this, holder.switchButton));


            contentView.setTag(holder);
        }

        SubscribeGridHolder holder = (SubscribeGridHolder) contentView.getTag();
        // Bound on every call, so a recycled cell's switch reports its current position.
        holder.switchButton.setOnItemCheckedListener(this, position);
        SubscribeItem subscribeItem = items.get(position);
        imageCache.loadImage(holder.background, R.drawable.loading_subscribe,
                new ThumbnailRequest(context, items.get(position).getDownloadUrl(), this.thumbWidth, this.thumbHeight, subscribeItem));
        // Items with code 1 get neither a switch nor an updated hint.
        if (subscribeItem.getCode() == 1) {
            // Dont show switch button
            holder.switchButton.setVisibility(View.GONE);
            // Each branch sets the visibility of both views, because a recycled cell may still
            // show them from its previous item.
            holder.updatedHint.setVisibility(View.GONE);
        } else {
            // Show switch button
            holder.switchButton.setVisibility(View.VISIBLE);
            if (subscribeItem.isNewUpdated()) {
                holder.updatedHint.setVisibility(View.VISIBLE);
            } else {
                holder.updatedHint.setVisibility(View.GONE);
            }
            if (items.get(position).isSelector()) {
                // The switch state is inverted relative to the flag: a selected item gets state 0
                // and an unselected one gets state 1.
                holder.switchButton.setState(0);
            } else {
                holder.switchButton.setState(1);
            }
        }

        holder.name.setText(items.get(position).getName());

        return contentView;
    }
}
