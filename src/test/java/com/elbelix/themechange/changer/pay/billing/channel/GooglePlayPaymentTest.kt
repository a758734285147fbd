/*
 * Tests the coin store's Google Play channel, with no Play Store present, against the shared
 * server's payment and coin endpoints. openStore waits for the SDK's sku info, or for a refusal,
 * then builds GooglePayChannel on a bare activity, calls initChannel and then loadSkuData, and
 * waits for the first item load. Page implements all four callback interfaces and records what the
 * channel tells it, so assertions read its lists. The balance is read from the server before and
 * after each action to tell whether anything was credited. Purchases are built from JSON with a
 * fixed signature string and are either handed straight to the channel or delivered through its
 * listeners.
 */
package com.elbelix.themechange.changer.pay.billing.channel

import android.app.Application
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import app.billing.result.Callback
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.elbelix.themechange.changer.coin.CoinSdkInitializer
import com.elbelix.themechange.changer.pay.billing.channel.google.BillingHelper
import com.elbelix.themechange.changer.pay.billing.channel.google.BillingRestore
import com.elbelix.themechange.changer.pay.billing.channel.google.PaymentResultCallback
import com.elbelix.themechange.changer.pay.billing.model.SkuItem
import com.elbelix.themechange.changer.pay.usercenter.UserCenter
import com.themechange.magic.widget.R
import listener.PayCallback
import listener.ProxyCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import paycache.SkuCache
import paycallback.PageCallback
import paymodel.PayError
import paypage.PaymentCallbackHolder
import purchase.PurchaseUpdateHandler
import standin.StandInServer

