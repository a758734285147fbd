package gms;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.common.internal.Preconditions;

import java.util.Objects;

public final class ServiceCallback implements Handler.Callback {
    public final ConnectionManager manager;

    public ServiceCallback(ConnectionManager connectionManager) {
        this.manager = connectionManager;
    }

    @Override
    public final boolean handleMessage(Message message) {
        // Message 0 is a delayed unbind; it acts only if no connections were re-added in the
        // meantime.
        if (message.what == 0) {
            synchronized (this.manager.connectionStatus) {
                ComponentKey key = (ComponentKey) message.obj;
                ServiceConnectionState serviceconnectionstate = this.manager.connectionStatus.get(key);
                if (serviceconnectionstate != null && serviceconnectionstate.connections.isEmpty()) {
                    if (serviceconnectionstate.bound) {
                        // The pending timeout (message 1) is cancelled before unbinding so it
                        // cannot fire on a dropped entry.
                        serviceconnectionstate.manager.handler.removeMessages(1, serviceconnectionstate.key);
                        ConnectionManager connectionManager = serviceconnectionstate.manager;
                        connectionManager.tracker.unbindService(connectionManager.context, serviceconnectionstate);
                        serviceconnectionstate.bound = false;
                        // State 2 marks the entry unbound, so a later bind starts over.
                        serviceconnectionstate.state = 2;
                    }
                    this.manager.connectionStatus.remove(key);
                }
            }
            return true;
        } else if (message.what != 1) {
            return false;
        } else {
            synchronized (this.manager.connectionStatus) {
                ComponentKey key2 = (ComponentKey) message.obj;
                ServiceConnectionState serviceconnectionstate2 = this.manager.connectionStatus.get(key2);
                // Message 1 is a bind timeout; it only acts while state is still 3, the connecting
                // state.
                if (serviceconnectionstate2 != null && serviceconnectionstate2.state == 3) {
                    String valueOf = String.valueOf(key2);
                    // These objects are built and then discarded; they have no effect.
                    new StringBuilder(valueOf.length() + 47);
                    new Exception();
                    ComponentName componentName = serviceconnectionstate2.componentName;
                    if (componentName == null) {
                        Objects.requireNonNull(key2);
                        componentName = null;
                    }
                    if (componentName == null) {
                        String packageName = key2.packageName;
                        Preconditions.checkNotEmpty(packageName);
                        // When no component name is known, a placeholder named "unknown" under the
                        // key's package is reported; the package name must not be empty.
                        componentName = new ComponentName(packageName, "unknown");
                    }
                    serviceconnectionstate2.onServiceDisconnected(componentName);
                }
            }
            return true;
        }
    }
}
