package gms;

import android.content.Context;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import java.util.Objects;

import playservices.Availability;
import playservices.AvailabilityHelper;

public final class ServiceStatusCache {
    public final SparseIntArray statuses;
    public AvailabilityHelper availability;

    public ServiceStatusCache() {
        Availability instance = Availability.instance;
        this.statuses = new SparseIntArray();
        availability = instance;
    }

    public final int getServiceStatus(@NonNull Context applicationContext,
                                      @NonNull com.google.android.gms.common.api.a_2.f_2 api) {
        Objects.requireNonNull(applicationContext, "null reference");
        Objects.requireNonNull(api, "null reference");
        int serviceStatus;
        // An api whose f() is false is treated as available (0) without any check or caching.
        if (!api.f()) {
            serviceStatus = 0;
        } else {
            int g2 = api.g();
            // -1 means no status is cached yet for this version.
            serviceStatus = this.statuses.get(g2, -1);
            if (serviceStatus == -1) {
                // A higher cached version already reported as available means this one is too
                int n = 0;
                while (true) {
                    if (!(n < this.statuses.size())) {
                        serviceStatus = -1;
                        break;
                    }
                    int keyAt = this.statuses.keyAt(n);
                    // Example: if version 12 is cached as 0, a query for 10 is answered 0 without
                    // a new availability check.
                    if (keyAt > g2 && this.statuses.get(keyAt) == 0) {
                        serviceStatus = 0;
                        break;
                    }
                    n++;
                }
                if (serviceStatus == -1) {
                    serviceStatus = this.availability.checkAvailability(applicationContext, g2);
                }
                // Every result is cached, including failures, so later queries for this version
                // reuse it.
                this.statuses.put(g2, serviceStatus);
            }
        }
        return serviceStatus;
    }
}
