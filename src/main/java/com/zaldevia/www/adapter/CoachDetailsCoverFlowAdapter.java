/*
 * Supplies cover-flow items that each show one image loaded by URL. Item sizes are given in dp and
 * converted to pixels from the screen density. A fixed placeholder colour is shown while loading,
 * for an empty URL and on failure, and images are cached in memory and on disk. Subclasses choose
 * another size through the protected constructor.
 */
package com.zaldevia.www.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Coach album in the cover flow: one square photo per URL.
 */
public class CoachDetailsCoverFlowAdapter extends FancyCoverFlowAdapter {

    private static final int PLACEHOLDER_COLOR = 0xFFE5E5E5;
    private final Context context;
    private final int widthDp, heightDp;
    private List<String> mDataList = new ArrayList<String>();
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(new ColorDrawable(PLACEHOLDER_COLOR))
            .showImageForEmptyUri(new ColorDrawable(PLACEHOLDER_COLOR))
            .showImageOnFail(new ColorDrawable(PLACEHOLDER_COLOR))
            .cacheInMemory(true).cacheOnDisk(true).build();

    public CoachDetailsCoverFlowAdapter(Context context) {
        this(context, 110, 110);
    }

    protected CoachDetailsCoverFlowAdapter(Context context, int widthDp, int heightDp) {
        this.context = context;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public List<String> getmDataList() {
        return mDataList;
    }

    public void setmDataList(List<String> mDataList) {
        // The list is stored by reference, so later changes to the passed list show up in getCount
        // and getItem.
        this.mDataList = mDataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public String getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) {
        ImageView imageView;
        // A recycled ImageView is reused as it is and keeps the size it was given when first
        // created. Any other view is replaced with a new ImageView.
        if (reusableView instanceof ImageView) {
            imageView = (ImageView) reusableView;
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Example: at a density of 2.0 the default 110 dp becomes 220 by 220 pixels. The int
            // cast drops any fraction.
            imageView.setLayoutParams(new Gallery.LayoutParams((int) (widthDp * density), (int) (heightDp * density)));
        }
        ImageLoader.getInstance().displayImage(getItem(position), imageView, options);
        return imageView;
    }
}
