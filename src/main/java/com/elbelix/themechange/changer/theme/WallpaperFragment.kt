/*
 * Shows one wallpaper theme passed in the fragment arguments, lets the user unlock it with coins
 * and, once it is unlocked, applies its images to the home screen, the lock screen or both.
 * onViewCreated reads the Profile, previews its lockScreen image, and either marks it unlocked at
 * once or hands it to viewModel.loadData; UnlockConnector relabels the button whenever unlocked
 * changes. A click on the action button takes one of two paths. When unlocked, it opens a
 * WallpaperSetDialog whose listener downloads images with Coil and passes them to the two apply
 * methods. Otherwise it runs the coin unlock flow. wallpaperDialog is shared state: the apply
 * methods dismiss and clear it after a successful set, and onDestroy empties its container.
 */
package com.elbelix.themechange.changer.theme

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import coil.imageLoader
import coil.load
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.target.Target
import coil.transform.RoundedCornersTransformation
import com.elbelix.themechange.changer.api.ResourceType
import com.elbelix.themechange.changer.coin.CoinActivity
import com.elbelix.themechange.changer.coin.CoinManager
import com.elbelix.themechange.changer.dialog.ProgressDialogHelper
import com.elbelix.themechange.changer.pay.usercenter.UserCenter
import com.elbelix.themechange.changer.result.ResultActivity
import com.elbelix.themechange.changer.util.ToastUtils
import app.proto2.Profile
import analytics.EventNameMapper as EventManager
import result.ResultData
import touch.ReloadTouchListener
import com.themechange.magic.widget.R
import kotlinx.coroutines.launch

class WallpaperFragment : Fragment() {

    /**
     * Assigned in onCreateView. The lazy views below resolve through it, so none of them may be
     * read before onCreateView has run.
     */
    private lateinit var rootView: View
    private lateinit var viewModel: WallpaperViewModel
    /**
     * Stays null when there are no arguments or no Profile under EXTRA_DATA, and onActionClicked
     * then does nothing.
     */
    private var themeInfo: Profile? = null
    /**
     * A fresh dialog is created on each click on an unlocked theme. It is nulled by either apply
     * method once a set succeeds.
     */
    private var wallpaperDialog: WallpaperSetDialog? = null
    /**
     * Each view is looked up once, on first access, and then kept for the life of the fragment
     * instance.
     */
    private val bg: ImageView by lazy { rootView.findViewById(R.id.iv_bg) }
    private val tvBtn: TextView by lazy { rootView.findViewById(R.id.tv_action_but) }
    private val actionBtn: View by lazy { rootView.findViewById(R.id.fl_action_but) }
    /**
     * Called after each successful apply and from onDestroy. It is a no-op when no dialog exists.
     */
    private fun removeDialogViews() {
        wallpaperDialog?.container?.removeAllViews()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        rootView = LayoutInflater.from(context)
            .inflate(R.layout.fragment_wallpaper, container, false)
        // Scoped to this fragment, so the same view model is returned after a configuration
        // change.
        viewModel = ViewModelProvider(this)[WallpaperViewModel::class.java]
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed, even if the
        // fragment itself lives on.
        viewModel.unlocked.observe(viewLifecycleOwner, UnlockConnector(this))
        // An empty listener still makes the image clickable, so taps on it are consumed.
        bg.setOnClickListener {}
        actionBtn.setOnTouchListener(ReloadTouchListener())
        actionBtn.setOnClickListener { onActionClicked(it) }
        if (arguments != null) {
            val theme = requireArguments().getParcelable<Profile>(EXTRA_DATA)
            themeInfo = theme
            if (theme != null) {
                if (theme.unlocked) {
                    // Already unlocked themes skip loadData entirely.
                    viewModel.unlocked.value = true
                } else {
                    viewModel.loadData(theme)
                }
                // createdAt is shown as the initial label, and it is also the coin price read in
                // the unlock path. UnlockConnector replaces the label once unlocked holds a value.
                tvBtn.text = theme.createdAt.toString()
                context?.let {
                    bg.load(theme.lockScreen) {
                        memoryCachePolicy(CachePolicy.ENABLED)
                        diskCachePolicy(CachePolicy.ENABLED)
                        transformations(RoundedCornersTransformation(resources.getDimension(R.dimen.dp_14)))
                    }
                }
            }
        }
    }

