/*
 * Lists the tours stored as DownloadItem rows in the default Realm, each paired with a map region
 * from the Mapbox OfflineManager. Both lists go to DownloadTourAdapter, with this fragment as the
 * delete and click callback. refresh asks for the regions asynchronously, and show rebuilds items
 * and regions together, so one row position indexes both. The Realm is opened in onCreateView and
 * closed in onDestroyView, where listView is cleared so that a late callback does nothing.
 */
package com.fenrano.fenrano.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrano.fenrano.R;
import com.fenrano.fenrano.activity.ShowTourActivity;
import com.fenrano.fenrano.adapter.DownloadTourAdapter;
import com.fenrano.fenrano.callbacks.ItemActionCallback;
import com.fenrano.fenrano.callbacks.ViewClickCallback;
import com.fenrano.fenrano.model.cache.DownloadItem;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

/**
 * The downloaded tours, each beside its offline map region. Delete removes both; a row opens the
 * tour; back slides the panel out through the activity.
 */
public class DownloadedToursFragment extends Fragment implements ItemActionCallback, ViewClickCallback {

    /**
     * Open only between onCreateView and onDestroyView.
     */
    private Realm realm;
    private RecyclerView listView;
    private TextView emptyView;
    /**
     * items and regions run in parallel: entry n of each belongs to row n, and show replaces both
     * together.
     */
    private List<DownloadItem> items = new ArrayList<>();
    private OfflineRegion[] regions = new OfflineRegion[0];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloaded_tours, container, false);
        ((TextView) view.findViewById(R.id.tx_title_bar)).setText(R.string.downloads);
        view.findViewById(R.id.bt_back_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        emptyView = (TextView) view.findViewById(R.id.tx_downloads_empty);
        listView = (RecyclerView) view.findViewById(R.id.rv_downloaded_tours);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        realm = Realm.getDefaultInstance();
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
        realm.close();
    }

    /** Lists the regions, then shows the stored downloads beside them. */
    private void refresh() {
        // The callback needs a context, so a detached fragment skips the reload.
        if (getActivity() == null) return;
        OfflineManager.getInstance(getActivity()).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                show(offlineRegions);
            }

            @Override
            public void onError(String error) {
                Log.e(DownloadedToursFragment.class.getSimpleName(), "listOfflineRegions: " + error);
                // A failed listing still draws the list, but with no regions, so every download is
                // hidden and the empty text shows.
                show(new OfflineRegion[0]);
            }
        });
    }

    /**
     * Pairs each download with the region whose metadata name is the tour's name or id, else with
     * the next region that no download names. A download left without a region is not listed, as
     * the adapter needs one region per row.
     */
    private void show(OfflineRegion[] offlineRegions) {
        if (listView == null) return;
        // Copied into a plain list, so the pairing loops index a fixed snapshot.
        List<DownloadItem> stored = new ArrayList<>(realm.where(DownloadItem.class).findAll());
        List<OfflineRegion> free = new ArrayList<>(Arrays.asList(offlineRegions));
        OfflineRegion[] paired = new OfflineRegion[stored.size()];
        for (int i = 0; i < stored.size(); i++) {
            for (OfflineRegion region : free) {
                String name = regionName(region);
                // A region matches by name or by the id as text; a region named "42" goes to the
                // tour with id 42. A matched region leaves free, so one region never serves two
                // tours.
                if (name.equals(stored.get(i).getName()) || name.equals(String.valueOf(stored.get(i).getId()))) {
                    paired[i] = region;
                    free.remove(region);
                    break;
                }
            }
        }
        items = new ArrayList<>();
        List<OfflineRegion> kept = new ArrayList<>();
        for (int i = 0; i < stored.size(); i++) {
            // Second pass: if downloads A and B are unmatched and one unmatched region R is left,
            // A takes R and B is dropped.
            if (paired[i] == null && !free.isEmpty()) {
                paired[i] = free.remove(0);
            }
            if (paired[i] != null) {
                items.add(stored.get(i));
                kept.add(paired[i]);
            }
        }
        regions = kept.toArray(new OfflineRegion[kept.size()]);
        listView.setAdapter(new DownloadTourAdapter(regions, items, this, this));
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The FIELD_REGION_NAME that OfflineRegionDownloader writes into the metadata, or "". */
    private static String regionName(OfflineRegion region) {
        try {
            // Null metadata or text that is not a JSON object lands in the catch; a missing key
            // also gives "" from optString.
            return new JSONObject(new String(region.getMetadata(), "UTF-8")).optString("FIELD_REGION_NAME");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onDeleteClick(int position, final long id, int size, View view) {
        // The row is looked up again by id; if it is already gone, only the region is deleted.
        final DownloadItem item = realm.where(DownloadItem.class).equalTo("id", id).findFirst();
        if (item != null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    item.deleteFromRealm();
                }
            });
        }
        // position indexes the regions array that was built in the same show call as the adapter's
        // rows. Both outcomes reload the list, so the row disappears only after the region delete
        // finishes.
        regions[position].delete(new OfflineRegion.OfflineRegionDeleteCallback() {
            @Override
            public void onDelete() {
                refresh();
            }

            @Override
            public void onError(String error) {
                Log.e(DownloadedToursFragment.class.getSimpleName(), "delete: " + error);
                refresh();
            }
        });
    }

    @Override
    public void onViewClick(View view, int position) {
        Intent intent = new Intent(getActivity(), ShowTourActivity.class);
        // The row is mapped back to its tour through items, not a Realm query, because rows
        // without a region were left out.
        intent.putExtra(getString(R.string.global_key_tour_id), items.get(position).getId());
        startActivity(intent);
    }
}
