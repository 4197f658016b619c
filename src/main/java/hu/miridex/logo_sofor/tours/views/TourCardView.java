/*
 * Card that summarizes one tour and forwards taps on its places and start buttons together with
 * the tour's id. init finds the child views and attaches this card as the click handler. initTour
 * then fills them from a Tour and uses the TourState it derives to pick the title colour and
 * suffix, whether the ready-place count is appended, and the start button's label and visibility.
 * Optional lines are explicitly shown or hidden so that a card can be rebound to another tour.
 */
package hu.miridex.logo_sofor.tours.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import hu.miridex.logo_sofor.R;
import hu.miridex.logo_sofor.tours.data.Tour;
import hu.miridex.logo_sofor.tours.data.TourState;
import hu.miridex.logo_sofor.util.TimestampToString;

public class TourCardView extends CardView implements View.OnClickListener {

    TextView tourTitle, placesTv, stateTv, startTimeTv, endTimeTv, startButton, extraLongTourTv, commentTv;
    ImageView placesButton;

    TextView vehicleName;
    TourCardListener listener;
    /**
     * Saved by initTour and sent with every click, so taps before initTour pass null.
     */
    String tourId;

    public interface TourCardListener {
        void onPlacesButtonClick(View anchor, String tourId);
        void onStartButtonClick(String tourId);
    }

    public TourCardView(Context context) {
        super(context);
    }

    public TourCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TourCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(TourCardListener listener) {
        //Initializing a tour card object of views
        this.listener = listener;

        tourTitle = findViewById(R.id.tourTitle);
        vehicleName = findViewById(R.id.tourVehicle);
        placesTv = findViewById(R.id.tourPlacesCount);
        stateTv = findViewById(R.id.tourState);
        startTimeTv = findViewById(R.id.tourStartTime);
        endTimeTv = findViewById(R.id.tourEndTime);
        commentTv = findViewById(R.id.tourComment);
        placesButton = findViewById(R.id.tourPlacesButton);
        startButton = findViewById(R.id.tourStartButton);
        extraLongTourTv = findViewById(R.id.tourExtraLong);

        //add listeners
        placesButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    public void initTour(Tour tour) {

        tourId = tour.id;

        // The state is read once and reused for the title, the place statistics and the start
        // button below.
        TourState state = tour.getTourState();

        //Tour title and initializing title color
        tourTitle.setTextColor(getResources().getColor(state.getTitleColorRes()));
        // The title joins name, date and the state-specific suffix with single spaces.
        tourTitle.setText(tour.name + " " + tour.date + " " + state.getTitleAftertext());

        //Extra long tour if true
        extraLongTourTv.setVisibility(tour.extraLongTour ? View.VISIBLE : View.GONE);

        vehicleName.setText("Jármű: " + tour.vehicleId);

        //Tour places and places stats
        String placeText = tour.getPlacesCount() + " lerakó";

        //if the tour is started add the statistics
        if (state == TourState.STARTED) {
            // Only a started tour shows progress; for example, 12 places with 5 ready reads "12
            // lerakó, 5 státuszolva".
            placeText = placeText + ", " + tour.getReadyPlacesCount() + " státuszolva";
        }

        placesTv.setText(placeText);

        //Tour state
        stateTv.setText("Állapot: " + tour.state);

        //Tour comment if there's any
        if (tour.comment.equals("")) {
            commentTv.setVisibility(View.GONE);
        } else {
            commentTv.setText("Megjegyzés: " + tour.comment);
            commentTv.setVisibility(View.VISIBLE);
        }

        //Tour start time and end time
        if (tour.startTime == 0) {
            // A zero start time hides the line instead of formatting zero as a time, and the end
            // time below follows the same rule.
            startTimeTv.setVisibility(View.GONE);
        } else {
            startTimeTv.setText("Indulás: " + TimestampToString.getShownString(tour.startTime));
            startTimeTv.setVisibility(View.VISIBLE);
        }

        if (tour.endTime == 0) {
            endTimeTv.setVisibility(View.GONE);
        } else {
            endTimeTv.setText("Érkezés: " + TimestampToString.getShownString(tour.endTime));
            endTimeTv.setVisibility(View.VISIBLE);
        }

        //Start button text and visibility depending on the tour state
        switch (state) {
            // The switch has no default branch, so a state outside these cases keeps the button's
            // label and visibility from the previous binding.
            case NOT_STARTED:
                startButton.setText("INDULÁS");
                startButton.setVisibility(View.VISIBLE);
                break;
            case STARTED:
                startButton.setText("BELÉPÉS");
                startButton.setVisibility(View.VISIBLE);
                break;
            case CLOSED:
                startButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == placesButton) {
            // The tapped places button itself is passed as the anchor view along with the stored
            // id.
            listener.onPlacesButtonClick(v, tourId);
        } else if (v == startButton) {
            listener.onStartButtonClick(tourId);
        }
    }
}
