/*
 * Connects the signed-in driver to the Realtime Database: it finds which bosses list this driver,
 * then mirrors one boss's vehicles and this driver's tours for today and yesterday into the
 * MainViewModel, and writes location updates back. The calls run in order: addListeners reads
 * drivers once to fill the boss list, onBossIdChanged sets bossDbReference and attaches child
 * listeners, and removeListeners detaches them and clears the references. bossDbReference gates
 * sendLocation and refreshTourListeners, while listenersAdded stops a second attach. Database
 * callbacks never write the view model directly; each change is posted to the activity's handler.
 */
package hu.miridex.logo_sofor.main;

import android.os.Handler;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import hu.miridex.logo_sofor.data.MainViewModel;
import hu.miridex.logo_sofor.tours.data.Place;
import hu.miridex.logo_sofor.tours.data.Tour;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public
class FirebaseHelper {

	/**
	 * Display form of a day, month and day only; ToursListener stores it in each Tour.date.
	 */
	SimpleDateFormat dateFormat    = new SimpleDateFormat("MM.dd.", Locale.getDefault());
	/**
	 * Key form of a day; a boss's tours are grouped under tours/<key>, and the dateKey given to
	 * sendLocation must use the same form.
	 */
	SimpleDateFormat dateKeyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	/**
	 * Replaced on every addTourListeners call and kept so removeTourListeners can detach the same
	 * instances.
	 */
	ToursListener toursListenerToday;
	ToursListener toursListenerYesterday;

	/**
	 * The email with each "." turned into ",", because Realtime Database keys cannot contain dots;
	 * it is compared with driver keys and tour driverId values.
	 */
	String userEmail;

	VehiclesDbListener vehiclesDbListener;

	/**
	 * Set before the drivers read starts, so a second addListeners call made while the read is
	 * running does nothing.
	 */
	boolean listenersAdded;

	String                       bossId;
	/**
	 * Points at data/<bossId>; null until onBossIdChanged runs and null again after
	 * removeListeners.
	 */
	DatabaseReference            bossDbReference;
	MainViewModel                viewModel;
	MainActivity                 activity;
	Handler                      handler;
	DatabaseReference            toursReferenceToday;
	DatabaseReference            toursReferenceYesterday;

	public FirebaseHelper(MainActivity activity, MainViewModel viewModel) {
		this.activity = activity;
		handler = activity.getHandler();
		this.viewModel = viewModel;
		FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
		if (currentUser != null && currentUser.getEmail() != null) {
			userEmail = currentUser.getEmail();
			userEmail = userEmail.replaceAll("\\.", ",");
		}
		vehiclesDbListener = new VehiclesDbListener();

	}

	/**
	 * Merges ts, lat and long into the tour's placeInfo with updateChildren, so its other children
	 * stay; with no boss set, the location is dropped.
	 */
	public
	void sendLocation(String dateKey, String tourId, double latitude, double longitude) {
		if (bossDbReference == null)
			return;
		DatabaseReference reference =
				bossDbReference.child("tours").child(dateKey).child(tourId).child("placeInfo");
		HashMap map = new HashMap();
		map.put("ts", System.currentTimeMillis());
		map.put("lat", latitude);
		map.put("long", longitude);
		reference.updateChildren(map);
	}

	public
	void addListeners() {
		if (listenersAdded)
			return;
		listenersAdded = true;
		// The email is read again here, so a sign-in after construction is matched; with no
		// signed-in user nothing is read, yet listenersAdded stays true.
		FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
		if (currentUser != null && currentUser.getEmail() != null) {
			userEmail = currentUser.getEmail();
			userEmail = userEmail.replaceAll("\\.", ",");
			activity.showProgressBar();
			FirebaseDatabase.getInstance()
			                .getReference()
			                .child("drivers")
			                .addListenerForSingleValueEvent(new DriversDbListener());
		}
	}

