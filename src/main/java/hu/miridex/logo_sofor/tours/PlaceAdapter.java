/*
 * A RecyclerView adapter that shows a tour's places as cards. onTourChanged replaces the adapter's
 * own list with the tour's places and redraws every row. Each card is inflated once, given the
 * shared listener and vertical margins, and then rebound with a place and its position whenever a
 * row is reused.
 */
package hu.miridex.logo_sofor.tours;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import hu.miridex.logo_sofor.R;
import hu.miridex.logo_sofor.tours.data.Place;
import hu.miridex.logo_sofor.tours.data.Tour;
import hu.miridex.logo_sofor.tours.views.PlaceCardView;
import hu.miridex.logo_sofor.util.ConvertHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.ViewHolder> {

    private PlaceCardView.PlaceCardListener listener;

    /**
     * This list is never replaced, only cleared and refilled, so the adapter holds no reference to
     * the tour's array.
     */
    private ArrayList<Place> places;

    private LayoutInflater mInflater;

    /**
     * 4 dp in pixels for this context's display, applied above and below each card.
     */
    private int margin;

    public PlaceAdapter(Context context, PlaceCardView.PlaceCardListener listener) {
        this.listener = listener;
        this.places = new ArrayList<>();
        mInflater = LayoutInflater.from(context);

        margin = (int)ConvertHelper.convertDpToPixel(4, context);
    }

    /**
     * A new params object is made for each card so no two cards share one mutable instance.
     * Adjacent cards end up two margins apart, one from each card.
     */
    private LinearLayout.LayoutParams getParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.topMargin = margin;
        params.bottomMargin = margin;

        return params;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The cast requires
        // the root of place_card to be a PlaceCardView.
        PlaceCardView placeCardView = (PlaceCardView) mInflater.inflate(R.layout.place_card, parent, false);
        placeCardView.init(listener);
        placeCardView.setLayoutParams(getParams());
        return new ViewHolder(placeCardView);
    }

    public void onTourChanged(Tour tour) {
        this.places.clear();
        // tour.places must not be null, because Arrays.asList needs an array.
        this.places.addAll(Arrays.asList(tour.places));
        // A full refresh rebinds every visible row, with no per-item change animations.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position is passed so the card can show the place's order within the tour.
        holder.initPlace(places.get(position), position);
    }

    @Override
    public int getItemCount() {
        return this.places.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        PlaceCardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.cardView = (PlaceCardView) itemView;
        }

        public void initPlace(Place place, int index) {
            cardView.initPlace(place, index);
        }
    }
}
