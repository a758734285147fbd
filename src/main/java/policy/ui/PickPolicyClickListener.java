package policy.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.lbe.policy.AdConfigurationActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Objects;

public final class PickPolicyClickListener implements View.OnClickListener {
    public final AdConfigurationActivity activity;

    public PickPolicyClickListener(AdConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AdConfigurationActivity activity = this.activity;
        Objects.requireNonNull(activity);
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.setType("application/*");
        intent.addCategory("android.intent.category.DEFAULT");
        // The picked document's URI can be read by the result handler.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            // No document picker available: fall back to the first ".pb" file in external storage
            byte[] policyBytes = null;
            try {
                for (File file : new File(Environment.getExternalStorageDirectory().getAbsolutePath()).listFiles()) {
                    // This is a substring test, so a name like "a.pb.bak" also matches, and the
                    // first match in listFiles order is used.
                    if (file.getName().indexOf(".pb") >= 0) {
                        InputStream stream = new FileInputStream(file);
                        policyBytes = AdConfigurationActivity.d(stream);
                        stream.close();
                        break;
                    }
                }
            } catch (Exception ignored) {
                // Any failure, including a null listFiles result for an unreadable directory,
                // leaves the bytes null, and then c is not called.
                policyBytes = null;
            }
            if (policyBytes != null) {
                activity.c(policyBytes);
            }
        }
    }
}
