/*
 * Shows two tappable choices for an arrival at a place and reports which one was tapped. After the
 * layout is inflated, init must be called with the listener, place and index; it finds both button
 * views among this layout's children and registers this view as their click handler. onClick
 * removes both handlers before calling the listener, so each init allows a single choice, and the
 * listener receives the place and index that init stored.
 */
package hu.miridex.logo_sofor.tours.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.miridex.logo_sofor.R;
import hu.miridex.logo_sofor.tours.data.Place;

public class ArrivalChoicesLayout extends LinearLayout implements View.OnClickListener {
    TextView successButton, failButton;
    Place place;
    ArrivalChoicesListener listener;
    int placeIndex;

    public interface ArrivalChoicesListener {
        void onArrivedSuccessful(Place place, int placeIndex);
        void onArrivedFail(Place place, int placeIndex);
    }

    public ArrivalChoicesLayout(Context context) {
        super(context);
    }

    public ArrivalChoicesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrivalChoicesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ArrivalChoicesLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init (ArrivalChoicesListener listener, Place place, int placeIndex) {

        this.listener = listener;
        this.place = place;
        this.placeIndex = placeIndex;

        successButton = findViewById(R.id.successButton);
        failButton = findViewById(R.id.failButton);

        successButton.setOnClickListener(this);
        failButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Both handlers are cleared first so that a second tap, even on the other button, cannot
        // report a second outcome; only a new init call re-enables them.
        successButton.setOnClickListener(null);
        failButton.setOnClickListener(null);

        if (v == successButton) {
            listener.onArrivedSuccessful(place, placeIndex);
        } else if (v == failButton) {
            listener.onArrivedFail(place, placeIndex);
        }
    }
}
