/*
 * Caches Google Play services availability results keyed by an API's minimum APK version, so
 * repeated checks for the same version skip GoogleApiAvailability. getServiceStatus returns 0 for
 * APIs that don't need Play services. Otherwise it returns a cached result or a new one, which it
 * then stores. Non-zero results are stored too, so that version is never queried again.
 */
package gms;

import android.content.Context;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import java.util.Objects;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;

public final class ServiceStatusCache {
    public final SparseIntArray statuses;
    public GoogleApiAvailabilityLight availability;

    public ServiceStatusCache() {
        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        this.statuses = new SparseIntArray();
        availability = instance;
    }

    public final int getServiceStatus(@NonNull Context applicationContext,
                                      @NonNull Api.Client api) {
        Objects.requireNonNull(applicationContext, "null reference");
        Objects.requireNonNull(api, "null reference");
        int serviceStatus;
        // An api whose requiresGooglePlayServices() is false is treated as available (0) without any check or caching.
        if (!api.requiresGooglePlayServices()) {
            serviceStatus = 0;
        } else {
            int minApkVersion = api.getMinApkVersion();
            // -1 serves as the miss marker for the SparseIntArray lookup.
            serviceStatus = this.statuses.get(minApkVersion, -1);
            if (serviceStatus == -1) {
                // A higher cached version already reported as available means this one is too
                int n = 0;
                while (true) {
                    if (!(n < this.statuses.size())) {
                        serviceStatus = -1;
                        break;
                    }
                    int keyAt = this.statuses.keyAt(n);
                    // Example: with 12000000 cached as 0, a request for 11000000 returns 0 without
                    // a query. A request for 13000000 finds no higher key and queries.
                    if (keyAt > minApkVersion && this.statuses.get(keyAt) == 0) {
                        serviceStatus = 0;
                        break;
                    }
                    n++;
                }
                if (serviceStatus == -1) {
                    serviceStatus = this.availability.isGooglePlayServicesAvailable(applicationContext, minApkVersion);
                }
                // Results are stored under the requested version whether they were inferred from a
                // higher version or queried.
                this.statuses.put(minApkVersion, serviceStatus);
            }
        }
        return serviceStatus;
    }
}
