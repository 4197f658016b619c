/*
 * A form view for logging a refuelling. init finds the buttons and text fields, fills the spinner
 * from the vehicle id array, and makes this view the click handler for both buttons. On back it
 * removes those handlers and tells the listener to cancel. On send it checks that every field is
 * filled and a vehicle is selected, parses the numbers and passes them to the listener, or sends a
 * fixed message through notifyFuel. init must run after the layout's children exist and before any
 * click, because onClick uses the fields that init sets.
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

public class FuelPopup extends LinearLayout implements View.OnClickListener {
    FuelPopupListener listener;

    String[] vehicleList;

    Spinner vehicleSpinner;
    EditText amountEditText;
    EditText kmEditText;
    EditText priceEditText;
    TextView backButton;
    TextView sendButton;

    public FuelPopup(Context context) {
        super(context);
    }

    public FuelPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FuelPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public FuelPopup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(String[] vehicleList, FuelPopupListener listener) {
        this.listener = listener;
        this.vehicleList = vehicleList;

        backButton = findViewById(R.id.serviceBackButton);
        sendButton = findViewById(R.id.sendServiceEntryButton);
        amountEditText = findViewById(R.id.fuelAmountEditText);
        kmEditText = findViewById(R.id.fuelKmEditText);
        priceEditText = findViewById(R.id.fuelPriceEditText);

        setListener(this);

        // The adapter is built from the same array in the same order, so a spinner position is
        // also an index into vehicleList, which onClick relies on.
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
        if(v == backButton) {
            // Both handlers are removed before cancelling, so further taps on either button do
            // nothing until init runs again.
            setListener(null);
            listener.onFuelCancel();
        } else if(v == sendButton) {
            String amountString = amountEditText.getText().toString();
            String kmString = kmEditText.getText().toString();
            String priceString = priceEditText.getText().toString();

            // A position of -1 means nothing is selected, for example when vehicleList is empty.
            if(amountString.isEmpty() || kmString.isEmpty() || priceString.isEmpty() || vehicleSpinner.getSelectedItemPosition() == -1) {
                listener.notifyFuel("Kérjük, adj meg minden adatot!");
            } else {
                // A parse failure lands in the catch and gets a second fixed message. Amount
                // accepts a decimal such as "45.5", but km and price must be whole numbers, so
                // "1200.5" for km fails here. An exception thrown from sendFuelData is caught and
                // reported the same way.
                try {
                    String vehicleId = vehicleList[vehicleSpinner.getSelectedItemPosition()];
                    double amount = Double.parseDouble(amountString);
                    int km = Integer.parseInt(kmString);
                    int price = Integer.parseInt(priceString);
                    // Price comes before km in the arguments, which is the reverse of the order
                    // the fields are read.
                    listener.sendFuelData(vehicleId, amount, price, km);
                } catch (Exception e) {
                    listener.notifyFuel("Kérjük, ügyelj arra, hogy helyesen add meg az adatokat!");
                }
            }
        }
    }

    public interface FuelPopupListener {
        void notifyFuel(String message);
        void sendFuelData(String vehicleId, double amount, int price, int km);
        void onFuelCancel();
    }
}
