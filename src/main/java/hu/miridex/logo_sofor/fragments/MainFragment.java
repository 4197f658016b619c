/*
 * Main menu screen: shows the signed-in user's display name, fills a spinner from the shared boss
 * list and sends button clicks to MainActivity. The tours, fuel and service buttons open their
 * screens only when the subscription flag is true and otherwise open the subscription screen; the
 * subscription and sign-out buttons always act. The subscription button's text, colour and icon
 * follow the subscription LiveData. Selecting a spinner row passes its position to the activity.
 */
package hu.miridex.logo_sofor.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import hu.miridex.logo_sofor.R;
import hu.miridex.logo_sofor.data.MainViewModel;
import hu.miridex.logo_sofor.main.MainActivity;

public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    AppCompatSpinner spinner;
    TextView subscriptionButton;

    MainViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so this fragment shares one MainViewModel instance with the
        // other fragments.
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        initView(view);
        // Tied to the view lifecycle, so the observer stops when the view is destroyed and is
        // added again when it is recreated.
        viewModel.getBossList().observe(getViewLifecycleOwner(), new Observer<String[][]>() {
            @Override
            public void onChanged(String[][] bossList) {
                if (getContext() == null) {
                    return;
                }

                // Each row is shown by its first element with commas turned into dots; the
                // replacement "\\." is an escaped literal dot, so "a,b,c" shows as "a.b.c".
                String[] bossNames = new String[bossList.length];

                int index = 0;
                for (String[] boss : bossList) {
                    bossNames[index] = boss[0].replaceAll(",", "\\.");
                    index++;
                }
                ArrayAdapter adapter = new ArrayAdapter<>(getContext(),
                        android.R.layout.simple_spinner_item, bossNames);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                // A new adapter resets the selection, so a stored index other than -1 is
                // re-applied.
                if (viewModel.getChosenBossIndex() != -1) {
                    spinner.setSelection(viewModel.getChosenBossIndex());
                }
                spinner.setOnItemSelectedListener(MainFragment.this);
            }
        });
        viewModel.getSubscriptionData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean hasSubscription) {
                // The Boolean is unboxed; the view model never sets null, so this does not throw.
                setHasSubscription(hasSubscription);
            }
        });
    }

    /**
     * The button is only present after initView, so an early call does nothing.
     */
    private void setHasSubscription(boolean hasSubscription) {
        if (subscriptionButton == null) {
            return;
        }

        subscriptionButton.setText(hasSubscription ? "AKTÍV ELŐFIZETÉS" : "NINCS ELŐFIZETÉS");
        // Active gives the primary colour and a check icon; none gives maroon and the
        // no-subscription icon, both placed to the left of the text.
        subscriptionButton.setTextColor(getResources().getColor(hasSubscription ?
                R.color.colorPrimary : R.color.maroon));
        Drawable icon = getResources().getDrawable(hasSubscription ? R.drawable.check_circle : R.drawable.no_subs);
        subscriptionButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() == null) {
            return;
        }
        ((MainActivity) getActivity()).onBossIdChosen(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }

        Boolean hasSubscriptionData = viewModel.getSubscriptionData().getValue();
        // A missing value counts as no subscription, which sends gated buttons to the subscription
        // screen.
        boolean hasSubscription = hasSubscriptionData != null ? hasSubscriptionData : false;

        switch (v.getId()) {
            case R.id.toursButton:
                if (hasSubscription) {
                    ((MainActivity) getActivity()).showTours();
                } else {
                    ((MainActivity) getActivity()).showSubscription();
                }
                break;
            case R.id.fuelButton:
                if (hasSubscription) {
                    ((MainActivity) getActivity()).showFuelDialog();
                } else {
                    ((MainActivity) getActivity()).showSubscription();
                }
                break;
            case R.id.serviceButton:
                if (hasSubscription) {
                    ((MainActivity) getActivity()).showServiceDialog();
                } else {
                    ((MainActivity) getActivity()).showSubscription();
                }
                break;
            // The subscription screen is reachable whatever the flag's value.
            case R.id.subscriptionButton:
                ((MainActivity) getActivity()).showSubscription();
                break;
            case R.id.signOutButton:
                ((MainActivity) getActivity()).signOut();
                break;
        }
    }

    private void initView(View view) {
        TextView driverNameTv = view.findViewById(R.id.driverName);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user only the label prefix is shown.
        driverNameTv.setText("LoGO Sofőr: " + (user == null? "" : user.getDisplayName()));
        spinner = view.findViewById(R.id.bossSpinner);
        subscriptionButton = view.findViewById(R.id.subscriptionButton);
        subscriptionButton.setOnClickListener(this);
        view.findViewById(R.id.signOutButton).setOnClickListener(this);
        view.findViewById(R.id.toursButton).setOnClickListener(this);
        view.findViewById(R.id.serviceButton).setOnClickListener(this);
        view.findViewById(R.id.fuelButton).setOnClickListener(this);
    }
}
