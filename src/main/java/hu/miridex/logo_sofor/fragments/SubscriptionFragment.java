/*
 * Subscription screen: it shows a subscribe button and two text lines that depend on the shared
 * subscription flag. Back returns to the main page and subscribe starts the billing flow through
 * MainActivity.
 */
package hu.miridex.logo_sofor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import hu.miridex.logo_sofor.R;
import hu.miridex.logo_sofor.data.MainViewModel;
import hu.miridex.logo_sofor.main.MainActivity;

public class SubscriptionFragment extends Fragment implements View.OnClickListener {

    MainViewModel viewModel;
    TextView orangeTextLine;
    TextView blackTextLine;
    TextView subscribeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscription, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        initView(view);

        viewModel.getSubscriptionData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean hasSubscription) {
                setHasSubscription(hasSubscription);
            }
        });
    }

    /**
     * The change is queued on MainActivity's handler and runs later rather than inside the
     * observer call.
     */
    private void setHasSubscription(boolean hasSubscription) {
        if (getActivity() == null) {
            return;
        }

        ((MainActivity) getActivity()).getHandler().post(new Runnable() {
            @Override
            public void run() {
                // With an active subscription the button is hidden and the texts describe the
                // current subscription; without one the button shows and the texts describe the
                // free trial and the later fee.
                subscribeButton.setVisibility(hasSubscription ? View.GONE : View.VISIBLE);
                orangeTextLine.setText(hasSubscription ?
                        "Jelenleg érvényes előfizetéssel rendelkezel, így további teendőd nincs."
                        : "Próbáld ki most költség nélkül, az 1 hetes ingyenes próbaidőszak keretében!");
                blackTextLine.setText(hasSubscription ?
                        "Az előfizetés díja:\n990,-Ft + ÁFA /hét.\nAz előfizetés a Play áruházon keresztül bármikor lemondható."
                        : "A próbaidőszak után az előfizetés díja:\n990,-Ft + ÁFA /hét.\nAz előfizetés bármikor lemondható, a próbaidőszak alatt és után is.");
            }
        });
    }

    /**
     * All three views are looked up here; setHasSubscription's queued update writes to them.
     */
    private void initView(View view) {
        if (getActivity() == null) {
            return;
        }
        view.findViewById(R.id.backButton).setOnClickListener(this);
        subscribeButton = view.findViewById(R.id.subscribeButton);
        orangeTextLine = view.findViewById(R.id.line1);
        blackTextLine = view.findViewById(R.id.line2);
        subscribeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }
        switch (v.getId()) {
            // Both actions are left to MainActivity; the fragment only chooses which one by the
            // clicked view's id.
            case R.id.backButton:
                ((MainActivity) getActivity()).goBackToMainPage();
                break;
            case R.id.subscribeButton:
                ((MainActivity) getActivity()).startBillingFlow();
                break;
        }
    }
}
