/*
 * Card that shows one place of a tour and forwards its button taps. init must be called once after
 * inflation to find the child views and attach this card as click handler for the map, arrive and
 * dismiss buttons. initPlace may then be called repeatedly to bind a place and its zero-based
 * index, and it resets every visibility and colour that an earlier binding changed. Arrive and
 * dismiss taps pass the currently bound place and index to the listener, while a map tap opens an
 * external viewer for the shown address.
 */
package hu.miridex.logo_sofor.tours.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import hu.miridex.logo_sofor.R;
import hu.miridex.logo_sofor.tours.data.Place;

public class PlaceCardView extends CardView implements View.OnClickListener{

    PlaceCardListener listener;
    TextView placeName, placeIndex, placeAddress, placeContact, placeTime, placeComment, placeState, arriveButton, dismissButton, mapButton;
    Place currentPlace;
    /**
     * Stays -1 until initPlace binds a place, so a tap before that hands the listener a null place
     * and index -1.
     */
    int currentIndex = -1;

    public PlaceCardView(Context context) {
        super(context);
    }

    public PlaceCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaceCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(PlaceCardListener listener) {
        this.listener = listener;
        placeName = findViewById(R.id.placeTitle);
        placeIndex = findViewById(R.id.placeIndex);
        placeAddress = findViewById(R.id.placeAddress);
        placeContact = findViewById(R.id.placeContact);
        placeTime = findViewById(R.id.placeTime);
        placeComment = findViewById(R.id.placeComment);
        placeState = findViewById(R.id.placeState);
        arriveButton = findViewById(R.id.placeArriveButton);
        dismissButton = findViewById(R.id.placeDismissButton);
        mapButton = findViewById(R.id.mapButton);

        mapButton.setOnClickListener(this);
        arriveButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
    }

    public void initPlace(Place place, int index) {
        currentIndex = index;
        currentPlace = place;

        // The addition runs before the string concatenation, so index 0 is shown as "1.".
        placeIndex.setText(index + 1 + ".");
        placeName.setText(place.name);
        placeAddress.setText(place.address);
        placeContact.setText(place.getContactString());
        placeTime.setText(place.getTimeString());

        //handle states depending on the places state
        placeState.setText(place.getStateText());

        // A non-zero visitTime marks the place as already handled, so the actions and details are
        // hidden and only the index, name, address and state stay visible.
        if (place.visitTime != 0) {
            arriveButton.setVisibility(View.GONE);
            dismissButton.setVisibility(View.GONE);
            mapButton.setVisibility(View.GONE);
            placeContact.setVisibility(View.GONE);
            placeTime.setVisibility(View.GONE);
            placeComment.setVisibility(View.GONE);

            //state not empty, handle color changes
            int background, text;
            // The dismissed constant is checked first; after that the colours depend on an exact
            // match with the success state text, and every other state gets the failed colours.
            if (place.visitTime == Place.PLACE_DISMISSED) {
                //visit time is -1
                background = R.color.lightGray;
                text = R.color.textColor;
            } else if (place.state.equals("Sikeresen teljesítve")) {
                //place is successful
                background = R.color.ltblue2;
                text = R.color.colorPrimaryDark;
            } else {
                //place is failed
                background = R.color.lightRed;
                text = R.color.maroon;
            }
            placeState.setTextColor(getResources().getColor(text));
            setCardBackgroundColor(getResources().getColor(background));

        } else {
            //set gone buttons visible again
            arriveButton.setVisibility(View.VISIBLE);
            dismissButton.setVisibility(View.VISIBLE);
            mapButton.setVisibility(View.VISIBLE);
            placeContact.setVisibility(View.VISIBLE);
            placeTime.setVisibility(View.VISIBLE);

            // Background and state colour are reset because a card previously bound to a handled
            // place would otherwise keep the colours set above.
            setCardBackgroundColor(Color.WHITE);
            placeState.setTextColor(getResources().getColor(R.color.textColor));

            // The comment line is shown only for non-empty comment text, and an empty comment
            // hides it again.
            if (!place.comment.equals("")) {
                placeComment.setText("Megjegyzés: " + place.comment);
                placeComment.setVisibility(View.VISIBLE);
            } else
                placeComment.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == mapButton) {
            showPlaceInMaps();
        } else if (v == arriveButton) {
            listener.onArrived(currentPlace, currentIndex);
        } else if (v == dismissButton) {
            listener.onDismiss(currentPlace, currentIndex);
        }
    }

    private void showPlaceInMaps() {
        // The address comes from the displayed text and is URL-encoded into the query parameter,
        // so spaces and accented letters survive in the URI.
        String uri = "http://maps.google.co.in/maps?q=" + Uri.encode(placeAddress.getText().toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // The activity starts only when some installed app can handle the view intent; otherwise
        // the tap does nothing.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(intent);
        }
    }

    public interface PlaceCardListener{
        void onArrived(Place place, int index);
        void onDismiss(Place place, int index);
    }
}
