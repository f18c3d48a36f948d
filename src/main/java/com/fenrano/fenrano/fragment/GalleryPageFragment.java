/*
 * Fills one gallery page from its arguments: the photo url goes to Universal Image Loader, and the
 * two page strings are joined around a localized word to form the caption.
 */
package com.fenrano.fenrano.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrano.fenrano.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page of a tour's photo gallery: the photo whose url the arguments carry and its page
 * number as "n of N".
 */
public class GalleryPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_page, container, false);
        ImageView photoView = (ImageView) view.findViewById(R.id.im_gallery_photo);
        TextView pageText = (TextView) view.findViewById(R.id.tx_gallery_page);

        Bundle args = getArguments();
        String photo = args.getString(getString(R.string.point_photo_key));
        // Pages "3" and "7" give "3", the info_point_of_num text and "7", separated by spaces; a
        // missing value prints as null.
        pageText.setText(args.getString(getString(R.string.point_num_page_key)) + " "
                + getString(R.string.info_point_of_num) + " "
                + args.getString(getString(R.string.point_all_num_page_key)));
        // If the loader was never initialised, the photo view just stays empty.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(photo, photoView);
        }
        return view;
    }
}
