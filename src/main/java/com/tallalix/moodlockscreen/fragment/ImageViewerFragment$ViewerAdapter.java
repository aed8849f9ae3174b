/*
 * Supplies ViewPager with one full-size picture page per item of its list, loading each image
 * through ImageCache and caching built page views by position. Tapping a page calls the owning
 * fragment's changeMode to toggle the lock screen preview. ViewPager keeps existing pages after a
 * data change unless getItemPosition reports them gone. So notifyDataSetChanged records how many
 * pages are cached, and getItemPosition then answers POSITION_NONE that many times, making those
 * pages rebuild from the new list.
 */
package com.tallalix.moodlockscreen.fragment;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.update.MagazineItem;
import com.tallalix.moodlockscreen.widget.ImageCache;
import com.tallalix.moodlockscreen.widget.ScaledBitmapLoader;

import java.util.HashMap;
import java.util.List;

public class ImageViewerFragment$ViewerAdapter extends PagerAdapter {
    List<MagazineItem> pictures = null;
    private LayoutInflater inflater;
    /**
     * Page views by position. An entry lives from instantiateItem until destroyItem, so the map's
     * size is the number of pages the pager holds.
     */
    private HashMap<Integer, View> viewCache = new HashMap<>();
    private Context context;
    private ImageCache imageLoader;

    final ImageViewerFragment fragment;

    // number of pages still to be recreated after a data change
    private int pendingRefreshCount;

    public ImageViewerFragment$ViewerAdapter(ImageViewerFragment fragment, Context context, List pictures) {

        this.fragment = fragment;
        this.context = context;
        this.pictures = pictures;
        inflater = LayoutInflater.from(this.context);
        imageLoader = ImageCache.getInstance(context);
    }

    public final void updatePictures(List<MagazineItem> pictures) {
        this.pictures = pictures;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropping the cached view means this position is inflated and loaded again when it comes
        // back.
        View view = viewCache.get(position);
        ((ViewPager) container).removeView(view);
        viewCache.remove(Integer.valueOf(position));
    }

    @Override
    public int getCount() {
        int count;
        // A null list means no pages.
        if (pictures == null) {
            count = 0;
        } else {
            count = pictures.size();
        }

        return count;
    }

    @Override
    public int getItemPosition(Object object) {
        // After a data change, one query per page the pager holds returns POSITION_NONE so
        // ViewPager rebuilds those pages. Later queries fall back to the default.
        if (pendingRefreshCount > 0) {
            pendingRefreshCount--;
            return POSITION_NONE;
        }

        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        View itemView;
        // A cached view is reused as it is. Only a new view is inflated and handed to the image
        // loader, with a loading placeholder until the picture is ready.
        if (viewCache.containsKey(position)) {
            itemView = viewCache.get(position);
        } else {
            itemView = inflater.inflate(R.layout.layout_original_picture, null, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageview);
            this.imageLoader.loadImage(imageView, R.drawable.loading_subscribe, new ScaledBitmapLoader(fragment.getActivity(), pictures.get(position).getPath(), pictures.get(position).getPath()));
            viewCache.put(position, itemView);
        }


        ((ViewPager) container).addView(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.changeMode();
            }
        });

        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        boolean same;
        // Pages are the views themselves, since instantiateItem returns the view it added.
        if (view == object) {
            same = true;
        } else {
            same = false;
        }

        return same;
    }

    @Override
    public void notifyDataSetChanged() {
        // Must be set before the super call, which makes the pager query getItemPosition. For
        // example, with three cached pages, the next three queries return POSITION_NONE.
        pendingRefreshCount = viewCache.size();
        super.notifyDataSetChanged();
    }

}
