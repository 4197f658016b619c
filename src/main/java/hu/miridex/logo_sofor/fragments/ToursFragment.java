/*
 * Shows the driver's tour list and forwards card actions to the host activity. `onViewCreated`
 * takes the activity-scoped `MainViewModel` and calls `initView` to wire the back button, the
 * empty-list label and the `TourAdapter`. It then observes the tour list, so each new list toggles
 * the label and is handed to the adapter. Card callbacks look a tour up by id in the view model,
 * then call `MainActivity`, which the casts assume is the host.
 */
package hu.miridex.logo_sofor.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import hu.miridex.logo_sofor.R;
import hu.miridex.logo_sofor.data.MainViewModel;
import hu.miridex.logo_sofor.main.MainActivity;
import hu.miridex.logo_sofor.tours.TourAdapter;
import hu.miridex.logo_sofor.tours.data.Tour;
import hu.miridex.logo_sofor.tours.data.TourState;
import hu.miridex.logo_sofor.tours.views.TourCardView;

import java.util.ArrayList;

public class ToursFragment extends Fragment implements View.OnClickListener, TourCardView.TourCardListener {

    TourAdapter tourAdapter;
    TextView noToursTv;
    MainViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tours, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Scoping to the activity rather than the fragment gives the same `MainViewModel` instance
        // that `MainActivity` and other activity-scoped users hold.
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        // Must run before observing, because the observer uses `tourAdapter` and `noToursTv`,
        // which are assigned here.
        initView(rootView);
        // Tying the observer to the view lifecycle drops it when the view is destroyed, so a
        // recreated view does not get a second observer.
        viewModel.getToursListData().observe(getViewLifecycleOwner(), new Observer<ArrayList<Tour>>() {
            @Override
            public void onChanged(ArrayList<Tour> tours) {
                // An empty list shows the label, a list of three hides it with `GONE`.
                setNoToursTvVisible(tours.size() == 0);
                Log.d("DEBUG", "Tours count: " + tours.size());
                tourAdapter.onTourListChanged(tours);
            }
        });
    }


    private void setNoToursTvVisible(boolean visible) {
        if (noToursTv != null) {
            noToursTv.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void initView(View rootView) {
        if (getActivity() == null)
            return;

        rootView.findViewById(R.id.backButton).setOnClickListener(this);
        noToursTv = rootView.findViewById(R.id.noActiveTour);

        // Passing `this` routes the card buttons to `onPlacesButtonClick` and
        // `onStartButtonClick`.
        tourAdapter = new TourAdapter(rootView.getContext(), this);
        RecyclerView recyclerView = rootView.findViewById(R.id.toursRv);
        recyclerView.setAdapter(tourAdapter);
    }

    @Override
    public void onPlacesButtonClick(View v, String tourId) {
        // A stale id that no longer resolves to a tour is ignored.
        Tour tour = viewModel.getTour(tourId);
        if (tour != null && getActivity() != null) {
            ((MainActivity) getActivity()).showPlacesPopupMenu(v, tour);
        }
    }

    @Override
    public void onStartButtonClick(String tourId) {
        if (getActivity() == null)
            return;

        Tour tour = viewModel.getTour(tourId);
        if (tour != null) {
            // Only a `NOT_STARTED` tour triggers the start notification, while a tour already
            // under way just reopens its places.
            if (tour.getTourState() == TourState.NOT_STARTED) {
                ((MainActivity) getActivity()).onTourStart(tour);
            }
            // Runs for any state, so the chosen id is recorded before the places screen is shown.
            viewModel.setChosenTourId(tourId);
            ((MainActivity) getActivity()).showPlaces();
        }
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null)
            return;

        if (v.getId() == R.id.backButton) {
            ((MainActivity) getActivity()).goBackToMainPage();
        }
    }

}
