/*
 * Loads a theme's icon list from the theme server on the IO dispatcher and falls back to the icons
 * passed in the arguments. Each icon is shown with the app chosen for it. The chosen map, keyed by
 * icon position, links the list to the apply step. applyIcons walks that map in position order,
 * requests one pinned shortcut per entry and reports whether any were accepted. The companion's
 * onSetImageCustomizeIcons is the outside way into that step.
 */
package com.elbelix.themechange.changer.icons

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.proto2.TextPair
import app.shortcut.CheckerRegistry
import coil.imageLoader
import coil.load
import coil.request.ImageRequest
import com.elbelix.themechange.changer.api.ThemeOwnApi
import com.elbelix.themechange.changer.dialog.DialogClickDispatcher
import com.elbelix.themechange.changer.help.HelpCustomizeIconsActivity
import com.elbelix.themechange.changer.util.ToastUtils
import com.themechange.magic.widget.R
import common.ViewClickHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A theme's icons (arguments: "key_theme_id", and "key_data", the icons the caller has: label as key,
 * image URL as value). Each icon gets the app the user chooses for it; applying puts one home-screen
 * shortcut per chosen app, drawn with the theme's icon.
 */
class IconsDetailsFragment : Fragment() {
    /**
     * Set in onCreateView, so the lazy views below must not be read before then.
     */
    private lateinit var rootView: View
    private val recycler: RecyclerView by lazy { rootView.findViewById(R.id.rv_icons) }
    private val loading: View by lazy { rootView.findViewById(R.id.pb_loading) }

    /** The theme's icons: label (key) and image URL (value). */
    val icons = ArrayList<TextPair>()

    /** The package of the app chosen for an icon, by the icon's position. */
    val chosen = HashMap<Int, String>()
    /**
     * An inner class that reads icons and chosen directly, so it keeps no data of its own.
     */
    val adapter = IconsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_icons_details, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = adapter
        view.findViewById<View>(R.id.tv_apply).setOnClickListener(DialogClickDispatcher(this, 3))
        view.findViewById<View>(R.id.tv_help).setOnClickListener {
            startActivity(Intent(requireContext(), HelpCustomizeIconsActivity::class.java))
        }
        // Missing arguments act as an empty bundle, which gives no fallback icons and theme id 0.
        val args = arguments ?: Bundle()
        // Entries of any other type are dropped, and a missing array gives an empty list.
        val given = args.getParcelableArray("key_data")?.filterIsInstance<TextPair>().orEmpty()
        val themeId = args.getLong("key_theme_id")
        loading.visibility = View.VISIBLE
        // Tied to the view's lifecycle, so the load is cancelled if the view goes away before it
        // returns.
        viewLifecycleOwner.lifecycleScope.launch {
            val list = withContext(Dispatchers.IO) { ThemeOwnApi.fetchIconList(themeId) }
            loading.visibility = View.GONE
            // The theme server's list (name = label, label = image URL); the caller's icons when
            // the server cannot be reached.
            val shown = list?.items?.map { item -> TextPair().apply { key = item.name; value = item.label } } ?: given
            icons.clear()
            icons.addAll(shown)
            // Choices are keyed by position, so old ones would point at different icons in the new
            // list.
            chosen.clear()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Puts a shortcut for each icon that has an app chosen, unless a registered checker takes
     * over first (the MIUI permission prompt).
     */
    private fun applyIcons() {
        // Without an attached activity, there is nothing to pin shortcuts through.
        val activity = activity ?: return
        if (chosen.isEmpty()) {
            ToastUtils.show(activity, R.string.icons_choose_first)
            return
        }
        // any stops at the first checker that returns true. Applying then ends here, and the user
        // has to apply again after that checker's prompt.
        if (CheckerRegistry.checkers.any { it.check(activity) }) {
            return
        }
        lifecycleScope.launch {
            var added = 0
            // Sorting makes the requests follow list order, so choices at positions 3 and 0 are
            // handled 0 first, then 3. Looping over the sorted copy also keeps later changes to
            // chosen out of this loop.
            for ((position, packageName) in chosen.toSortedMap()) {
                val icon = icons[position]
                // An app with no launch intent, or an icon whose image cannot be loaded, is
                // skipped and not counted.
                val launch = activity.packageManager.getLaunchIntentForPackage(packageName) ?: continue
                val bitmap = loadBitmap(icon.value) ?: continue
                val label = activity.packageManager.run { getApplicationLabel(getApplicationInfo(packageName, 0)) }
                // The id joins the package and the image URL, so the same app with the same icon
                // always gets one id.
                val shortcut = ShortcutInfoCompat.Builder(activity, packageName + "_" + icon.value)
                    .setShortLabel(label)
                    .setIcon(IconCompat.createWithBitmap(bitmap))
                    .setIntent(launch)
                    .build()
                // Only requests the launcher accepts are counted. With three chosen and one
                // rejected, added ends at 2 and the success message shows.
                if (ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null)) {
                    added++
                }
            }
            // If none were accepted, including when every entry was skipped, the failure message
            // shows.
            ToastUtils.show(activity, if (added > 0) R.string.icons_applied else R.string.icons_apply_failed)
        }
    }

    /** The icon image (from the image cache or the theme server), or null when it cannot be had. */
    private suspend fun loadBitmap(url: String): Bitmap? {
        val context = context ?: return null
        // Hardware bitmaps are turned off so the drawable can be turned into a software Bitmap for
        // the shortcut icon.
        val request = ImageRequest.Builder(context).data(url).allowHardware(false).build()
        // A result with no drawable gives null, which the apply loop skips.
        return context.imageLoader.execute(request).drawable?.toBitmap()
    }

    inner class IconsAdapter : RecyclerView.Adapter<ViewClickHelper>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewClickHelper =
            ViewClickHelper(this@IconsDetailsFragment, layoutInflater.inflate(R.layout.item_icons_details, parent, false))

        override fun onBindViewHolder(holder: ViewClickHelper, position: Int) {
            val icon = icons[position]
            holder.iconView.load(icon.value)
            holder.labelView.text = icon.key
            // No entry means no app picked yet, shown greyed out with the placeholder text.
            val packageName = chosen[position]
            if (packageName == null) {
                holder.appIconView.visibility = View.GONE
                holder.appView.setText(R.string.icons_no_app)
                holder.appView.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.theme_disabled))
            } else {
                val packageManager = holder.itemView.context.packageManager
                val info = packageManager.getApplicationInfo(packageName, 0)
                holder.appIconView.visibility = View.VISIBLE
                holder.appIconView.setImageDrawable(packageManager.getApplicationIcon(info))
                holder.appView.text = packageManager.getApplicationLabel(info)
                holder.appView.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.icons_app_chosen))
            }
        }

        override fun getItemCount(): Int = icons.size
    }

    companion object {
        /**
         * Lets Java callers reach this as a static method on the class.
         */
        @JvmStatic
        fun onSetImageCustomizeIcons(fragment: IconsDetailsFragment) {
            fragment.applyIcons()
        }
    }
}
