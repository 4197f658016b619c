/*
 * Holds the shared string constants used across the app: key names for tour, vehicle, place,
 * driver, fuel and service data, the fixed Hungarian outcome texts for a delivery, the
 * subscription product id and an event count limit. Code that writes a value under one of these
 * keys and code that reads it back must use the same constant, so renaming a value here changes
 * both sides at once.
 */
package hu.miridex.logo_sofor.data;

public class Constants {

    public static final String NAME_KEY = "name";
    public static final String TOURS_KEY = "tours";
    public static final String VEHICLES_KEY = "vehicles";
    /**
     * TIMESTAMP_KEY and PLACE_INFO_TIMESTAMP_KEY have different values ("timestamp" and "ts"), so
     * the two must not be swapped.
     */
    public static final String TIMESTAMP_KEY = "timestamp";
    public static final String ADDRESS_KEY = "address";

    public static final String DRIVER_KEY = "driver";
    public static final String VEHICLE_ID_KEY = "vehicleId";
    public static final String START_TIME_KEY = "startTime";
    public static final String END_TIME_KEY = "endTime";
    public static final String EVENT_LOG_KEY = "eventLog";
    public static final String EXTRA_LONG_TOUR_KEY = "extraLongTour";
    public static final String PLACES_KEY = "places";

    /**
     * Keys for the data of a single place (stop) within a tour.
     */
    public static final String STATE_KEY = "state";
    public static final String VISIT_TIME_KEY = "visitTime";
    public static final String COMMENT_KEY = "comment";
    public static final String PLACE_INFO_KEY = "placeInfo";
    public static final String PLACE_INFO_TIMESTAMP_KEY = "ts";
    public static final String PLACE_CONTACT_NAME_KEY = "contactName";
    public static final String PLACE_CONTACT_TEL_KEY = "contactTel";

    public static final String DATA_DB_KEY = "data";
    public static final String DRIVERS_DB_KEY = "drivers";
    public static final String DRIVER_ID_KEY = "driverId";
    public static final String SERVICES_KEY = "services";
    public static final String SERVICE_MESSAGE_KEY = "message";
    public static final String FUEL_KEY = "fuel";
    public static final String FUEL_KM_KEY = "km";
    public static final String FUEL_AMOUNT_KEY = "amount";
    public static final String FUEL_PRICE_KEY = "price";
    /**
     * Latitude and longitude are stored under the short names "lat" and "long".
     */
    public static final String LATITUDE_KEY = "lat";
    public static final String LONGITUDE_KEY = "long";

    /**
     * User-facing delivery outcome texts; they are compared and shown as written, so changing the
     * wording changes what is stored and displayed.
     */
    public static final String SUCCESSFULLY_DELIVERED = "Sikeresen teljesítve";
    public static final String FAIL_START = "Sikertelen kézbesítés: ";
    /**
     * Each failure reason is FAIL_START followed by a reason, so any failure text begins with that
     * prefix; for example, FAIL_NOT_FOUND is the prefix followed directly by its reason text.
     */
    public static final String FAIL_WRONG_DATA = FAIL_START + "Helytelen adatok";
    public static final String FAIL_OUT_OF_TIME = FAIL_START + "idősávon kívüli érkezés";
    public static final String FAIL_NOT_FOUND = FAIL_START + "A címzett nem elérhető";
    public static final String FAIL_WRONG_PRODUCT = FAIL_START + "Termékprobléma";
    public static final String PLACE_LEFT_OUT = "Kimaradt";

    /**
     * Product id of the subscription; it has to match the id the billing service knows.
     */
    public static final String SUBSCRIPTION_SKU = "sofor_elofizetes";
    public static final int MAX_EVENT_COUNT = 100;

}