	public
	void refreshTourListeners() {
		// Rebuilding recomputes both day keys from the current time, so after midnight the
		// listeners move to the new day's key.
		if (bossDbReference != null) {
			removeTourListeners();
			addTourListeners();
		}
	}

	public
	void onBossIdChanged(String bossId) {
		this.bossId = bossId;
		// Detaching must happen before bossDbReference is replaced, because removeVehicleListener
		// reaches the vehicles node through the old reference.
		removeTourListeners();
		removeVehicleListener();
		bossDbReference = FirebaseDatabase.getInstance()
		                                  .getReference()
		                                  .child("data")
		                                  .child(bossId);
		addTourListeners();
		addVehicleListener();
	}

	private
	void removeTourListeners() {
		if (toursReferenceToday != null) {
			toursReferenceToday.removeEventListener(toursListenerToday);
		}
		if (toursReferenceYesterday != null) {
			toursReferenceYesterday.removeEventListener(toursListenerYesterday);
		}
	}

	private
	void removeVehicleListener() {
		if (bossDbReference != null)
			bossDbReference.child("vehicles")
			               .removeEventListener(vehiclesDbListener);
	}

	private
	void addVehicleListener() {
		if (bossDbReference != null)
			bossDbReference.child("vehicles")
			               .addChildEventListener(vehiclesDbListener);
	}

	private
	void addTourListeners() {
		// listen to today's and yesterday's tours
		Calendar  today         = Calendar.getInstance();
		Calendar  yesterday     = Calendar.getInstance();
		// Equals 86,400,000 ms, which fits in an int; subtracting it moves now back 24 hours, and
		// dateKeyFormat turns that into the previous day's key.
		long      msOfTheDay    = 1000 * 60 * 60 * 24;
		yesterday.setTimeInMillis(today.getTimeInMillis() - msOfTheDay);

		String dateKey          = dateKeyFormat.format(today.getTime());
		String yesterdayDateKey = dateKeyFormat.format(yesterday.getTime());

		// The true flag makes the yesterday listener apply the extra-long-tour rule in
		// showThisTour.
		toursListenerToday     = new ToursListener(false, today, dateKey);
		toursListenerYesterday = new ToursListener(true, yesterday, yesterdayDateKey);

		toursReferenceToday = bossDbReference.child("tours").child(dateKey);
		toursReferenceYesterday = bossDbReference.child("tours").child(yesterdayDateKey);

		toursReferenceToday.addChildEventListener(toursListenerToday);
		toursReferenceYesterday.addChildEventListener(toursListenerYesterday);
	}

	public
	void removeListeners() {
		if (!listenersAdded)
			return;
		listenersAdded = false;
		removeTourListeners();
		removeVehicleListener();
		// With no reference, sendLocation and refreshTourListeners do nothing until
		// onBossIdChanged sets a boss again. Forgetting bossId lets the same boss be chosen again.
		bossId = null;
		bossDbReference = null;
		toursReferenceYesterday = null;
		toursReferenceToday = null;
	}

	private
	void removeTourIfPresent(String tourId) {
		// Used when a changed tour no longer qualifies; it may never have been added, so the view
		// model is checked first.
		handler.post(new Runnable() {
			@Override
			public
			void run() {
				if (viewModel.hasTour(tourId)) {
					viewModel.removeTour(tourId);
				}
			}
		});
	}

	private
	void removeTour(String tourId) {
		// Called only from onChildRemoved after showThisTour passed, so the tour is taken to be
		// present.
		handler.post(new Runnable() {
			@Override
			public
			void run() {
				viewModel.removeTour(tourId);
			}
		});
	}

	private
	void addOrChangeTour(Tour tour) {
		// Every view model write goes through the activity handler, so the writes run one after
		// another on that handler's thread, in the order the database events arrived.
		handler.post(new Runnable() {
			@Override
			public
			void run() {
				Log.d("DEBUG", "Adding tour");
				viewModel.addOrReplaceTour(tour);
			}
		});
	}

	private
	void removeVehicle(String vehicleId) {
		handler.post(new Runnable() {
			@Override
			public
			void run() {
				viewModel.removeVehicle(vehicleId);
			}
		});
	}

