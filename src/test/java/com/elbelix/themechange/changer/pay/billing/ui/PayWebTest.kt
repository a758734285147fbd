/*
 * Drives the payment page (PurchaseFragment) under Robolectric against the shared StandInServer
 * and checks each channel from the tap to the result: the rows listed for a pack, the dialogs and
 * toasts raised, the activities started, the orders created and confirmed on the server, and the
 * coin balance afterwards. Each test opens the page with openPage, picks a channel with pay, then
 * waits on started intents, dialogs or server records through settle, which pumps the main looper
 * until a condition holds. Payment results are captured from Analytics by the recorder listener,
 * which setUp registers and tearDown removes, so results holds only the current test's events.
 * Apps that can handle view intents are registered with install before the channel is tapped,
 * because the channels choose their path from what the package manager resolves.
 */
package com.elbelix.themechange.changer.pay.billing.ui

import a7.PurchaseFragment
import analytics.Analytics
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.ui.binding.PayActivityBinding
import browser.ChromePackageCache
import chooser.ChooserDialogFragment
import com.elbelix.themechange.changer.ThemeApp
import com.elbelix.themechange.changer.pay.billing.model.SkuItem
import com.elbelix.themechange.changer.pay.billing.repository.PaymentChannelRepository
import com.elbelix.themechange.changer.pay.billing.ui.intent.BrowserPaymentActivity
import com.elbelix.themechange.changer.pay.billing.ui.intent.IntentPaymentActivity
import com.elbelix.themechange.changer.pay.billing.ui.userInfo.FillUserInfoActivity
import com.elbelix.themechange.changer.pay.billing.ui.webview.WebViewChannelActivity
import com.elbelix.themechange.changer.pay.usercenter.UserCenter
import com.elbelix.themechange.changer.pay.billing.channel.google.iab.model.SkuType
import com.themechange.magic.widget.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import paydialog.CreateOrderFailedDialog
import standin.StandInServer
import userinfo.UserInfoInterface

/**
 * The payment page and its web, app and web-view channels for a coin pack, with the stand-in payment
 * server. The coin store buys its packs through Google Play directly (CoinPresenter) and nothing in
 * the app opens the payment page, so the tests open it for the pack. Every button is clicked; other
 * programs (browser, payment apps) are activities the tests install.
 */
@RunWith(RobolectricTestRunner::class)
class PayWebTest {
    /**
     * The server is obtained once per class and its state carries over between tests, so tests
     * compare the balance and request counts against values read earlier in the same test, never
     * against absolute numbers.
     */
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
     * Read from the server on every access; taking it before paying and again after gives the
     * change, e.g. 1000 before a 550-coin pack and 1550 after.
     */
    private val balance get() = server.coins.balance(app.packageName)
    /**
     * Holds only the maps of payment-result events, in arrival order; tests read
     * results.last()["extra_result"] and wait on its size to know a new result arrived.
     */
    private val results = ArrayList<Map<String?, Any?>>()
    private val recorder = object : Analytics.Listener {
        override fun onEvent(eventName: String?, `object`: Map<String?, Any?>?) {
            // The `!!` throws if a payment-result event arrives without its map.
            if (eventName == "event_payment_result") results.add(`object`!!)
        }
    }

    @Before
    fun setUp() {
        // The repository is a singleton shared by every test in the process, so its update time
        // and listeners are reset before each test.
        PaymentChannelRepository.getInstance().lastUpdateTime = 0
        PaymentChannelRepository.getInstance().listeners.clear()
        // Clears any package held in ChromePackageCache by an earlier test.
        ChromePackageCache.defaultPackage = null
        // Added here and removed in tearDown, so listeners do not pile up across tests and no
        // earlier test's recorder receives this test's events.
        Analytics.listeners.add(recorder)
    }

    @After
    fun tearDown() {
        Analytics.listeners.remove(recorder)
    }

    /**
     * Checks first and returns at once if the condition already holds; otherwise it runs pending
     * main-looper tasks and sleeps 10 ms between checks, so results posted from background work
     * can arrive, and fails with "timed out" after 30 seconds.
     */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Builds an in-app pack whose title is the coin count, e.g. pack("coins_550", 550) is titled
     * "550 coins" and worth 550 gems.
     */
    private fun pack(id: String, gems: Int) = SkuItem().apply {
        productId = id; title = "$gems coins"; this.gems = gems; type = SkuType.INAPP
    }

