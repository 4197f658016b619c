/*
 * A RecyclerView adapter that shows a list of tours as cards. onTourListChanged copies the given
 * tours into the adapter's own list and redraws everything. Each card is inflated once with the
 * shared listener and vertical margins, then rebound to the tour at its position when its row is
 * reused.
 */
package hu.miridex.logo_sofor.tours;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import hu.miridex.logo_sofor.R;
import hu.miridex.logo_sofor.tours.data.Tour;
import hu.miridex.logo_sofor.tours.views.TourCardView;
import hu.miridex.logo_sofor.util.ConvertHelper;

import java.util.ArrayList;

public class TourAdapter extends RecyclerView.Adapter<TourAdapter.ViewHolder> {

    private TourCardView.TourCardListener tourCardListener;

    /**
     * Only cleared and refilled, never replaced, so it stays the single source for getItemCount
     * and binding.
     */
    private ArrayList<Tour> tours;

    private LayoutInflater mInflater;

    private int margin;

    public TourAdapter(Context context, TourCardView.TourCardListener tourCardListener) {
        this.tourCardListener = tourCardListener;
        this.tours = new ArrayList<>();
        mInflater = LayoutInflater.from(context);

        // 4 dp in pixels for this context's display, used as the top and bottom margin of each
        // card.
        margin = (int)ConvertHelper.convertDpToPixel(4, context);
    }

    private LinearLayout.LayoutParams getParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.topMargin = margin;
        params.bottomMargin = margin;

        return params;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The RecyclerView attaches the row itself, so attachToRoot is false. The tour_card root
        // must be a TourCardView for the cast.
        TourCardView tourCardView = (TourCardView) mInflater.inflate(R.layout.tour_card, parent, false);
        tourCardView.init(tourCardListener);
        tourCardView.setLayoutParams(getParams());
        return new ViewHolder(tourCardView);
    }

    public void onTourListChanged(ArrayList<Tour> tours) {
        this.tours.clear();
        // The elements are copied, so adding to or removing from the caller's list later does not
        // change the adapter until it is called again.
        this.tours.addAll(tours);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the tour is bound here; no position is passed, unlike the place cards.
        holder.initTour(tours.get(position));
    }

    @Override
    public int getItemCount() {
        return this.tours.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TourCardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.cardView = (TourCardView) itemView;
        }

        public void initTour(Tour tour) {
            cardView.initTour(tour);
        }
    }
}