	private
	void addVehicle(String vehicleId) {
		handler.post(new Runnable() {
			@Override
			public
			void run() {
				viewModel.addVehicle(vehicleId);
			}
		});
	}

	/**
	 * Tracks only the child keys under vehicles, which serve as vehicle ids; a changed or moved
	 * vehicle keeps its key, so those callbacks do nothing.
	 */
	class VehiclesDbListener implements ChildEventListener {
		@Override
		public
		void onChildAdded(DataSnapshot dataSnapshot, String s) {
			addVehicle(dataSnapshot.getKey());
		}

		@Override
		public
		void onChildChanged(DataSnapshot dataSnapshot, String s) {

		}

		@Override
		public
		void onChildRemoved(DataSnapshot dataSnapshot) {
			removeVehicle(dataSnapshot.getKey());
		}

		@Override
		public
		void onChildMoved(DataSnapshot dataSnapshot, String s) {

		}

		@Override
		public
		void onCancelled(DatabaseError databaseError) {

		}
	}

	/**
	 * One instance is made per watched day, and it carries that day's key and display date into
	 * each Tour it builds.
	 */
	class ToursListener implements ChildEventListener {

		Calendar date;
		String   dateKey;
		String   dateString;

		public
		ToursListener(boolean yesterday, Calendar date, String dateKey) {
			this.date = date;
			this.dateKey = dateKey;
			dateString = dateFormat.format(date.getTime());
			this.yesterday = yesterday;
		}

		boolean yesterday;

		private
		boolean showThisTour(DataSnapshot dataSnapshot) {
			boolean    show      = false;
			DataSnapshot driverId = dataSnapshot.child("driverId");
			// driverId is compared with the comma form of the email, so a tour for another driver,
			// or one without a driverId, is not shown.
			if (userEmail.equals(driverId.getValue(String.class))) { // this is my tour
				if (!yesterday) {
					show = true;
				} else {
					Boolean extraLongTour =
							dataSnapshot.child("extraLongTour").getValue(Boolean.class);
					if (extraLongTour != null && extraLongTour == true) {
						// yesterday's tours are only shown if they are extra long and have no end time yet
						DataSnapshot endTime = dataSnapshot.child("endTime");
						if (!endTime.exists()) {
							show = true;
						}
					}
				}
			}
			return show;
		}

		@Override
		public
		void onChildAdded(DataSnapshot dataSnapshot, String s) {
			if (!showThisTour(dataSnapshot))
				return;
			addOrChangeTour(createTourFromSnapshot(dataSnapshot));
		}

		@Override
		public
		void onChildChanged(DataSnapshot dataSnapshot, String s) {
			// A tour can stop qualifying, for example when it is reassigned to another driver or
			// yesterday's extra-long tour gets an endTime; it is then taken out of the view model.
			if (!showThisTour(dataSnapshot)) {
				removeTourIfPresent(dataSnapshot.getKey());
				return;
			}
			addOrChangeTour(createTourFromSnapshot(dataSnapshot));
		}