/** The payment SDK's start and the coin store's Google Play channel, with no Play Store installed. */
@RunWith(RobolectricTestRunner::class)
class GooglePlayPaymentTest {
    companion object {
        private lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInServer.shared()
        }
    }

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Fetched from the server on each access, so a value captured earlier can be compared after a
     * purchase.
     */
    private val balance get() = server.coins.balance(app.packageName)

    /** The coin store page as the channel sees it: the items it shows and what it was told. */
    private class Page : PageCallback, PaymentCallbackHolder, ProxyCallback, PaymentResultCallback {
        // Each load is appended; shown reads the last load's key 1 and throws if that key is
        // absent.
        val items = ArrayList<HashMap<Int, ArrayList<SkuItem>>>()
        val failures = ArrayList<PayError>()
        val setups = ArrayList<Callback<*>>()
        override fun onSkuItemsLoaded(items: HashMap<Int, ArrayList<SkuItem>>) { this.items.add(items) }
        override fun onPurchaseFailed(error: PayError) { failures.add(error) }
        override fun getCurrentSkuItem(): SkuItem? = null
        override fun onError(message: String?, detail: String?) {}
        override fun notifyResult(callback: Callback<*>) { setups.add(callback) }
        fun shown() = items.last()[1]!!.map { it.productId }
    }

    /**
     * Polls for up to 10 seconds, failing with an AssertionError instead of an exception.
     */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Opens the coin store's channel as the store does: set up, then its items loaded. */
    private fun openStore(page: Page): GooglePayChannel {
        // Under refusal skuInfo stays null, so refusal also ends the wait.
        settle { UserCenter.INSTANCE.skuInfo != null || server.payment.refuse }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val channel = GooglePayChannel(activity, page, page, page)
        // initChannel comes before loadSkuData, which is the order the store uses.
        channel.initChannel()
        channel.loadSkuData()
        settle { page.items.isNotEmpty() }
        return channel
    }

    /**
     * A Purchase JSON with purchaseState 1 for coins_550. The token also forms the orderId, and
     * the signature string is the same for every token.
     */
    private fun purchase(token: String) = Purchase(
        """{"orderId":"GPA.$token","productId":"coins_550","purchaseToken":"$token","purchaseState":1}""", "c2lnbmF0dXJl")

    @Test
    fun startFetchesTheSkuInfoAndTheStoreShowsItCachedForTheNextStart() {
        val page = Page()
        openStore(page)
        assertEquals(listOf("coins_100", "coins_550", "coins_1200"), page.shown())
        assertEquals(listOf(100, 550, 1200), page.items.last()[1]!!.map { it.gems })
        // Setup reports BILLING_UNAVAILABLE, because no Play Store is installed.
        assertEquals(BillingResponseCode.BILLING_UNAVAILABLE, page.setups.single().responseCode)
        assertNotNull(SkuCache.getInstance().read("cache_key_bsi"))

        // the next start, with the payment server not answering: the store shows the cached catalogue
        server.payment.refuse = true
        try {
            // Restarting the SDK while the server refuses leaves skuInfo null, so the catalogue
            // can only come from SkuCache.
            CoinSdkInitializer.initSdk(app)
            val next = Page()
            openStore(next)
            assertNull(UserCenter.INSTANCE.skuInfo)
            assertEquals(listOf("coins_100", "coins_550", "coins_1200"), next.shown())
            assertEquals("$4.99", next.items.last()[1]!![1].price)
        } finally {
            server.payment.refuse = false
        }
    }

    @Test
    fun buyingWithoutThePlayStoreShowsLearnMoreAndCreditsNothing() {
        val page = Page()
        val channel = openStore(page)
        val coins = balance
        var dismissed = false
        // Item 1 of category 1 is coins_550.
        channel.purchase(channel.context, page.items.last()[1]!![1], PayCallback { dismissed = true })

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The learn-more dialog can't be cancelled; the callback still runs, and the balance stays
        // the same.
        assertFalse(shadowOf(dialog).isCancelable)
        val card = dialog.findViewById<LinearLayout>(R.id.content)
        assertEquals(app.getString(R.string.pay_learn_more_content), (card.getChildAt(0) as TextView).text.toString())
        assertEquals(app.getString(R.string.pay_learn_more_confirm), dialog.findViewById<Button>(R.id.btn_confirm).text.toString())
        assertTrue(dismissed)
        assertEquals(coins, balance)
    }

    @Test
    fun aPurchaseHandedToThePurchaseListenerIsRefusedByTheSignatureCheck() {
        val page = Page()
        val channel = openStore(page)
        val verifies = server.payment.verifyRequests.size
        val coins = balance
        // even a token the store was paid for: without a signature that checks out it goes no further
        server.payment.markPaid("listener-token")
        // Delivered with response OK, as Play would report it; the sleep and idle let any
        // background work finish.
        PurchaseUpdateHandler(channel.billingHelper!!).onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), listOf(purchase("listener-token")))
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(channel.purchases.isEmpty())
        assertTrue(page.failures.isEmpty())
        // No verify request reaches the server, so the purchase was stopped on the client.
        assertEquals(verifies, server.payment.verifyRequests.size)
        assertEquals(coins, balance)
    }

    @Test
    fun restoreAtStartFindsNoOwnedPurchases() {
        // Clearing the singleton makes initSdk create a new BillingRestore.
        BillingRestore.instance = null
        CoinSdkInitializer.initSdk(app)
        shadowOf(Looper.getMainLooper()).idle()
        val restore = BillingRestore.instance
        val verifies = server.payment.verifyRequests.size
        val coins = balance
        // Without a Play Store the billing service is UNAVAILABLE.
        assertEquals(BillingHelper.ServiceState.UNAVAILABLE, restore.billingHelper.serviceState)

        var answered = false
        restore.billingHelper.queryPurchases("inapp") { result, list ->
            answered = list.isEmpty() && result.responseCode != BillingResponseCode.OK
            restore.onQueryPurchasesResponse(result, list)
        }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(answered)
        // No verify request and no credit follow.
        assertEquals(verifies, server.payment.verifyRequests.size)
        assertEquals(coins, balance)
    }

    @Test
    fun onlyAPurchaseTheServerConfirmsIsCreditedAndOnlyOnce() {
        val page = Page()
        val channel = openStore(page)
        val verifies = server.payment.verifyRequests.size
        val coins = balance

        // An unpaid token costs one verify request and credits nothing; the test also waits for
        // later item loads on the page.
        channel.handlePurchases(hashMapOf("coins_550" to purchase("unpaid-token")), false)
        settle { server.payment.verifyRequests.size == verifies + 1 && page.items.size > 2 }
        assertEquals(coins, balance)

        server.payment.markPaid("paid-token")
        channel.handlePurchases(hashMapOf("coins_550" to purchase("paid-token")), false)
        // A paid token is credited 550 once, both on the account and on the server.
        settle { UserCenter.instance.account?.coins == coins + 550 }
        assertEquals(coins + 550, balance)

        // Sending the same token again makes a third verify request, but the balance stays at
        // coins + 550.
        channel.handlePurchases(hashMapOf("coins_550" to purchase("paid-token")), false)
        settle { server.payment.verifyRequests.size == verifies + 3 }
        Thread.sleep(200)
        assertEquals(coins + 550, balance)
    }

    @Test
    fun aPurchaseTheStoreRefusesIsReportedToThePage() {
        val page = Page()
        val channel = openStore(page)
        // A refusal delivered through the purchase listener reaches the page as one failure with
        // the same code.
        channel.purchaseListener.deliver(Callback(null, BillingResponseCode.ITEM_UNAVAILABLE))
        assertEquals(BillingResponseCode.ITEM_UNAVAILABLE, page.failures.single().code)
    }
}
