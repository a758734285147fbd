package app.time;

/**
 * Read by Duration's static initializer before it sets its constants.
 */
final class DurationConstants {
    /**
     * Defaults to 0. A value set after Duration is loaded is not seen by its initializer.
     */
    static int INIT_VALUE;
}