    /**
     * Registers an activity named "<package>.Main" that handles ACTION_VIEW for the given scheme;
     * with customTabs it also adds a service answering the Custom Tabs service action, which is
     * how a browser supporting Custom Tabs is found. Repeated calls for the same package do not
     * add a second activity.
     */
    private fun install(packageName: String, scheme: String, customTabs: Boolean = false) {
        val pm = shadowOf(app.packageManager)
        val activity = ComponentName(packageName, "$packageName.Main")
        pm.addActivityIfNotPresent(activity)
        pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme(scheme) })
        if (customTabs) {
            val service = ComponentName(packageName, "$packageName.CustomTabs")
            pm.addServiceIfNotPresent(service)
            pm.addIntentFilterForService(service, IntentFilter("android.support.customtabs.action.CustomTabsService"))
        }
    }

    /** A host activity with the payment page open for the pack, its channels listed. */
    private fun openPage(sku: SkuItem): Pair<AppCompatActivity, PurchaseFragment> {
        // setup() drives the host to resumed, which the fragment manager needs before the dialog
        // can be shown.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val page = PurchaseFragment.newInstance(sku, null)
        page.show(activity.supportFragmentManager, "pay")
        // The channels load asynchronously, so the page is only returned once its list has
        // entries.
        settle { page.channels.isNotEmpty() }
        return activity to page
    }

    /** Taps the channel's row, then the page's pay button. */
    private fun pay(page: PurchaseFragment, title: String) {
        // The row is not taken from laid-out children: a view holder is created and bound at the
        // channel's index, then clicked, which selects that channel before the pay button is
        // pressed.
        val list = page.requireView().findViewById<RecyclerView>(R.id.recycle_view)!!
        // A title not in the list gives index -1; view type 0 is used for every row.
        val index = page.channels.indexOfFirst { it.paymentChannel.title == title }
        val row = list.adapter!!.createViewHolder(list, 0)
        list.adapter!!.bindViewHolder(row, index)
        row.itemView.performClick()
        page.requireView().findViewById<View>(R.id.pay_now)!!.performClick()
    }

    /**
     * Binds a fresh holder for every position and reads its title, giving the titles in adapter
     * order.
     */
    private fun rowTitles(page: PurchaseFragment): List<String> {
        val list = page.requireView().findViewById<RecyclerView>(R.id.recycle_view)!!
        return (0 until list.adapter!!.itemCount).map {
            val row = list.adapter!!.createViewHolder(list, 0)
            list.adapter!!.bindViewHolder(row, it)
            row.itemView.findViewById<TextView>(R.id.channel_title)!!.text.toString()
        }
    }

    /**
     * nextStartedActivity removes the intent it returns, so a second call gives the next one or
     * null; tests capture it once and reuse it.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity

    /**
     * The rows listed depend on the pack: this 550-coin pack has four channels, while the
     * 1200-coin pack in a later test offers a rupee card channel.
     */
    @Test
    fun thePaymentPageListsTheChannelsOfThePackAndGooglePlayTakesItsOwnPath() {
        val (_, page) = openPage(pack("coins_550", 550))
        assertEquals(listOf("Google Play", "UPI app", "Pay on the web", "Card"), rowTitles(page))
        // The first channel's hash in the page's config shows the first row is the one selected
        // when the page opens.
        assertEquals(page.channels[0].hashCode(), page.payChannelConfig.channelHash)
        val coins = balance

        pay(page, "Google Play")

        // no Play Store here: the channel explains it in its learn-more dialog and the page closes
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertNotNull(dialog.findViewById<View>(R.id.btn_confirm))
        // The page closes through a posted transaction, so the looper is idled before checking
        // that it is no longer added.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(page.isAdded)
        assertEquals(coins, balance)
    }

    /**
     * The browser is installed with Custom Tabs support, so the web channel opens the payment URL
     * in that browser's package.
     */
    @Test
    fun theWebPageOpensInTheCustomTabAndComingBackConfirmsTheOrder() {
        install("com.android.chrome", "http", customTabs = true)
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = controller.get()
        val page = PurchaseFragment.newInstance(pack("coins_550", 550), null)
        page.show(activity.supportFragmentManager, "pay")
        settle { page.channels.isNotEmpty() }

        // not paid: coming back confirms, and the result is a failure
        pay(page, "Pay on the web")
        var opened: Intent? = null
        // The started intent is stored as it is read, because reading it also removes it.
        settle { started(activity)?.also { opened = it } != null }
        assertEquals("com.android.chrome", opened!!.`package`)
        // Pausing and resuming the host stands for the user coming back from the browser; that
        // return is what sends the confirm request.
        controller.pause().resume()
        settle { results.isNotEmpty() }
        assertEquals("failed", results.last()["extra_result"])
        // The confirm request carries the id of the order the page just created.
        assertEquals(server.orders.lastOrder(), server.orders.confirmRequests.last().get("orderId"))

        // paid: the order is confirmed and the coins come
        val coins = balance
        pay(page, "Pay on the web")
        settle { started(activity)?.also { opened = it } != null }
        assertEquals(ThemeApp.accessor.baseUrl() + "payment/page?orderId=" + server.orders.lastOrder(), opened!!.dataString)
        // The order is marked paid before the return, so this time the confirm gives success and
        // both the server and the local account gain 550.
        server.orders.markPaid(server.orders.lastOrder())
        controller.pause().resume()
        settle { results.size == 2 }
        assertEquals("success", results.last()["extra_result"])
        assertEquals(coins + 550, balance)
        assertEquals(coins + 550, UserCenter.instance.account!!.coins)
    }

    /**
     * The 1200-coin pack lists a rupee card channel that shows a message before paying; cancelling
     * starts nothing, and tapping pay again then confirming starts the web-view page with channel
     * type "card_inr".
     */
    @Test
    fun aChannelThatAsksFirstPaysOnlyWhenTheUserConfirms() {
        val (activity, page) = openPage(pack("coins_1200", 1200))
        pay(page, "Card in rupees")
        val asked = ShadowDialog.getLatestDialog()
        assertEquals("Your card is charged in rupees; your bank may add a fee.",
            asked.findViewById<TextView>(R.id.dialog_message)!!.text.toString())
        asked.findViewById<View>(R.id.dialog_cancel)!!.performClick()
        assertFalse(asked.isShowing)
        assertNull(started(activity))

        pay(page, "Card in rupees")
        val confirmed = ShadowDialog.getLatestDialog()
        confirmed.findViewById<View>(R.id.dialog_confirm)!!.performClick()
        assertFalse(confirmed.isShowing)
        val opened = started(activity)
        assertEquals(WebViewChannelActivity::class.java.name, opened.component!!.className)
        assertEquals("card_inr", opened.getBundleExtra("extra_bundle")!!.getString("channel_type"))
    }

    /** The intent page the channel started, created; it creates its order and starts the payment app for a result. */
    private fun intentPage(opened: Intent): Pair<org.robolectric.android.controller.ActivityController<IntentPaymentActivity>, Intent> {
        val controller = Robolectric.buildActivity(IntentPaymentActivity::class.java, opened).setup()
        var payment: Intent? = null
        settle { shadowOf(controller.get()).nextStartedActivityForResult?.also { payment = it.intent } != null }
        return controller to payment!!
    }

    private fun lastDialogTitle() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_title)!!.text.toString()

    /**
     * With exactly one app registered for the upi scheme, the page starts it directly with a link
     * that carries the order id as its tr parameter.
     */
    @Test
    fun aPaymentAppPaysTheOrderAndItsResultIsConfirmed() {
        install("net.one97.paytm", "upi")
        val (activity, page) = openPage(pack("coins_550", 550))
        pay(page, "UPI app")
        val opened = started(activity)
        assertEquals(IntentPaymentActivity::class.java.name, opened.component!!.className)

        // the only payment app is started for a result with the order's payment link
        val (controller, payment) = intentPage(opened)
        assertEquals("net.one97.paytm", payment.`package`)
        assertTrue(payment.dataString!!.startsWith("upi://pay?") && payment.dataString!!.contains("tr=" + server.orders.lastOrder()))

        // the app answers, the order is not paid: pending
        shadowOf(controller.get()).receiveResult(payment, Activity.RESULT_OK, Intent().putExtra("response", "txnId=T1&Status=SUBMITTED"))
        settle { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_title) != null }
        assertEquals(app.getString(R.string.pay_pending_title), lastDialogTitle())
        val confirm = server.orders.confirmRequests.last()
        assertEquals("-1", confirm.get("extra_result_code"))
        assertEquals("SUBMITTED", confirm.get("Status"))

        // paid: success with the order's receipt, and the coins come
        val coins = balance
        // A second intent page from the same intent creates a new order, which is marked paid
        // before the app answers, so the success dialog shows and 550 coins arrive.
        val (paid, paidPayment) = intentPage(opened)
        server.orders.markPaid(server.orders.lastOrder())
        shadowOf(paid.get()).receiveResult(paidPayment, Activity.RESULT_OK, Intent().putExtra("response", "Status=SUCCESS"))
        settle { paid.get().successDialog?.isAdded == true }
        assertEquals("success", paid.get().successDialog!!.result)
        assertEquals(coins + 550, balance)
        assertEquals(coins + 550, UserCenter.instance.account!!.coins)

        // an order the server does not create: the failed dialog
        val failed = Robolectric.buildActivity(IntentPaymentActivity::class.java,
            Intent(opened).putExtra("extra_data", Bundle().apply { putString("sku", "coins_0") })).setup().get()
        settle { failed.supportFragmentManager.findFragmentByTag("CreateOrderFailedDialog") is CreateOrderFailedDialog }
    }

    /**
     * No payment app is installed here, so the UPI channel falls back to a backup channel: for the
     * 550-coin pack one order is created with channel type "upi_web".
     */
    @Test
    fun withNoPaymentAppTheBackupChannelPaysOrTheUserIsTold() {
        val (_, page) = openPage(pack("coins_550", 550))
        val orders = server.orders.createRequests.size
        pay(page, "UPI app")
        settle { server.orders.createRequests.size == orders + 1 }
        assertEquals("upi_web", server.orders.createRequests.last().get("channel_type"))

        // the backup channel does not take this pack: nothing is ordered, the user is told
        val (_, otherPage) = openPage(pack("coins_1200", 1200))
        pay(otherPage, "UPI app")
        // The 1200-coin pack has no backup, so only a toast is shown; the short sleep and idle
        // give any late order request time to reach the server before the count is checked to be
        // unchanged.
        assertEquals(app.getString(R.string.pay_no_payment_app), ShadowToast.getTextOfLatestToast())
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(orders + 1, server.orders.createRequests.size)
    }

    /**
     * The card channel opens the web-view page, which asks for the payer's email before it creates
     * the order; the order carries that email and the view loads the payment URL with the new
     * order id.
     */
    @Test
    fun theCardPageOpensInTheWebViewAndLeavingItConfirmsTheOrder() {
        val (activity, page) = openPage(pack("coins_550", 550))
        pay(page, "Card")
        val web = Robolectric.buildActivity(WebViewChannelActivity::class.java, started(activity)).setup()

        // the payer's email first
        val dialog = web.get().emailDialog!!.dialog
        dialog.findViewById<EditText>(R.id.email_input)!!.setText("payer@example.com")
        dialog.findViewById<View>(R.id.email_confirm)!!.performClick()
        val view = web.get().binding.webContent
        settle { shadowOf(view).lastLoadedUrl != null }
        assertEquals(ThemeApp.accessor.baseUrl() + "payment/page?orderId=" + server.orders.lastOrder(), shadowOf(view).lastLoadedUrl)
        assertEquals("payer@example.com", server.orders.createRequests.last().get("email"))

        val coins = balance
        server.orders.markPaid(server.orders.lastOrder())
        // Leaving the page with back sends the confirm; the order was marked paid first, so the
        // result is success and the page finishes.
        web.get().onBackPressed()
        settle { web.get().isFinishing }
        assertEquals("success", results.last()["extra_result"])
        assertEquals(coins + 550, balance)
    }

    /**
     * Stands for the process dying while the payment app is open: the intent page's state is
     * saved, then it is destroyed.
     */
    @Test
    fun anOrderLeftUnconfirmedWhenTheProcessDiedIsConfirmedWhenThePageComesBack() {
        install("net.one97.paytm", "upi")
        val (activity, page) = openPage(pack("coins_100", 100))
        pay(page, "UPI app")
        val opened = started(activity)
        val (controller, _) = intentPage(opened)
        val orderId = server.orders.lastOrder()
        val saved = Bundle()
        controller.saveInstanceState(saved).pause().stop().destroy()

        // the page is made again from its saved state: it confirms the order it had instead of ordering again
        val coins = balance
        val orders = server.orders.orders.size
        server.orders.markPaid(orderId)
        // The page rebuilt from the same intent and the saved bundle confirms the order it held
        // instead of creating another, marks its extras with page_restored, and credits the 100
        // coins.
        val restored = Robolectric.buildActivity(IntentPaymentActivity::class.java, opened).setup(saved).get()
        settle { restored.successDialog?.isAdded == true }
        assertEquals(orderId, server.orders.confirmRequests.last().get("orderId"))
        assertEquals(orders, server.orders.orders.size)
        assertEquals(true, restored.extraData!!.getBoolean("page_restored"))
        assertEquals(coins + 100, balance)
    }

    /**
     * The payer-information page is opened with a payload, sku and channel, and loads the
     * user-info page into its web view.
     */
    @Test
    fun thePayerInformationPageLoadsAsksBeforeLeavingWhenEditedAndReturnsItsResult() {
        val intent = Intent(app, FillUserInfoActivity::class.java).putExtra("payload", Bundle())
            .putExtra("sku", "coins_550").putExtra("payment_channel", "INTENT")
        val controller = Robolectric.buildActivity(FillUserInfoActivity::class.java, intent).setup()
        val activity = controller.get()
        val view = (activity.binding as PayActivityBinding).webContent
        settle { shadowOf(view).lastLoadedUrl != null }
        assertEquals(ThemeApp.accessor.baseUrl() + "payment/userInfoPage", shadowOf(view).lastLoadedUrl)

        // the page's script: the payer edits the form; leaving now asks first
        val bridge = shadowOf(view).getJavascriptInterface("userInfoInteractive") as UserInfoInterface
        bridge.onEdited()
        // After an edit, back shows the exit dialog instead of finishing.
        activity.onBackPressed()
        assertEquals(app.getString(R.string.pay_user_info_exit_title), lastDialogTitle())
        assertFalse(activity.isFinishing)

        // the page takes the information: the page ends and tells its caller
        bridge.onResult(true, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("result", false))

        // opened without its order, the page ends at once and tells its caller it failed
        val bare = Robolectric.buildActivity(FillUserInfoActivity::class.java, Intent(app, FillUserInfoActivity::class.java)).setup().get()
        assertTrue(bare.isFinishing)
        assertFalse(shadowOf(bare).resultIntent.getBooleanExtra("result", true))
    }

    /**
     * Two apps handle upi, so the web channel shows a chooser in the page's child fragments
     * instead of starting either one.
     */
    @Test
    fun withSeveralPaymentAppsTheUserChoosesOneAndTheBrowserPagePaysWithIt() {
        install("net.one97.paytm", "upi")
        install("com.phonepe.app", "upi")
        val (activity, page) = openPage(pack("coins_100", 100))
        pay(page, "Pay on the web")
        var chooser: ChooserDialogFragment? = null
        settle { (page.childFragmentManager.findFragmentByTag("ChooserDialogFragment") as ChooserDialogFragment?)?.also { chooser = it } != null }
        shadowOf(Looper.getMainLooper()).idle()

        // the user picks PhonePe, then pays
        val list = chooser!!.requireView().findViewById<RecyclerView>(R.id.recycle_view)!!
        // The chooser's rows are bound by hand as in pay, and the one whose name matches the
        // second package is clicked before its pay button.
        val rows = (0 until list.adapter!!.itemCount).map { list.adapter!!.createViewHolder(list, 0).also { row -> list.adapter!!.bindViewHolder(row, it) } }
        rows.single { it.itemView.findViewById<TextView>(R.id.app_name)!!.text == "com.phonepe.app" }.itemView.performClick()
        chooser!!.requireView().findViewById<View>(R.id.pay_now)!!.performClick()
        var opened: Intent? = null
        settle { started(activity)?.also { opened = it } != null }
        assertEquals(BrowserPaymentActivity::class.java.name, opened!!.component!!.className)

        // the browser page starts PhonePe with the order's payment link; coming back confirms the paid order
        val browser = Robolectric.buildActivity(BrowserPaymentActivity::class.java, opened).setup()
        val payment = started(browser.get())
        assertEquals("com.phonepe.app", payment.`package`)
        assertTrue(payment.dataString!!.contains("tr=" + server.orders.lastOrder()))
        val coins = balance
        server.orders.markPaid(server.orders.lastOrder())
        browser.pause().resume()
        settle { browser.get().isFinishing }
        assertEquals("success", results.last()["extra_result"])
        assertEquals("-2", server.orders.confirmRequests.last().get("extra_result_code"))
        assertEquals(coins + 100, balance)
    }

    /**
     * With no browser registered, the web channel still creates an order but starts nothing and
     * shows the no-app toast.
     */
    @Test
    fun withoutACustomTabsBrowserTheOnlyBrowserOpensThePageAndWithNoneTheUserIsTold() {
        val (activity, page) = openPage(pack("coins_100", 100))
        val orders = server.orders.orders.size
        pay(page, "Pay on the web")
        settle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.pay_no_payment_app), ShadowToast.getTextOfLatestToast())
        assertEquals(orders + 1, server.orders.orders.size)
        assertNull(started(activity))

        // A browser without Custom Tabs support receives the payment URL as a plain view intent
        // addressed to its package.
        install("org.mozilla.firefox", "http")
        pay(page, "Pay on the web")
        var opened: Intent? = null
        settle { started(activity)?.also { opened = it } != null }
        assertEquals("org.mozilla.firefox", opened!!.`package`)
        assertEquals(ThemeApp.accessor.baseUrl() + "payment/page?orderId=" + server.orders.lastOrder(), opened!!.dataString)
    }
}
