package userinfo;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The payer information page's state: what it was started with, the page to load, the status (the
 * payment history token, empty when none came), whether the payer changed the form, and the
 * outcome (success, or the reason).
 */
public final class UserInfoViewModel extends ViewModel {
    public Parcelable payload;
    public String sku;
    public String paymentChannel;
    public String channelType;
    public Bundle bundle;
    public String pageUrl;
    public String reason;
    public boolean success;
    /** Set by the page's script when the payer changed the form. */
    public volatile boolean edited;
    /**
     * Observed by the page; an empty value means no token and ends it as failed.
     */
    public final MutableLiveData<String> statusMessage = new MutableLiveData<>();

    /** Whether leaving must be confirmed: the payer changed the form. */
    public boolean shouldConfirm() {
        return edited;
    }
}
