/*
 * Holds one process-wide PolicyService, which init creates from the application context and
 * getInstance returns as a PolicyManager. Both methods lock on PolicyManager.class, so creation
 * and reads do not overlap.
 */
package policy.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.policy.PolicyService;
import app.policy.PolicyUpdater;

import com.lbe.policy.PolicyConfig;

public abstract class PolicyManager {
    @SuppressLint("StaticFieldLeak")
    public static PolicyService instance;

    public static void init(Context context, PolicyConfig policyConfig) {
        synchronized (PolicyManager.class) {
            // Only the context is checked, and a null policyConfig is passed on to PolicyService.
            if (context == null) {
                throw new IllegalArgumentException("all arguments can not be null");
            }
            // Once an instance exists, later init calls change nothing.
            if (instance == null) {
                synchronized (PolicyManager.class) {
                    PolicyService current = instance;
                    if (current == null) {
                        instance = new PolicyService(context.getApplicationContext(), policyConfig);
                    } else {
                        current.config = policyConfig;
                        new Handler(Looper.getMainLooper()).post(new PolicyUpdater(current));
                    }
                }
            }
        }
    }

    public static synchronized PolicyManager getInstance() {
        PolicyService current = instance;
        if (current == null) {
            // Calling before init throws instead of creating the instance.
            throw new IllegalStateException("PolicyManager Not Init");
        }
        return current;
    }

    public abstract long getPolicyVersion();
}
