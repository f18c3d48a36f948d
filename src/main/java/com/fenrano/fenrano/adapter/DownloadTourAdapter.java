/*
 * Lists downloaded tours from items and pairs each position with the OfflineRegion at the same
 * index in regions. Because of this, regions must be at least as long as items. Each row shows an
 * image, a name shortened to 26 characters, a size label, a delete button and a clickable layout.
 * Delete clicks go to the ItemActionCallback, and layout clicks go to the ViewClickCallback.
 */
package com.fenrano.fenrano.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.fenrano.fenrano.R;
import com.fenrano.fenrano.callbacks.ItemActionCallback;
import com.fenrano.fenrano.callbacks.ViewClickCallback;
import com.fenrano.fenrano.model.cache.DownloadItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DownloadTourAdapter extends RecyclerView.Adapter<DownloadTourAdapter.DownloadViewHolder> {

    /**
     * Indexed by the item position in bindItem, so its order must follow the order of items.
     */
    private OfflineRegion[] regions;
    private List<DownloadItem> items;

    private ItemActionCallback deleteListener;
    private ViewClickCallback downloadListener;

    public DownloadTourAdapter(OfflineRegion[] regions, List<DownloadItem> items, ItemActionCallback deleteListener, ViewClickCallback downloadListener) {
        this.regions = regions;
        this.items = items;
        this.deleteListener = deleteListener;
        this.downloadListener = downloadListener;
    }

    @Override
    public int getItemCount() {
        // The count comes only from items, even when regions is empty.
        return items.size();
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DownloadViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(final DownloadViewHolder holder, final int position) {
        // With no regions at all, binding stops here, and the holder keeps whatever an earlier
        // bind or the inflated layout put in its views.
        if (regions.length == 0) return;
        ImageLoader.getInstance().displayImage(items.get(position).getImage(), holder.imageView);
        // Names over 26 characters keep their first 26 and get "..." added, so a 30-character name
        // shows as 29 characters.
        if (items.get(position).getName().length() > 26) {
            holder.nameView.setText(items.get(position).getName().substring(0, 26) + "...");
        } else {
            holder.nameView.setText(items.get(position).getName());
        }

        // The status arrives asynchronously. On success the size view gets a fixed text and the
        // status values are not read; on error the view is left unchanged.
        regions[position].getStatus(new OfflineRegion.OfflineRegionStatusCallback() {
            @Override
            public void onStatus(OfflineRegionStatus status) {
                holder.sizeView.setText("2 MB");
            }

            @Override
            public void onError(String error) {

            }
        });

        // Both click handlers capture the position from bind time, so they report that index until
        // the row is bound again.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("position",""+position);
                Log.d("position",""+items.size());
                // Sends the bind-time position, the item id at that index and the current list
                // size, all read when the click happens.
                deleteListener.onDeleteClick(position, items.get(position).getId(), items.size(), view);
            }
        });

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadListener.onViewClick(view, position);
            }
        });
    }

    /**
     * The type argument is ignored, and every row uses the same layout.
     */
    public DownloadViewHolder newViewHolder(ViewGroup parent, int type){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.download_tour_item, parent, false);

        return new DownloadViewHolder(view);
    }

    public static class DownloadViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView sizeView;
        ImageView imageView;
        ImageButton deleteButton;
        RelativeLayout layout;

        DownloadViewHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.tx_download_tour_name);
            sizeView = (TextView) view.findViewById(R.id.tx_download_size);
            imageView = (ImageView) view.findViewById(R.id.im_download_tour);
            deleteButton = (ImageButton) view.findViewById(R.id.bt_download_deleted_tour);
            layout = (RelativeLayout) view.findViewById(R.id.rl_download_item);
        }
    }

}
