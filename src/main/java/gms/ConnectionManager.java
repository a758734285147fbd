/*
 * Keeps one ServiceConnectionState per ComponentKey and lets several ServiceConnection callers
 * share it. bindServiceConnection binds a new state on first use or attaches the caller to an
 * existing one. Every access to the map holds the map's own monitor, which ServiceCallback also
 * takes. The handler runs ServiceCallback on the given looper: message 0 removes an idle state,
 * and message 1 handles a state still in state 3.
 */
package gms;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

import com.google.android.gms.common.stats.ConnectionTracker;

public final class ConnectionManager extends BaseConnector {

    @GuardedBy("connectionStatus")
    public final HashMap<ComponentKey, ServiceConnectionState> connectionStatus = new HashMap<>();

    public final long bindTimeoutMs;

    public final Context context;

    public final long retryDelayMs;

    public volatile Handler handler;

    public final ConnectionTracker tracker;

    public ConnectionManager(Context context, Looper looper) {
        ServiceCallback callback = new ServiceCallback(this);
        // Only the application context is kept, so a shorter-lived context passed by the caller,
        // such as an activity, is not retained.
        this.context = context.getApplicationContext();
        this.handler = new Handler(looper, callback);
        this.tracker = ConnectionTracker.getInstance();
        this.bindTimeoutMs = 5000;
        this.retryDelayMs = 300000;
    }

    @Override
    public final boolean bindServiceConnection(ComponentKey componentKey, ServiceConnection componentConnection, String str, @Nullable Executor executor) {
        synchronized (this.connectionStatus) {
            ServiceConnectionState serviceConnectionState = this.connectionStatus.get(componentKey);
            if (serviceConnectionState == null) {
                serviceConnectionState = new ServiceConnectionState(this, componentKey);
                serviceConnectionState.connections.put(componentConnection, componentConnection);
                serviceConnectionState.bind(str, executor);
                this.connectionStatus.put(componentKey, serviceConnectionState);
            } else {
                // Cancels a pending message 0 for this key, so a state queued for removal because
                // it had no connections stays alive for the new caller.
                this.handler.removeMessages(0, componentKey);
                if (serviceConnectionState.connections.containsKey(componentConnection)) {
                    String keyText = componentKey.toString();
                    StringBuilder stringBuilder = new StringBuilder(keyText.length() + 81);
                    stringBuilder.append("Trying to bind a GmsServiceConnection that was already connected before.  config=");
                    stringBuilder.append(keyText);
                    throw new IllegalStateException(stringBuilder.toString());
                }
                serviceConnectionState.connections.put(componentConnection, componentConnection);
                int i = serviceConnectionState.state;
                // In state 1 the new caller gets onServiceConnected at once with the state's
                // stored component name and binder. In state 2, which ServiceCallback sets after
                // unbinding, a new bind is started.
                if (i == 1) {
                    componentConnection.onServiceConnected(serviceConnectionState.componentName, serviceConnectionState.binding);
                } else if (i == 2) {
                    serviceConnectionState.bind(str, executor);
                }
            }
            // Reports whether the shared state is bound, not whether this caller was added. A
            // caller joining a state in any other state, such as 3, gets neither a callback nor a
            // rebind here.
            return serviceConnectionState.bound;
        }
    }
}
