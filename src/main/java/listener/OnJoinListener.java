package listener;

/**
 * Told by the join screen that the player has no trip to show.
 */
public interface OnJoinListener {

    void onTripsEmpty();
}
