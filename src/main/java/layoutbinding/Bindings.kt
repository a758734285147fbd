package layoutbinding

import android.webkit.WebView
import app.ui.binding.BillingProgressBinding
import app.ui.binding.PayActivityBinding
import binding.BillingVerifyBinding

// The payment pages' bindings, and their views, under the names the Kotlin pages use.

typealias ActivityBillingVerifyLayoutBinding = BillingVerifyBinding

/**
 * Only renames: these extensions return the generated binding's own views.
 */
val BillingVerifyBinding.billingProgress: BillingProgressBinding
    get() = loadingLayout

typealias UserInfoWebviewLayoutBinding = PayActivityBinding

val PayActivityBinding.wvContent: WebView
    get() = webContent
