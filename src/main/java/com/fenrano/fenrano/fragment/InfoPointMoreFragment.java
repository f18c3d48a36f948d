package com.fenrano.fenrano.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrano.fenrano.R;
import com.fenrano.fenrano.model.route.InfoPoint;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The more-info panel of one map point: its "n of N" line, title, address, image, description and
 * text, and the distance to it when the arguments carry one.
 */
public class InfoPointMoreFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_point_more, container, false);
        Bundle args = getArguments();
        InfoPoint point = args.getParcelable(getString(R.string.data_point_key));

        ((TextView) view.findViewById(R.id.tx_info_point_num)).setText(args.getString(getString(R.string.bundle_title_info_point)));
        setText(view, R.id.tx_info_point_distance, args.getString(getString(R.string.distance_to_point_key)));
        if (point != null) {
            setText(view, R.id.tx_info_point_title, point.getTitle());
            setText(view, R.id.tx_info_point_address, point.getAddress());
            setText(view, R.id.tx_info_point_description, point.getDescription());
            setText(view, R.id.tx_info_point_text, point.getText());
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(point.getImage(), (ImageView) view.findViewById(R.id.im_info_point));
            }
        }
        return view;
    }

    /** Shows text in the view with that id, or hides the view when text is empty. */
    private static void setText(View root, int id, String text) {
        TextView view = (TextView) root.findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
