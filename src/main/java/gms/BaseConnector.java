package gms;

import android.content.ServiceConnection;

import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

/**
 * Shares service bindings between clients, one binding per component key.
 */
public abstract class BaseConnector {
    /**
     * Returns whether the binding was made. The executor may be null.
     */
    public abstract boolean bindServiceConnection(ComponentKey componentKey, ServiceConnection componentConnection, String str, @Nullable Executor executor);
}
