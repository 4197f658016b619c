/*
 * Builds a read-only list of every place of a tour inside a popup and reports when its back button
 * is tapped. init converts a 4 dp margin to pixels and sets the title from the tour name. For each
 * place it then inflates a row, fills it from the place and appends it to a LinearLayout, with a
 * thin divider between consecutive rows. The back button removes its own click handler before
 * notifying the optional listener.
 */
package hu.miridex.logo_sofor.tours.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import hu.miridex.logo_sofor.R;
import hu.miridex.logo_sofor.tours.data.Place;
import hu.miridex.logo_sofor.tours.data.Tour;
import hu.miridex.logo_sofor.util.ConvertHelper;

public class PlacesPopup extends ConstraintLayout implements OnClickListener {

    int margin;
    int dividerHeight;
    PlacesPopupListener listener;

    public interface PlacesPopupListener {
        void onPopupBackButtonPressed();
    }

    public PlacesPopup(Context context) {
        super(context);
    }

    public PlacesPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlacesPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init( Tour tour, PlacesPopupListener listener) {
        this.listener = listener;

        // The divider is a quarter of the margin after integer division: if the helper yields 11
        // px for 4 dp, the divider is 11 / 4 = 2 px, and a margin under 4 px gives a zero-height
        // divider.
        margin = (int) ConvertHelper.convertDpToPixel(4, getContext());
        dividerHeight = margin / 4;

        //Add listener to button that closes popup
        TextView backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);


        //set popups title
        TextView popupTitle = findViewById(R.id.placesWindowTitle);
        popupTitle.setText(tour.name.toUpperCase() + " LERAKÓK");

        LinearLayout scrollViewLayout = findViewById(R.id.placesWindowLinLayout);

        //add all places to popup scrollview
        for (int i = 0; i < tour.places.length; i++) {

            scrollViewLayout.addView(getPlaceLayout(tour.places[i], i));

            //add divider between two places
            if (i < tour.places.length - 1) {
                // Dividers go only between rows: with 3 places the rows get indices 0, 1 and 2,
                // dividers follow rows 0 and 1, and the layout gains 5 children.
                scrollViewLayout.addView(getDivider(), getDividerParams());
            }

        }
    }

    private View getDivider() {
        View divider = new TextView(getContext());
        divider.setBackgroundColor(getResources().getColor(R.color.lightGray));
        return divider;
    }

    private LinearLayout.LayoutParams getDividerParams() {

        // The divider spans the full width at dividerHeight, with one margin above and below it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight);
        params.setMargins(0,margin,0,margin);

        return params;

    }

    private View getPlaceLayout(Place place, int index) {

        // Because the row is inflated with a null parent, its root layout params from XML are not
        // applied, and addView later gives it the LinearLayout's default params.
        View placeView = LayoutInflater.from(getContext()).inflate(R.layout.place_popup_view, null);

        TextView placeName = placeView.findViewById(R.id.placeTitle);
        TextView placeIndex = placeView.findViewById(R.id.placeIndex);
        TextView placeAddress = placeView.findViewById(R.id.placeAddress);
        TextView placeContact = placeView.findViewById(R.id.placeContact);
        TextView placeTime = placeView.findViewById(R.id.placeTime);
        TextView placeComment = placeView.findViewById(R.id.placeComment);
        TextView placeState = placeView.findViewById(R.id.placeState);

        placeIndex.setText(index + 1 + ".");
        placeName.setText(place.name);
        placeAddress.setText(place.address);
        placeContact.setText(place.getContactString());
        placeTime.setText(place.getTimeString());

        if (place.comment.equals("")) {
            placeComment.setVisibility(View.GONE);
        } else {
            placeComment.setText("Megjegyzés: " + place.comment);
            placeComment.setVisibility(View.VISIBLE);
        }

        placeState.setText(place.getStateText());

        return placeView;
    }

    @Override
    public void onClick(View v) {
        //button clicked to close popup -> close popup
        v.setOnClickListener(null);
        if (listener != null)
            listener.onPopupBackButtonPressed();

    }
}
