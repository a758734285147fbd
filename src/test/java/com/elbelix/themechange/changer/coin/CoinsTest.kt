/*
 * Checks the coin balance display, the coin store and coin spending against the shared in-process
 * server's coin ledger and theme service. holds sets the ledger to an exact balance, asks
 * UserCenter to reload the account and waits until the account matches, so the views read a known
 * number. Events are read from the tracker's in-memory pendingEvents. Both static tracker
 * references are cleared before each test, and the theme service is brought back up after each
 * test, because two tests take it down.
 */
package com.elbelix.themechange.changer.coin

import analytics.sync.ThinkingDataTracker.BacklogEntry
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import app.tracking.TrackerImpl
import com.elbelix.themechange.changer.MainActivity
import com.elbelix.themechange.changer.api.ResourceType
import com.elbelix.themechange.changer.dialog.ConsumeCoinDialog
import com.elbelix.themechange.changer.pay.usercenter.UserCenter
import com.elbelix.themechange.changer.theme.ThemeSetActivity
import com.elbelix.themechange.changer.theme.ThemeTestSupport
import com.elbelix.themechange.changer.theme.WidgetSetFragment
import com.themechange.magic.widget.R
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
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
import standin.StandInServer
import tracking.AbstractTracker
import y5.ChromePackageCache

/** The coin balance, the coin store and spending coins, with the stand-in servers in-process. */
@RunWith(RobolectricTestRunner::class)
class CoinsTest {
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
     * The tests use the package name as the account id on the server's ledger.
     */
    private val account get() = app.packageName

    @Before
    fun freshTracker() {
        AbstractTracker.instance = null
        // ChromePackageCache's tracker field is not assigned directly, so it is cleared through
        // reflection with access forced.
        ChromePackageCache::class.java.getDeclaredField("tracker").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun serverUp() {
        // Runs even after a failing test, so a service left down cannot break the tests that
        // follow.
        server.themes.down = false
    }

    /**
     * Polls the condition and drains the main looper between checks so that posted results reach
     * the views. It throws once 15 seconds have passed.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The ledger holds [coins] for the app's account (the test's own call), and the app has read the account again. */
    private fun holds(coins: Long) {
        // Spending the whole balance and then crediting sets the balance exactly. For example,
        // from 120, spending 120 leaves 0, and crediting 50 gives 50.
        server.coins.spend(account, server.coins.balance(account))
        server.coins.credit(account, coins)
        UserCenter.instance.refreshCoins()
        // The refresh finishes asynchronously, and a null account counts as not yet read.
        waitFor { UserCenter.instance.account?.coins == coins }
    }

    private fun host() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun CoinDisplayView.shown() = binding.tvCoin.text.toString()

    /**
     * Searches the view tree depth-first for the first CoinDisplayView and returns null when there
     * is none.
     */
    private fun displayIn(view: View): CoinDisplayView? = view as? CoinDisplayView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { displayIn(group.getChildAt(it)) } }

    /** The properties of each [name] event the app logged. */
    private fun logged(name: String): List<JSONObject> {
        val sender = (ChromePackageCache.getTracker(app) as TrackerImpl).eventSender
        // The pending list is copied by map while the sender's lock is held. Each entry's payload
        // is JSON carrying #event_name and a properties object, and getJSONObject throws if that
        // object is missing.
        return synchronized(sender) { sender.pendingEvents.map { JSONObject(String((it as BacklogEntry).payload)) } }
            .filter { it.optString("#event_name") == name }.map { it.getJSONObject("properties") }
    }

    @Test
    fun theMainScreensCoinDisplayShowsTheBalanceAndTappingItOpensTheStore() {
        holds(0)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val display = displayIn(main.window.decorView)!!
        assertEquals("0", display.shown())

        // The same display shows the new balance without being recreated.
        holds(120)
        assertEquals("120", display.shown())
        display.binding.root.performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(CoinActivity::class.java.name, started.component!!.className)

        // the store's own display shows the balance too, and opens no second store
        val store = Robolectric.buildActivity(CoinActivity::class.java, started).setup().get()
        val inStore = displayIn(store.binding.root)!!
        assertEquals("120", inStore.shown())
        inStore.binding.root.performClick()
        assertNull(shadowOf(store).nextStartedActivity)
    }

