package com.elbelix.themechange.changer.widget.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.proto2.AppDetail
import coil.imageLoader
import coil.load
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Size
import com.elbelix.themechange.changer.dialog.DialogClickDispatcher
import com.elbelix.themechange.changer.theme.previewUrl
import com.elbelix.themechange.changer.widget.WidgetSize
import com.elbelix.themechange.changer.widget.manager.WidgetManager
import com.elbelix.themechange.changer.widget.manager.toWidgetState
import com.elbelix.themechange.changer.theme.WidgetSetViewModel
import com.themechange.magic.widget.R
import app.model.WidgetInfo
import model.WidgetItem

/**
 * The preview of an unlocked widget in its three sizes (2X2, 4X2, 4X4). Set (DialogClickDispatcher's
 * default case) prepares the widget's images (preview and background) and then hands the widget, in
 * the size shown, to WidgetManager.addNewWidgetWithPreview: it becomes the pending widget, which the
 * next widget of that size the user places takes, and a launcher that can pin widgets is asked to
 * place one.
 */
class WidgetFragment : DialogFragment() {

    /**
     * This view field and the two below are null until onCreateView.
     */
    @JvmField
    var scanView: View? = null

    @JvmField
    var scanIcon: ImageView? = null

    @JvmField
    var btnSet: View? = null

    @JvmField
    var viewPager: ViewPager2? = null

    /**
     * Null when the arguments carry no detail; Set then adds nothing.
     */
    @JvmField
    var widgetInfo: AppDetail? = null

    /** The widget's type key (AppDetail.category), as the events report it. */
    @JvmField
    var widgetReportType: String? = null

    /** Where the preview was opened, as the events report it. */
    @JvmField
    var widgetReportLocation: String? = null

    /** Which of the images (false: preview, true: background) are ready for the Set in progress. */
    private val prepared = HashSet<Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shows the dialog full screen with a light theme and no title.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar)
        val args = requireArguments()
        widgetInfo = args.getParcelable(KEY_DATA)
        widgetReportType = args.getString(KEY_TYPE)
        widgetReportLocation = args.getString(KEY_LOCATION)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_widget_preview, container, false)
        scanView = view.findViewById(R.id.fl_scan)
        scanIcon = view.findViewById(R.id.iv_scan)
        btnSet = view.findViewById(R.id.tv_set)
        viewPager = view.findViewById<ViewPager2>(R.id.view_pager).apply {
            // Every page shows the same preview URL.
            adapter = SizePageAdapter(widgetInfo?.previewUrl)
        }
        btnSet?.setOnClickListener(DialogClickDispatcher(this, 7))
        view.findViewById<View>(R.id.tv_close).setOnClickListener { dismiss() }
        return view
    }

    /**
     * Always shown under the same tag.
     */
    fun show(manager: FragmentManager) = show(manager, TAG)

    /**
     * Loads one of the widget's images into the image cache; once the preview and the background
     * are both there, the widget goes to WidgetManager.addNewWidgetWithPreview. A failed load ends the Set.
     */
    fun prepareResource(context: Context, url: String, isBackground: Boolean) {
        // Full-size software bitmaps, because the pixels of a hardware bitmap cannot be read.
        val request = ImageRequest.Builder(context)
            .data(url)
            .diskCachePolicy(CachePolicy.ENABLED)
            .size(Size.ORIGINAL)
            .allowHardware(false)
            .listener(
                onSuccess = { _, _ -> onPrepared(context, isBackground) },
                onError = { _, _ -> stopScan() }
            )
            .build()
        // The load runs in the background; the listeners run when it ends.
        context.imageLoader.enqueue(request)
    }

    private fun onPrepared(context: Context, isBackground: Boolean) {
        prepared.add(isBackground)
        // The first image to finish waits for the second, in either order.
        if (prepared.size < 2) return
        // Cleared before the handover, so a later Set starts with no image ready.
        prepared.clear()
        // Without details nothing is added and the dialog stays open.
        val detail = widgetInfo ?: return
        val type = WidgetSetViewModel.toWidgetType(detail.category)
        val state = detail.toWidgetState(type)
        WidgetManager.addNewWidgetWithPreview(WidgetInfo().apply {
            widgetItem = WidgetItem().apply {
                // The page index picks the size: page 0 gives SMALL, page 2 gives LARGE, and
                // without a pager SMALL.
                widgetSize = WidgetSize.values()[viewPager?.currentItem ?: 0]
                widgetType = type
                // The item's version is the resource's key (updateTime).
                resourceVersion = state.version
            }
            widgetResource = state
        }, context.applicationContext)
        // The callback can arrive after the state has been saved, where a plain dismiss would
        // throw.
        dismissAllowingStateLoss()
    }

    private fun stopScan() {
        // An image that loaded before the failure no longer counts; a new Set must load both
        // again.
        prepared.clear()
        scanIcon?.clearAnimation()
        scanIcon?.visibility = View.GONE
        scanView?.visibility = View.GONE
        btnSet?.visibility = View.VISIBLE
    }

    /** The three sizes' pages, each showing the widget's preview. */
    private class SizePageAdapter(private val previewUrl: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Three pages, in the order of SIZES and WidgetSize.
         */
        override fun getItemCount() = SIZES.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_widget_preview_size, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.tv_size).text = SIZES[position]
            holder.itemView.findViewById<ImageView>(R.id.iv_preview).load(previewUrl)
        }
    }

    companion object {
        private const val TAG = "WidgetFragment"
        private const val KEY_DATA = "key_data"
        private const val KEY_TYPE = "key_type"
        private const val KEY_LOCATION = "key_location"
        /**
         * Page labels in WidgetSize order.
         */
        private val SIZES = arrayOf("2X2", "4X2", "4X4")

        /**
         * Type and location are only reported with the events.
         */
        fun newInstance(detail: AppDetail, type: String, location: String) = WidgetFragment().apply {
            arguments = Bundle().apply {
                putParcelable(KEY_DATA, detail)
                putString(KEY_TYPE, type)
                putString(KEY_LOCATION, location)
            }
        }
    }
}
