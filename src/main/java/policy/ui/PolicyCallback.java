/*
 * Receives a policy's name and a result JSON object that may be null.
 */
package policy.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface PolicyCallback {
    void onPolicyResult(@NonNull String policyName, @Nullable JSONObject result);
}
