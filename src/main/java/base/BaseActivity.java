package base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import network.PaymentApi;

/**
 * A payment page: its layout's binding is the content view, and {@link #init} runs once the page's
 * own onCreate has run (so a page that restores its saved state in onCreate finds it there). The
 * payment calls a page makes under {@link #requestTag} end with the page.
 */
public abstract class BaseActivity<B extends ViewDataBinding> extends AppCompatActivity {
    public B binding;

    public abstract int getLayoutId();

    public abstract void init();

    /** The tag of this page's payment calls. */
    public String requestTag() {
        // The class name and identity hash tell open instances of the same page apart.
        return getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // binding is null until this line has run.
        binding = DataBindingUtil.setContentView(this, getLayoutId());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate follows the subclass's onCreate, so init sees its restored state and the
        // binding.
        init();
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy, while the page is still alive.
        PaymentApi.cancel(requestTag());
        super.onDestroy();
    }
}
