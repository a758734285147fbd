package com.lbe.policy;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import policy.ui.PolicyManager;

/**
 * Stand-in for the LBE policy SDK's debug screen, com.lbe.policy.AdConfigurationActivity: loads a policy file
 * (an answer in the policy server's format) and applies it to the running policy client. Only the members
 * policy.ui's click listeners call.
 */
public class AdConfigurationActivity extends Activity {
    /** Loads the named policy file from the assets. */
    public void b(String file) {
        try (InputStream in = getAssets().open(file)) {
            c(d(in));
        } catch (IOException e) {
            Log.w("AdConfiguration", "no policy file " + file, e);
        }
    }

    /** Applies policy bytes. */
    public void c(byte[] policy) {
        try {
            PolicyManager.instance.apply(new String(policy, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            Log.w("AdConfiguration", "not a policy", e);
        }
    }

    /** Reads a stream to its end. */
    public static byte[] d(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
