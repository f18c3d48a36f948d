/*
 * Fills a RecyclerView from one of two sources: a ToursResponse of cities or a RouteList of tours,
 * depending on which constructor was called. Every method checks the cities field first and then
 * the tours field, and this choice decides the item count, the layout and the binding. City rows
 * show a name, route and point counts, and a route word that depends on the count. Tour rows show
 * a price or purchase label, a badge, distance, distance to the user, duration and points. Entries
 * with no image or no name are collapsed rather than dropped, so positions keep matching the
 * source list.
 */
package com.fenrano.fenrano.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrano.fenrano.R;
import com.fenrano.fenrano.callbacks.ViewClickCallback;
import com.fenrano.fenrano.models.tours.ToursResponse;
import com.fenrano.fenrano.model.route.RouteList;
import com.fenrano.fenrano.mapping.FormatUtils;
import com.fenrano.fenrano.mapping.ProgressDialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CityTourAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set only by the first constructor; when non-null it takes priority over tours in every
     * method.
     */
    private ToursResponse cities;
    /**
     * The shared loader singleton; images are shown only once it reports isInited, otherwise the
     * image view keeps its layout default.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ViewClickCallback listener;
    private Context context;
    /**
     * Set only by the second constructor, so at most one of cities and tours is non-null.
     */
    private RouteList tours;

    public CityTourAdapter(Context context, ToursResponse cities, ViewClickCallback listener) {
        this.cities = cities;
        this.listener = listener;
        this.context = context;
    }

    public CityTourAdapter(Context context, RouteList tours, ViewClickCallback listener) {
        this.tours = tours;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Uses a raw List because the two sources hold different element types; returns 0 when neither
     * source was given.
     */
    @Override
    public int getItemCount() {
        List list;
        if (cities != null) {
            list = cities.getData();
        } else if (tours != null) {
            list = tours.getItems();
        } else {
            return 0;
        }
        return list.size();
    }

    /**
     * Returns the position itself, so each position gets its own view type and the RecyclerView
     * pool only reuses a holder for that same position. A row collapsed to zero size therefore
     * never lends its layout params to a different row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * viewType is ignored; the layout depends only on whether cities is set. With neither source
     * set, the tour layout would be used, but getItemCount returns 0 in that case.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (cities != null) {
            view = inflater.inflate(R.layout.city_item, parent, false);
            return new CityViewHolder(view, listener);
        } else {
            view = inflater.inflate(R.layout.tour_item, parent, false);
            return new TourViewHolder(view, listener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (cities != null) {
            CityViewHolder viewHolder = (CityViewHolder) holder;

            // A row is shown only if it has a non-null image and a non-null, non-empty name; the
            // else branch collapses it.
            if (cities.getData().get(position).getImage() != null &&
                    cities.getData().get(position).getName() != null &&
                    !cities.getData().get(position).getName().equals("")) {

                viewHolder.nameView.setText(cities.getData().get(position).getName());
                // The route word depends on the count. Exactly 1 uses text_city_route, anything
                // below 5 (including 0, and 3 in the case of 3 routes) uses text_city_routes_ru,
                // and 5 or more uses text_city_routes.
                if (cities.getData().get(position).getRouteCount() == 1) {
                    viewHolder.routeView.setText(context.getString(R.string.text_city_route));
                } else if (cities.getData().get(position).getRouteCount() < 5) {
                    viewHolder.routeView.setText(context.getString(R.string.text_city_routes_ru));
                } else {
                    viewHolder.routeView.setText(context.getString(R.string.text_city_routes));
                }

                viewHolder.routesView.setText(String.valueOf(cities.getData().get(position).getRouteCount()));
                viewHolder.pointsView.setText(String.valueOf(cities.getData().get(position).getPointCount()));
                if (imageLoader.isInited()) {
                    imageLoader.displayImage(cities.getData().get(position).getImage(), viewHolder.imageView);
                }
            } else {
                // Collapse entries without an image or a name
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(0, 0);
                // Zero-by-zero params together with GONE make the row take no space while it still
                // counts in getItemCount.
                viewHolder.itemView.setLayoutParams(lp);
                viewHolder.itemView.setVisibility(View.GONE);

            }

        } else if (tours != null) {
            TourViewHolder viewHolder = (TourViewHolder) holder;

            if (tours.getItems().get(position).getImage() != null &&
                    tours.getItems().get(position).getName() != null &&
                    !tours.getItems().get(position).getName().equals("")) {

                viewHolder.nameView.setText(tours.getItems().get(position).getName());
                if (imageLoader.isInited()) {
                    imageLoader.displayImage(tours.getItems().get(position).getImage(), viewHolder.imageView);
                }

                // The price is compared as a string, so only the exact text "0" hides the cost
                // view. A non-zero price shows the purchased label if the tour was bought, or
                // otherwise the price and currency joined by a space.
                if (!tours.getItems().get(position).getPrice().equals("0")) {
                    viewHolder.costView.setVisibility(View.VISIBLE);
                    if (tours.getItems().get(position).isPurchased()) {
                        viewHolder.costView.setText(context.getString(R.string.purchased_tour));
                    } else {
                        viewHolder.costView.setText(tours.getItems().get(position).getPrice() + " " + tours.getItems().get(position).getPriceCurrency());
                    }
                } else {
                    viewHolder.costView.setVisibility(View.GONE);
                }

                // The badge is shown only when it is non-null and non-empty; the view is hidden
                // again otherwise, in case a reused holder had shown one.
                if (tours.getItems().get(position).getBadge() != null &&
                        !tours.getItems().get(position).getBadge().equals("")) {
                    viewHolder.badgeView.setVisibility(View.VISIBLE);
                    viewHolder.badgeView.setText(tours.getItems().get(position).getBadge());
                } else {
                    viewHolder.badgeView.setVisibility(View.GONE);
                }

                // The tour distance is formatted into a value at index 0 and a unit at index 1,
                // and these go into two separate views.
                String[] distance = FormatUtils.formatDistance(Double.valueOf(tours.getItems().get(position).getDistance()), context);
                viewHolder.distanceValueView.setText(distance[0]);
                viewHolder.typeUnitView.setText(distance[1]);

                // The distance from the user uses the same formatter, but the value and unit are
                // joined with a space in one view.
                String[] distanceTo = FormatUtils.formatDistance(tours.getItems().get(position).getUserDistance(), context);
                viewHolder.distanceToView.setText(distanceTo[0] + " " + distanceTo[1]);

                // The duration goes through Integer.valueOf and is then split into a number view
                // and a unit view.
                String[] time = FormatUtils.formatDuration(Integer.valueOf(tours.getItems().get(position).getDuration()), context);
                viewHolder.timeView.setText(time[0]);
                viewHolder.typeTimeView.setText(time[1]);

                viewHolder.pointsView.setText(tours.getItems().get(position).getTotalPoints());
            } else {
                // Collapse entries without an image or a name
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(0, 0);
                viewHolder.itemView.setLayoutParams(lp);
                viewHolder.itemView.setVisibility(View.GONE);
            }
        } else return;
        // This is reached only after a city or tour row has been handled, so binding position 0
        // (even as a collapsed row) closes the shared progress dialog.
        if (position == 0)
            ProgressDialogHelper.dismissProgress();
    }

    /**
     * Looks up its views once, at creation. The whole row acts as the click target, and clicks go
     * to the callback the adapter received.
     */
    public class CityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView nameView;
        TextView routesView;
        TextView pointsView;
        TextView routeView;
        ViewClickCallback listener;

        public CityViewHolder(View itemView, ViewClickCallback listener) {
            super(itemView);

            routesView = (TextView) itemView.findViewById(R.id.tx_number_routes);
            nameView = (TextView) itemView.findViewById(R.id.tx_city_name);
            pointsView = (TextView) itemView.findViewById(R.id.tx_number_points);
            imageView = (ImageView) itemView.findViewById(R.id.im_city);
            routeView = (TextView) itemView.findViewById(R.id.tx_route);

            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns the row's current position, which can differ from the
            // bind position after changes, or be RecyclerView.NO_POSITION.
            listener.onViewClick(view, getAdapterPosition());
        }
    }

    /**
     * Holds the tour row's ten views, which are looked up once. The whole row forwards clicks to
     * the shared callback with its current adapter position.
     */
    public class TourViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView nameView;
        TextView costView;
        TextView badgeView;
        TextView timeView;
        TextView typeTimeView;
        TextView distanceValueView;
        TextView typeUnitView;
        TextView distanceToView;
        TextView pointsView;
        ViewClickCallback listener;

        public TourViewHolder(View itemView, ViewClickCallback listener) {
            super(itemView);

            costView = (TextView) itemView.findViewById(R.id.tx_tour_cost);
            badgeView = (TextView) itemView.findViewById(R.id.tx_badge);
            timeView = (TextView) itemView.findViewById(R.id.tx_tour_time);
            distanceValueView = (TextView) itemView.findViewById(R.id.tx_tour_value_distance);
            distanceToView = (TextView) itemView.findViewById(R.id.tx_tour_distance_to);
            nameView = (TextView) itemView.findViewById(R.id.tx_tour_name);
            imageView = (ImageView) itemView.findViewById(R.id.im_tour);
            pointsView = (TextView) itemView.findViewById(R.id.tx_tour_value_points);
            typeTimeView = (TextView) itemView.findViewById(R.id.tx_tour_type_time);
            typeUnitView = (TextView) itemView.findViewById(R.id.tx_tour_type_unit);

            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            listener.onViewClick(view, getAdapterPosition());
        }
    }
}
