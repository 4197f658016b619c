/*
 * Lists the stops of the chosen tour in a RecyclerView. It watches the shared tour list; on each
 * change, the tour whose id equals the view model's chosen tour id goes to PlaceAdapter and the
 * empty-list message is toggled. On the first load after the view is created, the list scrolls to
 * the first unvisited stop. The back and finish buttons, and arrival and dismissal on a place
 * card, are forwarded to MainActivity with the place and its adapter position.
 */
package hu.miridex.logo_sofor.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import hu.miridex.logo_sofor.R;
import hu.miridex.logo_sofor.data.MainViewModel;
import hu.miridex.logo_sofor.main.MainActivity;
import hu.miridex.logo_sofor.tours.PlaceAdapter;
import hu.miridex.logo_sofor.tours.data.Place;
import hu.miridex.logo_sofor.tours.data.Tour;
import hu.miridex.logo_sofor.tours.views.PlaceCardView;

import java.util.ArrayList;

public class PlacesFragment extends Fragment implements View.OnClickListener,
        PlaceCardView.PlaceCardListener {

    MainViewModel viewModel;
    RecyclerView placesRv;
    PlaceAdapter placeAdapter;
    TextView noPlacesTv;

    /**
     * Set on each view creation and cleared after the first load, so later list updates keep the
     * user's scroll position.
     */
    boolean firstLoad = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_places, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        firstLoad = true;
        initView(view);
        viewModel.getToursListData().observe(getViewLifecycleOwner(), new Observer<ArrayList<Tour>>() {
            @Override
            public void onChanged(ArrayList<Tour> tours) {
                String chosenTourId = viewModel.getChosenTourId();
                // Tours that don't match are skipped; if none matches, the screen keeps what it
                // last showed.
                for (Tour tour : tours) {
                    if (tour.id.equals(chosenTourId)) {
                        loadTour(tour);
                    }
                }
            }
        });
    }

    private void setNoPlacesTvVisible(boolean isVisible) {
        if (noPlacesTv != null) {
            noPlacesTv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void loadTour(Tour tour) {
        setNoPlacesTvVisible(tour.getPlacesCount() == 0);
        placeAdapter.onTourChanged(tour);
        // firstLoad is cleared even when every place is visited and nothing scrolls, so no later
        // attempt is made.
        if (placesRv != null && firstLoad) {
            firstLoad = false;
            // scroll to the first place not visited yet
            for (int i = 0; i < tour.places.length; i++) {
                // A visitTime of 0 marks an unvisited place; with visit times [t1, t2, 0, 0] the
                // list scrolls to position 2.
                if (tour.places[i].visitTime == 0) {
                    Log.d("DEBUG", "Scroll " + i);
                    placesRv.scrollToPosition(i);
                    break;
                }
            }
        }
    }

    private void initView(View view) {
        // Without an activity the views stay unbound and no adapter is created.
        if (getActivity() == null) {
            return;
        }
        view.findViewById(R.id.backButton).setOnClickListener(this);
        view.findViewById(R.id.finishButton).setOnClickListener(this);
        noPlacesTv = view.findViewById(R.id.noPlaces);

        placeAdapter = new PlaceAdapter(getActivity(), this);
        placesRv = view.findViewById(R.id.placesRv);
        placesRv.setAdapter(placeAdapter);
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }
        if (v.getId() == R.id.backButton) {
            ((MainActivity) getActivity()).goBackToTours();
        } else if (v.getId() == R.id.finishButton) {
            ((MainActivity) getActivity()).onTourFinish();
        }
    }

    @Override
    public void onArrived(Place place, int adapterPosition) {
        if (getActivity() == null) {
            return;
        }
        ((MainActivity) getActivity()).onArrived(place, adapterPosition);
    }

    @Override
    public void onDismiss(Place place, int adapterPosition) {
        if (getActivity() == null) {
            return;
        }
        ((MainActivity) getActivity()).onPlaceLeftOut(place, adapterPosition);
    }
}
