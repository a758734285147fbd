/*
 * Forwards Measurement events whose name is in the owning FilterRegistry's allowedEvents to its
 * sink as message type 2. The name goes under "events" after EventNameMapper translation.
 */
package app.analytics.events;

import android.os.Bundle;

import common.EventNameMapper;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class FilteredEventListener implements AppMeasurementSdk.OnEventListener {
    public final FilterRegistry filter;

    public FilteredEventListener(FilterRegistry filter) {
        this.filter = filter;
    }

    @Override
    public final void onEvent(String event, String name, Bundle params, long timestamp) {
        if (filter.allowedEvents.contains(name)) {
            Bundle payload = new Bundle();
            String mapped = EventNameMapper.mapEventName(name);
            // If the mapper returns null, the original name is sent.
            payload.putString("events", mapped != null ? mapped : name);
            filter.sink.onMessageTriggered(2, payload);
        }
    }
}
