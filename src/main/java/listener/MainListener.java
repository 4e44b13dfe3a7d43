package listener;

/**
 * The main screen, which opens a trip picked anywhere below it.
 */
public interface MainListener extends TripSelectListener {
}
