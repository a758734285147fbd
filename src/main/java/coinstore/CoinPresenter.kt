package coinstore

import android.content.Context
import app.billing.result.Callback
import com.elbelix.themechange.changer.pay.billing.channel.GooglePayChannel
import com.elbelix.themechange.changer.pay.billing.channel.google.PaymentResultCallback
import com.elbelix.themechange.changer.pay.billing.model.SkuItem
import com.elbelix.themechange.changer.pay.billing.model.SkuPlacement
import listener.ProxyCallback
import paycallback.PageCallback
import paymodel.PayError
import paypage.PaymentCallbackHolder
import java.util.ArrayList
import java.util.HashMap

/**
 * The coin store's page for the Google Play channel: it loads the coin packs (the COINS_STORE items
 * of the sku info, with the store's details when it has them) and hands them to [view]; the pack
 * chosen ([selectedSku]) is bought through the channel.
 */
class CoinPresenter(val context: Context, val view: SkuListView<SkuItem>) :
    PageCallback, PaymentCallbackHolder, ProxyCallback, PaymentResultCallback {

    /**
     * The presenter is all three callbacks the channel takes, so results come back here.
     */
    private val channel = GooglePayChannel(context, this, this, this)

    var selectedSku: SkuItem? = null
        set(value) {
            // Setting a pack starts its purchase at once. Setting null only clears the choice.
            field = value
            if (value != null) {
                channel.purchase(context, value, null)
            }
        }

    init {
        // Runs at construction, before the packs are asked for.
        channel.initChannel()
        channel.loadSkuData()
    }

    override fun onSkuItemsLoaded(items: HashMap<Int, ArrayList<SkuItem>>) {
        // Only COINS_STORE packs are shown. Without that key, the view is left as it was.
        items[SkuPlacement.COINS_STORE.value]?.let { view.showItems(it) }
    }

    override fun getCurrentSkuItem(): SkuItem? = selectedSku

    /** The store refused or the user cancelled: the channel has already closed its progress. */
    override fun onPurchaseFailed(error: PayError) {}

    override fun onError(message: String?, detail: String?) {}

    /** Whether Google Play could be reached; without it a purchase shows the "learn more" dialog. */
    override fun notifyResult(callback: Callback<*>) {}

    fun release() {
        // Releases the channel this presenter made. Call it when the page goes away.
        channel.release()
    }
}