		private
		Tour createTourFromSnapshot(DataSnapshot tourSnapshot) {
			// A missing startTime or endTime becomes 0; missing text fields stay null, except a
			// place's contactName, which becomes empty.
			Tour tour = new Tour(tourSnapshot.getKey(), dateKey);
			tour.date = dateString;
			tour.comment = tourSnapshot.child("comment").getValue(String.class);
			tour.vehicleId = tourSnapshot.child("vehicleId").getValue(String.class);
			tour.name = tourSnapshot.child("name").getValue(String.class);
			tour.state = tourSnapshot.child("state").getValue(String.class);
			tour.startTime = tourSnapshot.hasChild("startTime") ?
					tourSnapshot.child("startTime").getValue(Long.class) : 0;
			tour.endTime = tourSnapshot.hasChild("endTime") ?
					tourSnapshot.child("endTime").getValue(Long.class) : 0;
			Boolean extraLongTour =
					tourSnapshot.child("extraLongTour").getValue(Boolean.class);
			tour.extraLongTour = extraLongTour != null && extraLongTour;

			DataSnapshot placesSnapshot = tourSnapshot.child("places");
			if (placesSnapshot.exists()) {
				int i = 0;
				// The array is sized from the child count and filled in the order the snapshot
				// yields the places, so index i follows that order.
				tour.places = new Place[(int) placesSnapshot.getChildrenCount()];

				for (DataSnapshot placeInfo : placesSnapshot.getChildren()) {
					Place place = new Place();
					place.name = placeInfo.child("name").getValue(String.class);
					place.address = placeInfo.child("address").getValue(String.class);
					place.comment = placeInfo.child("comment").getValue(String.class);
					place.state = placeInfo.child("state").getValue(String.class);
					place.contactTel = placeInfo.child("contactTel").getValue(String.class);
					place.contactName = placeInfo.hasChild("contactName") ?
							placeInfo.child("contactName").getValue(String.class) : "";
					String sTime = placeInfo.hasChild("startTime") ?
							placeInfo.child("startTime").getValue(String.class) : "0:00";
					String eTime = placeInfo.hasChild("endTime") ?
							placeInfo.child("endTime").getValue(String.class) : "0:00";
					// Place startTime and endTime are expected as "H:MM" strings. For example,
					// "08:30" gives hour 8 and minute 30. An absent one counts as "0:00".
					String[] sParts = sTime.split(":");
					String[] eParts = eTime.split(":");
					place.startTimeHour = Integer.parseInt(sParts[0]);
					place.startTimeMin = Integer.parseInt(sParts[1]);
					place.endTimeHour = Integer.parseInt(eParts[0]);
					place.endTimeMin = Integer.parseInt(eParts[1]);
					place.visitTime = placeInfo.hasChild("visitTime") ?
							placeInfo.child("visitTime").getValue(Long.class) : 0;

					tour.places[i] = place;
					i++;
				}
			} else {
				tour.places = new Place[0];
			}
			return tour;
		}

		@Override
		public
		void onChildRemoved(DataSnapshot dataSnapshot) {
			// The removed snapshot still holds the tour's last data, so a tour that was never
			// shown is not removed.
			if (!showThisTour(dataSnapshot))
				return;
			removeTour(dataSnapshot.getKey());
		}

		@Override
		public
		void onChildMoved(DataSnapshot dataSnapshot, String s) {

		}

		@Override
		public
		void onCancelled(DatabaseError databaseError) {
		}
	}

	/**
	 * drivers is laid out as drivers/<bossId>/<driver key> = string; each boss whose entries
	 * contain this driver's key adds one pair of {bossId, that string} to the list.
	 */
	class DriversDbListener implements ValueEventListener {
		@Override
		public
		void onDataChange(DataSnapshot dataSnapshot) {
			ArrayList<String[]> bossList = new ArrayList<>();
			for (DataSnapshot supervisor : dataSnapshot.getChildren()) {
				String bossId = supervisor.getKey();
				// Only the first matching key under a boss counts; if two bosses each list this
				// email, bossList holds two pairs in snapshot order, and index 0 is chosen.
				for (DataSnapshot driver : supervisor.getChildren()) {
					String key = driver.getKey();
					if (key == null)
						continue;
					if (key.equals(userEmail)) {
						bossList.add(new String[]{bossId, driver.getValue(String.class)});
						break;
					}
				}
			}
			viewModel.setBossList(bossList.toArray(new String[0][0]));
			// With no matching boss the list is empty, no boss is chosen, and no tour or vehicle
			// listener is attached.
			if (bossList.size() > 0) {
				activity.onBossIdChosen(0);
			}
			activity.hideProgressBar();
		}

		@Override
		public
		void onCancelled(DatabaseError databaseError) {
			// The next resume reads the drivers again.
			listenersAdded = false;
			activity.hideProgressBar();
		}
	}

}
