/*
 * Holds the SIM carrier string, cached once per process by the tracker.
 */
package analytics.sync;

public final class CarrierHolder {
    public static String carrierName = null;
}
