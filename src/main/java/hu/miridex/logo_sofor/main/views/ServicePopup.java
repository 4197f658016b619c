/*
 * A form view for submitting a service description for a chosen vehicle. init looks up the views,
 * fills the spinner from the vehicle id array and makes this view the click handler for both
 * buttons. Back removes those handlers and reports cancellation. Send either reports missing input
 * through notifyService or passes the vehicle id and description to the listener. init must be
 * called before any click.
 */
package hu.miridex.logo_sofor.main.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import hu.miridex.logo_sofor.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ServicePopup extends LinearLayout implements View.OnClickListener {
    ServicePopupListener listener;

    String[] vehicleList;

    Spinner vehicleSpinner;
    EditText serviceEditText;
    TextView backButton;
    TextView sendButton;

    public ServicePopup(Context context) {
        super(context);
    }

    public ServicePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ServicePopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ServicePopup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(String[] vehicleList, ServicePopupListener listener) {
        this.listener = listener;
        this.vehicleList = vehicleList;

        backButton = findViewById(R.id.serviceBackButton);
        sendButton = findViewById(R.id.sendServiceEntryButton);
        serviceEditText = findViewById(R.id.serviceDescEditText);


        setListener(this);

        // The adapter keeps the array's order, so the selected spinner position indexes
        // vehicleList directly in onClick.
        ArrayList<String> vehicleArrayList = new ArrayList<>(Arrays.asList(vehicleList));
        vehicleSpinner = findViewById(R.id.vehicleSpinner);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, vehicleArrayList);
        vehicleSpinner.setAdapter(dataAdapter);
    }

    private void setListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
        sendButton.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        if( v == backButton) {
            // Removing the handlers first makes both buttons inert until init is called again.
            setListener(null);
            listener.onServiceCancel();
        } else if(v == sendButton) {
            String desc = serviceEditText.getText().toString();
            // The trim makes a description of only spaces count as empty, but the untrimmed text
            // is what gets sent.
            if(desc.trim().equals("") || vehicleSpinner.getSelectedItemPosition() == -1)
                listener.notifyService();
            else {
                String vehicleId = vehicleList[vehicleSpinner.getSelectedItemPosition()];
                listener.sendService(vehicleId, desc);
            }
        }

    }

    /**
     * notifyService carries no message, so the implementer chooses what to show when input is
     * missing.
     */
    public interface ServicePopupListener {
        void notifyService();
        void sendService(String vehicleId, String desc);
        void onServiceCancel();
    }
}
