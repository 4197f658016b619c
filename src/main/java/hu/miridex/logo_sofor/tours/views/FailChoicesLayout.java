/*
 * Presents a scrollable list of reasons a delivery at a place failed and passes the chosen one to
 * a listener. init stores the place, its index and the listener, finds the five buttons among this
 * view's children and attaches this view as their click handler through setListener. A click
 * detaches the handler from every button, then either reports a fixed reason text via
 * onFailReasonChosen or, for the other-reason button, calls onOtherFailReasonChosen, which carries
 * no text. init must run after inflation and before any click.
 */
package hu.miridex.logo_sofor.tours.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import hu.miridex.logo_sofor.R;
import hu.miridex.logo_sofor.tours.data.Place;

public class FailChoicesLayout extends ScrollView implements View.OnClickListener {
    TextView cannotFindButton, wrongDataButton, wrongProductButton, outOfTimeButton, otherReasonButton;
    Place place;
    int placeIndex;
    FailChoicesListener listener;

    public interface FailChoicesListener {
        void onFailReasonChosen(Place place, int placeIndex, String reason);
        void onOtherFailReasonChosen(Place place, int placeIndex);
    }

    public FailChoicesLayout(Context context) {
        super(context);
    }

    public FailChoicesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FailChoicesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FailChoicesLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public void init(Place place, int placeIndex, FailChoicesListener listener) {

        this.place = place;
        this.placeIndex = placeIndex;
        this.listener = listener;

        cannotFindButton = findViewById(R.id.notFoundButton);
        wrongDataButton = findViewById(R.id.badAddressButton);
        wrongProductButton = findViewById(R.id.badProductsButton);
        outOfTimeButton = findViewById(R.id.outOfTimeButton);
        otherReasonButton = findViewById(R.id.otherReasonButton);

        setListener(this);
    }

    /**
     * Applies one handler to all five buttons, or null to disable them all; it relies on init
     * having found every button, because the loop calls each entry without a null check.
     */
    private void setListener(OnClickListener listener) {
        TextView[] buttons = {cannotFindButton, wrongDataButton, wrongProductButton, outOfTimeButton, otherReasonButton};

        for (TextView button : buttons) {
            button.setOnClickListener(listener);
        }
    }

    @Override
    public void onClick(View v) {

        //Handle choices
        setListener(null);

        // Each fixed button maps to its own reason string, and the other-reason case calls a
        // separate listener method without any text.
        if (v == cannotFindButton) {
            listener.onFailReasonChosen(place, placeIndex, "Sikertelen kézbesítés: A címzett nem elérhető");
        } else if (v == wrongDataButton) {
            listener.onFailReasonChosen(place, placeIndex, "Sikertelen kézbesítés: Helytelen adatok");
        } else if (v == wrongProductButton) {
            listener.onFailReasonChosen(place,placeIndex, "Sikertelen kézbesítés: Termékprobléma");
        } else if (v == outOfTimeButton) {
            listener.onFailReasonChosen(place, placeIndex, "Sikertelen kézbesítés: idősáván kívüli érkezés");
        } else if (v == otherReasonButton) {
            listener.onOtherFailReasonChosen(place, placeIndex);
        }
    }




}
