/*
 * Binds one service for many clients: bind starts a connection and posts a timeout message on the
 * manager's handler, and the binder callbacks cancel that message, store the binder and pass the
 * event to every registered client connection under the connectionStatus lock.
 */
package gms;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * One shared binding: its state (1 connected, 2 unbound, 3 connecting) and the client connections
 * that are told of every change. Guarded by the manager's connectionStatus map.
 */
public final class ServiceConnectionState implements ServiceConnection {
    public final HashMap<ServiceConnection, ServiceConnection> connections = new HashMap<>();
    public final ConnectionManager manager;
    public final ComponentKey key;
    /**
     * Starts unbound (2); bind moves it to 3, a connect to 1, a disconnect back to 2.
     */
    public int state = 2;
    public boolean bound;
    public IBinder binding;
    public ComponentName componentName;

    public ServiceConnectionState(ConnectionManager manager, ComponentKey key) {
        this.manager = manager;
        this.key = key;
    }

    public final void bind(String tag, Executor executor) {
        state = 3;
        bound = manager.tracker.bindService(manager.context, key.getIntent(), this, Context.BIND_AUTO_CREATE);
        if (bound) {
            // Message 1 reports a disconnect if the service has not connected in time.
            manager.handler.sendMessageDelayed(manager.handler.obtainMessage(1, key), manager.bindTimeoutMs);
        } else {
            // bindService refused the connection, so no timeout is posted and the state returns to
            // unbound.
            state = 2;
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (manager.connectionStatus) {
            manager.handler.removeMessages(1, key);
            binding = service;
            componentName = name;
            for (ServiceConnection connection : connections.values()) {
                connection.onServiceConnected(name, service);
            }
            // Set after the clients are notified, so a client reading state inside its callback
            // still sees 3.
            state = 1;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        synchronized (manager.connectionStatus) {
            manager.handler.removeMessages(1, key);
            // Cleared so no client is handed a dead binder; the component name is kept for the
            // report.
            binding = null;
            componentName = name;
            for (ServiceConnection connection : connections.values()) {
                connection.onServiceDisconnected(name);
            }
            state = 2;
        }
    }
}
