/*
 * Holds the device manufacturer string, lowercased once when the class is initialized.
 */
package device;

import android.os.Build;

public final class DeviceInfo {
    public static final String manufacturer = Build.MANUFACTURER.toLowerCase();
}
