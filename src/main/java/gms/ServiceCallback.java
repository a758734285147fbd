/*
 * Handles the two messages that ConnectionManager's handler carries, each with a ComponentKey as
 * its obj, while holding the lock on the manager's connection map. Message 0 removes a state that
 * has no connections left, unbinding it first if it is bound. Message 1 reports a state still in
 * state 3 as disconnected. Other codes return false, so the Handler falls back to its own
 * handleMessage.
 */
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
        if (message.what == 0) {
            synchronized (this.manager.connectionStatus) {
                ComponentKey key = (ComponentKey) message.obj;
                ServiceConnectionState idleState = this.manager.connectionStatus.get(key);
                // A state that gained a connection again before this message ran is left as it is.
                if (idleState != null && idleState.connections.isEmpty()) {
                    if (idleState.bound) {
                        // Removes the pending message 1 for this key so it cannot fire for a state
                        // that is being removed.
                        idleState.manager.handler.removeMessages(1, idleState.key);
                        ConnectionManager connectionManager = idleState.manager;
                        connectionManager.tracker.unbindService(connectionManager.context, idleState);
                        idleState.bound = false;
                        // State 2 marks the state as unbound, which matches the rebind branch in
                        // ConnectionManager.
                        idleState.state = 2;
                    }
                    this.manager.connectionStatus.remove(key);
                }
            }
            return true;
        } else if (message.what != 1) {
            return false;
        } else {
            synchronized (this.manager.connectionStatus) {
                ComponentKey timedOutKey = (ComponentKey) message.obj;
                ServiceConnectionState timedOutState = this.manager.connectionStatus.get(timedOutKey);
                if (timedOutState != null && timedOutState.state == 3) {
                    String valueOf = String.valueOf(timedOutKey);
                    new StringBuilder(valueOf.length() + 47);
                    new Exception();
                    ComponentName componentName = timedOutState.componentName;
                    if (componentName == null) {
                        Objects.requireNonNull(timedOutKey);
                        componentName = null;
                    }
                    // With no component name from the state, a placeholder "unknown" class in the
                    // key's package is used. checkNotEmpty throws if that package name is null or
                    // empty.
                    if (componentName == null) {
                        String packageName = timedOutKey.packageName;
                        Preconditions.checkNotEmpty(packageName);
                        componentName = new ComponentName(packageName, "unknown");
                    }
                    timedOutState.onServiceDisconnected(componentName);
                }
            }
            return true;
        }
    }
}