    @Test
    fun theStoreListsThePacksAndChoosingOneStartsItsGooglePlayPurchase() {
        val store = Robolectric.buildActivity(CoinActivity::class.java).setup().get()
        // The page-show event is logged once, as soon as the store is set up and before its packs
        // arrive.
        assertEquals(1, logged("event_coin_page_show").size)
        waitFor { store.adapter!!.itemCount == 3 }
        val list = store.binding.coinList
        // Measuring and laying out the list at 480 by 800 here makes its three rows into children
        // that can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("100", "550", "1200"), rows.map { it.findViewById<TextView>(R.id.tv_coin_gems).text.toString() })
        assertEquals(listOf("$0.99", "$4.99", "$9.99"), rows.map { it.findViewById<TextView>(R.id.tv_coin_price).text.toString() })
        // Records the ledger balance before the purchase, so the check below can show that nothing
        // was credited.
        val coins = server.coins.balance(account)

        // Clicks the second row, the 550-coin pack at $4.99.
        rows[1].performClick()
        val event = logged("event_coin_get_click").single()
        assertEquals("pay", event.getString("type"))
        assertEquals(550, event.getInt("get_coins"))
        // no Play Store here: the purchase ends in the "learn more" dialog and nothing is credited
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.pay_learn_more_confirm), dialog.findViewById<Button>(R.id.btn_confirm).text.toString())
        assertEquals(coins, server.coins.balance(account))
    }

    @Test
    fun confirmingTheSpendUnlocksOnTheServerAndTheBalanceDropsByThePrice() {
        ThemeTestSupport.reset()
        holds(100)
        // Arctic Night (catalogue id 106): its widgets cost 70
        val theme = ThemeTestSupport.theme(106).apply { lastSeen = 70 }
        val activity = Robolectric.buildActivity(ThemeSetActivity::class.java,
            Intent(app, ThemeSetActivity::class.java).putExtra("extra_data", theme)).setup().get()
        // A display is added to the activity so the test can wait for the spend's result on what
        // it shows.
        val display = CoinDisplayView(activity, null)
        activity.addContentView(display, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        assertEquals("100", display.shown())
        // ViewPager2's fragment adapter tags each page fragment with f and its item id, which by
        // default is the position, so page 2 is tagged f2.
        activity.findViewById<ViewPager2>(R.id.view_pager).currentItem = 2
        val widgets = activity.supportFragmentManager.findFragmentByTag("f2") as WidgetSetFragment

        // Clicks the widget tab's action button and returns the dialog it shows. The cast fails if
        // no dialog is shown.
        fun ask(): ConsumeCoinDialog {
            widgets.requireView().findViewById<View>(R.id.fl_action_but).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return activity.supportFragmentManager.findFragmentByTag("ConsumeCoinDialog") as ConsumeCoinDialog
        }
        // cancelling spends nothing
        ask().binding.btnClose.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("ConsumeCoinDialog"))
        assertEquals(100L, server.coins.balance(account))

        val dialog = ask()
        val hint = dialog.binding.tvContent.text as Spanned
        assertEquals("Spend 70¤ to unlock?", hint.toString())
        assertEquals(1, hint.getSpans(0, hint.length, ImageSpan::class.java).size)

        // Confirming unlocks the widgets on the server. 100 minus 70 leaves 30 on the ledger, in
        // UserCenter's account and on the display, and the dialog closes.
        dialog.binding.tvActionBut.performClick()
        waitFor { display.shown() == "30" }
        assertEquals(30L, server.coins.balance(account))
        assertEquals(30L, UserCenter.instance.account!!.coins)
        assertNull(activity.supportFragmentManager.findFragmentByTag("ConsumeCoinDialog"))
    }

    @Test
    fun tooFewCoinsOpenTheStoreAndAServerThatIsDownFailsTheSpend() {
        holds(10)
        val host = host()
        // Desert Dune's wallpaper (catalogue id 105) costs 20
        assertEquals(false, runBlocking { CoinManager.getInstance().unlockResource(host, 105, ResourceType.WALLPAPER, null) })
        // With 10 coins against a price of 20, the call returned false. The toast, the store
        // opening and the unchanged ledger follow from that.
        assertEquals(app.getString(R.string.coin_no_insufficient_hint), ShadowToast.getTextOfLatestToast())
        assertEquals(CoinActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        assertEquals(10L, server.coins.balance(account))

        holds(50)
        server.themes.down = true
        // With enough coins but the theme service down, the call returns null rather than false.
        // It shows a different toast, opens no store, and leaves the ledger at 50.
        assertNull(runBlocking { CoinManager.get().unlockResource(host, 105, ResourceType.WALLPAPER, null) })
        assertEquals(app.getString(R.string.coin_consume_fail), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(host).nextStartedActivity)
        assertEquals(50L, server.coins.balance(account))
    }

    @Test
    fun closingTheStoreReturnsToThePreviousScreenOrToTheMainScreenWhenItWasTheTaskRoot() {
        val host = host()
        CoinActivity.start(host)
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.flags)
        val store = Robolectric.buildActivity(CoinActivity::class.java, opened).setup().get()
        // Marks the store as not the task root, as when it is opened over another screen; closing
        // it then only finishes it.
        shadowOf(store).setIsTaskRoot(false)
        store.binding.closeButton.performClick()
        assertTrue(store.isFinishing)
        assertNull(shadowOf(store).nextStartedActivity)

        // A store built with no intent is left as the task root. Closing it starts MainActivity in
        // a new task, on tab 0 and page -1, and the -9 defaults make a missing extra fail the
        // test.
        val root = Robolectric.buildActivity(CoinActivity::class.java).setup().get()
        root.binding.closeButton.performClick()
        assertTrue(root.isFinishing)
        val main = shadowOf(root).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, main.flags)
        assertEquals(0, main.getIntExtra("extra_tab", -9))
        assertEquals(-1, main.getIntExtra("extra_page", -9))
    }
}