    /**
     * A null themeInfo ignores the click. Otherwise an unlocked theme opens the set dialog, and
     * any other theme starts the coin unlock.
     */
    private fun onActionClicked(view: View) {
        if (themeInfo != null) {
            // A null unlocked value counts as locked.
            if (viewModel.unlocked.value == true) {
                wallpaperDialog = WallpaperSetDialog()
                wallpaperDialog!!.listener = object : WallpaperSetDialog.Listener {
                    override fun onSetLockscreen() {
                        // The event below is logged at click time, before the download finishes,
                        // so it records the choice and not whether the set succeeded.
                        loadImage(requireContext(), themeInfo!!.lockScreen) { bitmap ->
                            if (applyWallpaper(bitmap)) onWallpaperApplied()
                        }
                        EventManager.logEvent(
                            EVENT_WALLPAPER_SET_CLICK,
                            hashMapOf(
                                "type" to "lockscreen",
                                "title" to themeInfo!!.name
                            ),
                            null
                        )
                    }

                    // The home screen uses the wallpaper URL, not lockScreen, and goes through the
                    // scaled path.
                    override fun onSetWallpaper() {
                        loadImage(requireContext(), themeInfo!!.wallpaper) { bitmap ->
                            if (applyWallpaperScaled(bitmap)) onWallpaperApplied()
                        }
                        EventManager.logEvent(
                            EVENT_WALLPAPER_SET_CLICK,
                            hashMapOf(
                                "type" to "homescreen",
                                "title" to themeInfo!!.name
                            ),
                            null
                        )
                    }

                    // Home is set first, and the lock screen image is requested only after the
                    // home step returns true.
                    override fun onSetBoth() {
                        loadImage(requireContext(), themeInfo!!.wallpaper) { bitmap ->
                            // applyWallpaperScaled has already dismissed the dialog and cleared
                            // wallpaperDialog by this point, so the second step does not rely on
                            // either. It is skipped when the home step failed, as it does once the
                            // fragment has left its activity.
                            if (applyWallpaperScaled(bitmap)) {
                                loadImage(requireContext(), themeInfo!!.lockScreen)
                                { bmp ->
                                    if (applyWallpaper(bmp)) onWallpaperApplied()
                                }
                            }
                        }
                        EventManager.logEvent(
                            EVENT_WALLPAPER_SET_CLICK,
                            hashMapOf(
                                "type" to "both",
                                "title" to themeInfo!!.name
                            ),
                            null
                        )
                    }
                }
                // The dialog offers a separate lock screen only from API 24, the level at which
                // FLAG_LOCK is used below.
                wallpaperDialog!!.supportsLockScreen = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                val fm: FragmentManager = childFragmentManager
                // Showing a dialog after the state is saved would throw, so in that case the click
                // is dropped.
                if (!fm.isStateSaved) {
                    val tag = "wallpaper_set_dialog"
                    val existing = fm.findFragmentByTag(tag)
                    // A dialog left under the same tag, for example after recreation, is replaced
                    // by the fresh instance, which carries the listener and lock screen flag set
                    // above.
                    if (existing is WallpaperSetDialog) {
                        // commitAllowingStateLoss lets the removal go through without a state loss
                        // exception.
                        val ft = fm.beginTransaction()
                        ft.remove(existing).commitAllowingStateLoss()
                        try {
                            // If show throws, the error is only printed and no dialog appears.
                            wallpaperDialog!!.show(fm, tag)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        try {
                            wallpaperDialog!!.show(fm, tag)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } else {
                EventManager.logEvent(
                    EVENT_WALLPAPER_UNLOCK_CLICK,
                    hashMapOf(
                        "type" to "coins",
                        "title" to themeInfo!!.name
                    ),
                    null
                )
                // createdAt is used as the price, and the balance falls back to 0 when there is no
                // account. For example, with a price of 50 and a balance of 30, the toast shows,
                // CoinActivity opens and a failure is logged. With a balance of 50 the unlock
                // proceeds, because an equal balance passes.
                val price = themeInfo!!.createdAt
                val balance = UserCenter.getInstance().account?.coins ?: 0L
                if (price > balance) {
                    context?.let {
                        ToastUtils.show(it, R.string.coin_no_insufficient_hint)
                        CoinActivity.start(it)
                    }
                    EventManager.logEvent(
                        EVENT_WALLPAPER_UNLOCK_RESULT, hashMapOf(
                            "type" to "coins",
                            "result" to "failed",
                            "reason" to "Not enough Coins",
                            "title" to themeInfo!!.name
                        ),
                        null
                    )
                } else {
                    // Spend coins on the wallpaper while a progress dialog is shown
                    lifecycleScope.launch {
                        // Launched in lifecycleScope, so the coroutine is cancelled when the
                        // fragment is destroyed.
                        val progress = ProgressDialogHelper(requireActivity())
                        progress.show()
                        // Dismissed also when the unlock throws or the screen is left meanwhile.
                        val success = try {
                            CoinManager.getInstance()
                                .unlockResource(requireContext(), themeInfo!!.id, ResourceType.WALLPAPER, null)
                        } finally { progress.dismiss() }
                        // A null result logs nothing. A true result adds the theme through
                        // viewModel.addTheme and logs success. A false result logs a failure with
                        // the same reason as the insufficient-balance path.
                        if (success != null) {
                            EventManager.logEvent(
                                EVENT_WALLPAPER_UNLOCK_RESULT, if (success) {
                                    themeInfo?.let {
                                        // addTheme runs while the event arguments are being built,
                                        // before logEvent is called.
                                        viewModel.addTheme(it)
                                    }
                                    hashMapOf(
                                        "type" to "coins",
                                        "result" to "success",
                                        "title" to themeInfo!!.name
                                    )
                                } else {
                                    hashMapOf(
                                        "type" to "coins",
                                        "result" to "failed",
                                        "reason" to "Not enough Coins",
                                        "title" to themeInfo!!.name
                                    )
                                },
                                null
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the bitmap unscaled on the lock screen from API 24, or as the single wallpaper below
     * that; true once set. A failure is swallowed and the dialog then stays open.
     */
    private fun applyWallpaper(bitmap: Bitmap): Boolean {
        try {
            val wm = WallpaperManager.getInstance(context)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // A null crop hint uses the whole bitmap, and false turns off backup of this
                // wallpaper.
                wm.setBitmap(bitmap, null, false, WallpaperManager.FLAG_LOCK)
            } else {
                wm.setBitmap(bitmap)
            }
            // The dialog is cleaned up only after setBitmap returns without throwing.
            removeDialogViews()
            wallpaperDialog?.dismiss()
            wallpaperDialog = null
            return true
        } catch (ignored: Exception) {
            // Returning false keeps onWallpaperApplied from running, so no toast or result screen
            // appears.
            return false
        }
    }

    /**
     * Scales the bitmap to the full physical display size and sets it as the home wallpaper,
     * skipping the step if the fragment has no activity; true once set.
     */
    private fun applyWallpaperScaled(bitmap: Bitmap): Boolean {
        try {
            if (activity != null) {
                val wm = WallpaperManager.getInstance(context)
                // One step on each axis treats the wallpaper as a single page.
                wm.setWallpaperOffsetSteps(1.0f, 1.0f)
                val size = Point()
                // getRealSize includes the system bars. For example, on a 1080x2400 display a
                // 1440x2560 image is resized to exactly 1080x2400, and its aspect ratio is not
                // kept.
                requireActivity().windowManager.defaultDisplay.getRealSize(size)
                val scaled = Bitmap.createScaledBitmap(bitmap, size.x, size.y, true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    wm.setBitmap(scaled, null, false, WallpaperManager.FLAG_SYSTEM)
                } else {
                    wm.setBitmap(scaled)
                }
                removeDialogViews()
                wallpaperDialog?.dismiss()
                wallpaperDialog = null
                return true
            }
        } catch (ignored: Exception) {
        }
        return false
    }

    /**
     * Only onSuccess is overridden, so when a download fails the callback never runs, nothing is
     * set and the dialog stays open.
     */
    private fun loadImage(context: Context, url: String, callback: (Bitmap) -> Unit) {
        val request = ImageRequest.Builder(context)
            .data(url)
            .target(object : Target {
                override fun onSuccess(result: Drawable) {
                    // toBitmap converts the loaded drawable so it can be passed to
                    // WallpaperManager.
                    callback(result.toBitmap())
                }
            })
            .build()
        requireContext().imageLoader.enqueue(request)
    }

    /**
     * Does nothing once the fragment is detached. Otherwise it shows a toast and opens
     * ResultActivity with the theme thumbnail.
     */
    private fun onWallpaperApplied() {
        context?.let {
            ToastUtils.show(it, R.string.result_settings_applied)
            if (themeInfo != null) {
                ResultActivity.start(
                    requireContext(),
                    ResultData(themeInfo!!.thumbnail)
                )
            }
        }
    }

    /**
     * Clears the dialog container in case a dialog is still open when the fragment goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeDialogViews()
    }


    /**
     * Holds the fragment explicitly to reach tvBtn and getString. It is registered in
     * onViewCreated.
     */
    private class UnlockConnector(
        private val wallpaperFragment: WallpaperFragment
    ) : androidx.lifecycle.Observer<Boolean> {

        /**
         * true gives the "use" label, and false gives the unlock-with-coins label.
         */
        override fun onChanged(value: Boolean) {
            if (value) {
                wallpaperFragment.tvBtn.text = wallpaperFragment.getString(R.string.use)
            } else {
                wallpaperFragment.tvBtn.text =
                    wallpaperFragment.getString(R.string.unlocked_with_coins)
            }
        }
    }

    companion object {
        private const val EXTRA_DATA = "extra_data"
        private const val EVENT_WALLPAPER_SET_CLICK = "event_wallpaper_set_click"
        private const val EVENT_WALLPAPER_UNLOCK_CLICK = "event_wallpaper_unlock_click"
        private const val EVENT_WALLPAPER_UNLOCK_RESULT = "event_wallpaper_unlock_result"

        /**
         * Stores the Profile under EXTRA_DATA, the key onViewCreated reads.
         */
        fun newInstance(theme: Profile) = WallpaperFragment().apply {
            arguments = Bundle().apply { putParcelable(EXTRA_DATA, theme) }
        }

        /** The action button's click, for the click dispatchers. */
        @JvmStatic
        fun onActionClicked(fragment: WallpaperFragment) = fragment.onActionClicked(fragment.actionBtn)
    }
}
