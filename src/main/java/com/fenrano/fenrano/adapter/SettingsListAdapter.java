/*
 * Shows a list of SettingsItem rows, each with a title, hint and value, and passes row clicks to
 * every registered listener. Each bind fills the holder, attaches the click handler and starts a
 * fade-in, and recycling a holder clears that animation. setItems only swaps the list reference
 * and makes no notify call.
 */
package com.fenrano.fenrano.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fenrano.fenrano.R;
import com.fenrano.fenrano.model.settings.SettingsItem;

import java.util.ArrayList;
import java.util.List;

public class SettingsListAdapter extends RecyclerView.Adapter<SettingsListAdapter.SettingsViewHolder> {

    /**
     * Starts empty, so the list shows nothing until setItems is called.
     */
    private List<SettingsItem> items = new ArrayList<>();
    /**
     * An ArrayList allows duplicates: a listener added twice is called twice per click.
     */
    private List<ItemClickListener> listeners = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SettingsListAdapter.SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SettingsViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Clears a fade-in that may still be running before the holder is reused for another row.
     */
    @Override
    public void onViewRecycled(SettingsViewHolder holder) {
        resetHolder(holder);
    }

    public void addListener(ItemClickListener listener) {
        listeners.add(listener);
    }

    public void resetHolder(SettingsViewHolder viewHolder) {
        viewHolder.clearItemAnimation();
    }

    public void bindItem(SettingsViewHolder holder, int position) {
        holder.bind(items.get(position));
        holder.startFadeInAnimation();
    }

    public void setItems(List<SettingsItem> items) {
        this.items = items;
    }

    /**
     * Removes only the first match, so a listener added twice stays registered once.
     */
    public void removeListener(ItemClickListener listener) {
        listeners.remove(listener);
    }

    public SettingsListAdapter.SettingsViewHolder newViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.settings_list_item, parent, false);

        return new SettingsViewHolder(view);
    }


    class SettingsViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{
        private View itemView;
        private TextView labelView;
        private TextView hintView;
        private TextView valueView;

        private SettingsItem item;

        SettingsViewHolder(View view) {
            super(view);
            itemView = view;
            labelView = (TextView) itemView.findViewById(R.id.item_label);
            hintView = (TextView) itemView.findViewById(R.id.item_hint);
            valueView = (TextView) itemView.findViewById(R.id.actual_item_value);
        }

        /**
         * Stores the item so that onClick reports the one bound most recently, and sets the row's
         * click handler again on each bind.
         */
        void bind(SettingsItem item) {
            this.item = item;

            itemView.setOnClickListener(this);
            labelView.setText(item.getTitle());
            hintView.setText(item.getHint());
            valueView.setText(item.getValue());
        }

        @Override
        public void onClick(View view) {
            // Listeners are called in the order they were added. Adding or removing listeners from
            // inside onItemClick would make this for-each loop throw
            // ConcurrentModificationException.
            for (ItemClickListener listener : listeners) {
                listener.onItemClick(item);
            }
        }

        /**
         * Uses the platform's fade_in animation and restarts it on every bind, including rebinds
         * of rows that are already visible.
         */
        void startFadeInAnimation() {
            Animation animation = AnimationUtils.loadAnimation(itemView.getContext(), android.R.anim.fade_in);
            itemView.startAnimation(animation);
        }

        void clearItemAnimation() {
            itemView.clearAnimation();
        }
    }


    /**
     * Receives the SettingsItem of the clicked row; register one with addListener.
     */
    public interface ItemClickListener {
        void onItemClick(SettingsItem item);
    }

}
