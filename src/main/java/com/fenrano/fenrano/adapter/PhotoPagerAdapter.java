/*
 * Turns a list of photo strings into swipeable GalleryPageFragment pages, one per entry. Each page
 * gets a Bundle with its photo, its 1-based page number and the total page count, all as strings
 * and under keys read from string resources.
 */
package com.fenrano.fenrano.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.fenrano.fenrano.R;
import com.fenrano.fenrano.fragment.GalleryPageFragment;

import java.util.List;

public class PhotoPagerAdapter extends FragmentPagerAdapter {

    private List<String> photos;
    private Context context;

    public PhotoPagerAdapter(Context context, FragmentManager fm, List<String> photos) {
        super(fm);
        this.photos = photos;
        this.context = context;
    }

    /**
     * Builds a new fragment with its arguments; for position 0 of 3 photos, the page number is "1"
     * and the total is "3".
     */
    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.point_photo_key), photos.get(position));
        bundle.putString(context.getString(R.string.point_num_page_key), String.valueOf(position + 1));
        bundle.putString(context.getString(R.string.point_all_num_page_key), String.valueOf(photos.size()));

        GalleryPageFragment fragment = new GalleryPageFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getCount() {
        // The page count follows the list size, so it has to match the indices that getItem reads.
        return photos.size();
    }
}
