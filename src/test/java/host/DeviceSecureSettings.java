package host;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * The test host's secure settings: a device always has an ANDROID_ID, while Robolectric's settings have
 * none until a test puts one. Registered for every test in robolectric.properties.
 */
@Implements(Settings.Secure.class)
public class DeviceSecureSettings extends ShadowSettings.ShadowSecure {
    /**
     * Fixed, so every run reads the same ANDROID_ID.
     */
    static final String DEVICE_ANDROID_ID = "5f1c0a9d3e7b2468";

    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        return orDeviceId(name, ShadowSettings.ShadowSecure.getString(resolver, name));
    }

    /**
     * Covered as well, so per-user reads get the same fallback.
     */
    @Implementation
    protected static String getStringForUser(ContentResolver resolver, String name, int userHandle) {
        return orDeviceId(name, ShadowSettings.ShadowSecure.getStringForUser(resolver, name, userHandle));
    }

    /**
     * Fills in only a missing ANDROID_ID: an id a test put wins, and other names pass through
     * unchanged, null included.
     */
    private static String orDeviceId(String name, String value) {
        return value == null && Settings.Secure.ANDROID_ID.equals(name) ? DEVICE_ANDROID_ID : value;
    }
}
