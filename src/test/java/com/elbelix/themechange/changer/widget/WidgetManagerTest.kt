package com.elbelix.themechange.changer.widget

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.model.WidgetInfo
import app.proto2.AppDetail
import com.elbelix.themechange.changer.result.ResultActivity
import com.elbelix.themechange.changer.widget.manager.LocalWidgetManager
import com.elbelix.themechange.changer.widget.manager.PanelWidgetRegistry
import com.elbelix.themechange.changer.widget.manager.WidgetManager
import com.elbelix.themechange.changer.widget.manager.WidgetStates
import com.elbelix.themechange.changer.widget.manager.toWidgetState
import com.themechange.magic.widget.R
import db.widgetDao
import entity.WidgetState
import model.WidgetItem
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import params.ResultParams
import repository.WidgetRepository
import standin.StandInServer
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** The widget jobs, through WidgetManager as the widget providers call it, on Robolectric's widget host. */
@RunWith(RobolectricTestRunner::class)
class WidgetManagerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val widgets = AppWidgetManager.getInstance(app)
    /**
     * The shadow of AppWidgetManager: createWidget(s) places widgets and getViewFor shows the
     * views the providers last pushed for an id.
     */
    private val host = shadowOf(widgets)
    private val repo = WidgetRepository.get(app)

    /**
     * Writes an 8×8 PNG into the cache directory and returns its file: URI, so image loads in the
     * widgets resolve to a real file.
     */
    private fun png(name: String): String {
        val file = File(app.cacheDir, "$name.png")
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file)
        return Uri.fromFile(file).toString()
    }

    /**
     * The resource most tests use, version 101; its config gives a text colour, a card colour
     * without a '#' and a 50 % card alpha, which the redraw test checks as drawn.
     */
    private val panel = WidgetState(101, WidgetType.FUNCTION, "Panel", "Ocean", png("preview"), png("bg"),
        """{"textColor":"#FF00FF00","cardBgColor":"336699","cardBgAlpha":50}""")

    /** The reasons of every "widget.change" sent, and how many "widget.res.change". */
    private val reasons = mutableListOf<Int>()
    private var resChanges = 0

    @Before
    fun device() {
        // LocalWidgetManager's static state outlives a test under Robolectric; pendingInfo and the
        // private infos map are cleared, the map through reflection because it is private.
        LocalWidgetManager.pendingInfo = null
        (LocalWidgetManager::class.java.getDeclaredField("infos").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Cleared like the manager's state, so each test starts without the battery receiver and
        // brightness observer of an earlier one.
        PanelWidgetRegistry.batteryReceiver = null
        PanelWidgetRegistry.brightnessObserver = null
        // Brightness 128 of 255 is expected as "50%" (128/255 ≈ 0.50), and the sticky battery
        // intent at level 45 of 100 is what receivers registered later read as "45%".
        Settings.System.putInt(app.contentResolver, "screen_brightness", 128)
        app.sendStickyBroadcast(battery(45))
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // 100 blocks with 54 free and 54 available leave 46 used, which a drawn widget shows as
        // "46%" storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 54, 54)
        // Collects local broadcasts for the whole test: the reason extra of each "widget.change"
        // (0 when absent), and a count of the other action, "widget.res.change".
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == "widget.change") reasons.add(intent.getIntExtra("extra_reason", 0)) else resChanges++
            }
        }, IntentFilter("widget.change").apply { addAction("widget.res.change") })
    }

    /**
     * A battery intent as the system sends it: level over a scale of 100.
     */
    private fun battery(level: Int) = Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)

    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // idleFor also moves the main looper's clock on by 20 ms a turn, so delayed posts run;
            // the sleep gives worker threads time, and after 30 s the wait fails naming the step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * Pairs an item with its resource as the app does: the item takes the size, the resource's
     * type and version, and the widget id, which stays null until a host id is known.
     */
    private fun info(size: WidgetSize, resource: WidgetState, id: Int? = null) = WidgetInfo().apply {
        widgetItem = WidgetItem().apply {
            widgetId = id
            widgetSize = size
            widgetType = resource.type
            resourceVersion = resource.version
        }
        widgetResource = resource
    }

    /** Places widgets as the host does (its first layout is not the app's) and waits for their update. */
    private fun place(size: WidgetSize, count: Int = 1): IntArray {
        // The shadow first inflates widget_preview; a widget counts as updated once the provider
        // has replaced that layout, so iv_preview is no longer found.
        val ids = host.createWidgets(WidgetStates.provider(size), R.layout.widget_preview, count)
        ids.forEach { id -> await("the update") { host.getViewFor(id).findViewById<View>(R.id.iv_preview) == null } }
        return ids
    }

    /** A placed widget the table knows, as an earlier add left it. */
    private fun placed(size: WidgetSize, resource: WidgetState): Int {
        // Places one widget and writes its resource and item directly, so the table holds it as an
        // add would have left it, without the pending flow.
        val id = place(size).single()
        repo.saveResource(resource)
        repo.saveItem(info(size, resource, id).widgetItem)
        return id
    }

    /**
     * Null when the view is not in the widget's current layout.
     */
    private fun text(id: Int, view: Int) = host.getViewFor(id).findViewById<TextView>(view)?.text?.toString()

    @Test
    fun addingAWidgetBindsThePendingOneToTheNewId() {
        // The pending flow: the chosen info is held as pendingInfo, and the next MEDIUM widget the
        // host creates is expected to take it, be saved under its id and drawn, send one
        // "widget.change" with reason 1, show the success toast and open ResultActivity with the
        // resource's preview URL.
        val chosen = info(WidgetSize.MEDIUM, panel)
        WidgetManager.addNewWidgetWithPreview(chosen, app)
        await("the pending widget") { LocalWidgetManager.pendingInfo === chosen }

        val id = host.createWidget(MediumWidgetProvider::class.java, R.layout.medium_widget_provider)
        await("the new widget drawn") { text(id, R.id.tv_battery) == "45%" }

        assertNull(LocalWidgetManager.pendingInfo)
        assertEquals(listOf(1), reasons)
        assertEquals(app.getString(R.string.widget_apply_success), ShadowToast.getTextOfLatestToast())
        val saved = repo.findInfos(intArrayOf(id)).single()
        assertEquals(WidgetSize.MEDIUM, saved.widgetItem.widgetSize)
        assertEquals(panel, saved.widgetResource)
        val result = shadowOf(app).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        assertEquals(panel.previewUrl, (result.getSerializableExtra("extra_params") as ResultParams).imageUrl)
    }

    @Test
    fun aPendingWidgetWaitsForItsSizeAndOppoShowsNoResult() {
        // With the brand set to OPPO, no ResultActivity is expected after the add.
        ShadowBuild.setBrand("OPPO")
        LocalWidgetManager.pendingInfo = info(WidgetSize.LARGE, panel)

        // A SMALL widget does not take a LARGE pending info: it keeps its default layout with the
        // container, the info stays pending and no item is saved for it.
        val small = place(WidgetSize.SMALL).single()
        assertNotNull(host.getViewFor(small).findViewById<View>(R.id.container))
        assertNotNull(LocalWidgetManager.pendingInfo)
        assertNull(repo.findItem(small))

        val large = host.createWidget(LargeWidgetProvider::class.java, R.layout.large_widget_provider)
        await("the large widget drawn") { text(large, R.id.tv_battery) == "45%" }
        assertEquals(listOf(1), reasons)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun placedWidgetsAreRedrawnFromTheirResourceAndFollowTheDevice() {
        // Two LARGE widgets, but only drawn gets an item in the table, so unknown keeps its
        // default layout after the refresh.
        val (drawn, unknown) = place(WidgetSize.LARGE, 2).toList()
        repo.saveResource(panel)
        repo.saveItem(info(WidgetSize.LARGE, panel, drawn).widgetItem)

        LocalWidgetManager.initialize(app) // as the app's start-up does
        await("the refresh") { text(drawn, R.id.tv_battery) == "45%" }
        assertEquals("50%", text(drawn, R.id.tv_brightness))
        assertEquals("46%", text(drawn, R.id.tv_rom_progress))
        assertNotNull(host.getViewFor(unknown).findViewById<View>(R.id.container))
        // the resource's style: text colour, card colour without its '#', alpha 50 % of 255
        assertEquals(0xFF00FF00.toInt(), host.getViewFor(drawn).findViewById<TextView>(R.id.tv_time).currentTextColor)
        val card = host.getViewFor(drawn).findViewById<ImageView>(R.id.iv_wifi_bg)
        assertEquals(0xFF336699.toInt(), (card.colorFilter as PorterDuffColorFilter).color)
        // 50 % of 255 is 127.5, expected as 127.
        assertEquals(127, card.imageAlpha)

        // A new sticky battery intent and a change notification on the brightness URI must each
        // reach the drawn widget: 80 %, then 255/255 as "100%".
        app.sendStickyBroadcast(battery(80))
        await("the battery change") { text(drawn, R.id.tv_battery) == "80%" }
        Settings.System.putInt(app.contentResolver, "screen_brightness", 255)
        app.contentResolver.notifyChange(Settings.System.getUriFor("screen_brightness"), null)
        await("the brightness change") { text(drawn, R.id.tv_brightness) == "100%" }
    }

    @Test
    fun deletedWidgetsLeaveTheTable() {
        val deleted = placed(WidgetSize.SMALL, panel)
        val kept = placed(WidgetSize.SMALL, panel)

        // Delivers the host's delete broadcast to the widget's own provider; one "widget.change"
        // with reason 3 is expected, with the deleted item gone and the other widget's item kept.
        host.getAppWidgetProviderFor(deleted).onReceive(app,
            Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, deleted))
        await("the deletion") { reasons.isNotEmpty() }

        assertEquals(listOf(3), reasons)
        assertNull(repo.findItem(deleted))
        assertNotNull(repo.findItem(kept))
    }

    @Test
    fun choosingAnotherBackgroundRedrawsTheWidget() {
        val id = placed(WidgetSize.SMALL, panel)
        val screen = Robolectric.buildActivity(WidgetBgSelectActivity::class.java,
            Intent(app, WidgetBgSelectActivity::class.java).putExtra("extra_widget_id", id)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_backgrounds)
        // The background screen for this widget id lists the stored resources: only panel so far.
        await("the backgrounds") { list.adapter!!.itemCount == 1 }

        // A second resource under version 102; adding it sends one "widget.res.change" and the
        // open list is expected to grow to two without reopening.
        val dark = panel.copy(version = 102, name = "Dark", config = """{"textColor":"#FFFF0000"}""")
        WidgetManager.addWidgetResource(app, dark)
        await("the new background listed") { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        assertEquals(1, resChanges)

        // Picking the new background is expected to redraw with its red text colour, send reason
        // 2, move the item to version 102 and finish the screen.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        await("the redraw") { reasons.isNotEmpty() }
        assertEquals(listOf(2), reasons)
        assertEquals(0xFFFF0000.toInt(), host.getViewFor(id).findViewById<TextView>(R.id.tv_time).currentTextColor)
        assertEquals(102L, repo.findItem(id)!!.resourceVersion)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun myWidgetsListsThePlacedWidgets() {
        val small = placed(WidgetSize.SMALL, panel)
        placed(WidgetSize.LARGE, panel.copy(version = 102, name = "Dark"))
        val screen = Robolectric.buildActivity(MyWidgetActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_widgets)
        await("the list") { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }

        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // The SMALL widget saved first is expected in row 0 as "Widget 2×2", the LARGE one as
        // "Widget 4×4"; clicking a row opens the background screen for that widget's id.
        assertEquals(listOf("Panel" to "Widget 2×2", "Dark" to "Widget 4×4"), rows.map {
            it.findViewById<TextView>(R.id.tv_name).text.toString() to it.findViewById<TextView>(R.id.tv_detail).text.toString()
        })
        rows[0].performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(WidgetBgSelectActivity::class.java.name, opened.component!!.className)
        assertEquals(small, opened.getIntExtra("extra_widget_id", 0))
    }

    @Test
    fun aServerWidgetReadsBackFromTheTableAsItWasSaved() {
        val detail = AppDetail().apply {
            name = "Clock"; title = "Ocean"; iconUrl = "http://host/p.png"; updateTime = 7L; category = "clock"
        }
        // A server detail converted to a widget state; the lookup below is by 7, the detail's
        // updateTime, and 8, and only the saved state is expected back.
        val state = detail.toWidgetState(WidgetType.CLOCK)
        WidgetManager.addWidgetResource(app, state)
        await("the resource saved") { resChanges == 1 }

        assertEquals(listOf(state), widgetDao(app).findWidgetResource(listOf(7L, 8L)))
        // The detail gives no background path and no style, so the state has a null backgroundUrl
        // and toJson gives null.
        assertNull(state.backgroundUrl)
        assertNull(state.toJson())
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() {
            StandInServer.shared()
        }
    }
}
