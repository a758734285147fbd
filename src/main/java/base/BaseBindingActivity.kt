package base

import androidx.databinding.ViewDataBinding

// The payment page base class and its binding under the names the Kotlin pages use.

typealias BaseBindingActivity<B> = BaseActivity<B>

/**
 * Nullable, because binding is unset before onCreate has run.
 */
val <B : ViewDataBinding> BaseActivity<B>.mDataBinding: B?
    get() = binding
