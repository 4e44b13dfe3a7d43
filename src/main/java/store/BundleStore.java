/*
 * In-memory singleton for handing values between screens: a string-keyed map, public flags and two
 * trip slots. saveTrip fills both currentTrip and lastTrip, setTrip fills only currentTrip, and
 * the id-based methods clear or refresh a slot only when its trip id matches.
 */
package store;

import android.net.Uri;

import cn.com.elnetor.app.mftg.funbase.TripBean;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory hand-over between screens: keyed values ("bundle.trip", "bundle.my.team" ...) and the
 * trip being played.
 */
public class BundleStore {

    private static final BundleStore instance = new BundleStore();

    private final Map<String, Object> map = new HashMap<>();

    public TripBean currentTrip;
    private TripBean lastTrip;
    public Uri pendingUri;
    public int loginType;
    public int loginStatus;
    public int entryFlag;
    public boolean isFormal;
    public boolean officialTeam;
    public boolean testMode;
    public boolean needRefresh;
    public boolean needFinish;
    public boolean openedFromDetail;
    public boolean gameResumed;
    // false when a test team chose to play without the distance checks
    public boolean realLocationLimited = true;

    private BundleStore() {
    }

    public static BundleStore getInstance() {
        return instance;
    }

    public void put(String key, Object value) {
        map.put(key, value);
    }

    /**
     * Goes into the map under "bundle.trip", not into currentTrip; get("bundle.trip") reads it
     * back.
     */
    public void put(TripBean trip) {
        map.put("bundle.trip", trip);
    }

    public Object get(String key) {
        return map.get(key);
    }

    public void remove(Object value) {
        // Removes the first entry whose value equals the argument, whatever its key; other entries
        // with the same value stay.
        map.values().remove(value);
    }

    public void clear() {
        // Empties the map and both trip slots but leaves every flag and pendingUri as they are.
        map.clear();
        currentTrip = null;
        lastTrip = null;
    }

    public TripBean getTrip() {
        return currentTrip;
    }

    public void setTrip(TripBean trip) {
        currentTrip = trip;
    }

    public void saveTrip(TripBean trip) {
        currentTrip = trip;
        lastTrip = trip;
    }

    public void updateTrip(TripBean trip) {
        // Refreshes lastTrip only with a copy of the same trip: ids 7 and 7 replace it, while id 8
        // or any null id is ignored. currentTrip is untouched.
        if (lastTrip != null && trip != null && lastTrip.getId() != null && lastTrip.getId().equals(trip.getId())) {
            lastTrip = trip;
        }
    }

    public TripBean getLastTrip() {
        return lastTrip;
    }

    public void removeTrip(long tripId) {
        if (lastTrip != null && lastTrip.getId() != null && lastTrip.getId() == tripId) {
            lastTrip = null;
        }
        if (currentTrip != null && currentTrip.getId() != null && currentTrip.getId() == tripId) {
            currentTrip = null;
        }
    }

    public void clearTrip(TripBean trip) {
        if (trip != null && trip.getId() != null) {
            removeTrip(trip.getId());
        }
    }
}
