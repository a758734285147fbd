/*
 * A dialog listing payment app packages. newInstance stores the package list, channel, item and
 * title on a fresh fragment, and onCreateView inflates a shadow frame with the pay list inside it.
 * Each row shows the app's label and icon, with a mark on the channel's preferred package. Tapping
 * a row makes that package preferred and redraws the list, and the dialog dismisses itself
 * whenever it pauses.
 */
package chooser

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.SearchQuery
import app.ui.binding.AppItemBinding
import app.ui.binding.PayListBinding
import app.ui.binding.ShadowFrameBinding
import app.ui.binding.ViewBindingHolder
import com.elbelix.themechange.changer.coin.CoinClickDispatcher
import com.elbelix.themechange.changer.coin.CoinContextClickListener
import com.elbelix.themechange.changer.pay.billing.channel.PaymentChannel
import com.elbelix.themechange.changer.pay.billing.model.SkuItem
import com.themechange.magic.widget.R

/**
 * The chooser of the installed payment apps: the user picks one (the channel then prefers it) and
 * pays with it; tapping outside the list closes the chooser, as does the payment page opening.
 */
class ChooserDialogFragment : DialogFragment() {
    @JvmField
    var skuItem: SkuItem? = null

    @JvmField
    var paymentChannel: PaymentChannel? = null

    private var apps: List<String> = emptyList()
    private var title: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title is null unless newInstance was given one.
        dialog.setTitle(title)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val frame: ShadowFrameBinding = DataBindingUtil.inflate(inflater, R.layout.shadow_frame, container, false)
        frame.shadowView.setOnClickListener(CoinContextClickListener(this, 1))
        // The list is attached straight into the frame's frameLayout (attachToRoot is true), while
        // the frame itself is returned unattached for the dialog to host.
        val list: PayListBinding = DataBindingUtil.inflate(inflater, R.layout.pay_list, frame.frameLayout, true)
        list.recycleView.layoutManager = LinearLayoutManager(inflater.context)
        list.recycleView.adapter = AppAdapter()
        list.payNow.setOnClickListener(CoinClickDispatcher(this, 3))
        return frame.root
    }

    override fun onPause() {
        super.onPause()
        // Any pause, such as another activity starting in front, closes the dialog. The state-loss
        // variant does not throw if the host's state has already been saved.
        dismissAllowingStateLoss()
    }

    private inner class AppAdapter : RecyclerView.Adapter<ViewBindingHolder<AppItemBinding>>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<AppItemBinding> {
            val row: AppItemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.app_item, parent, false)
            return ViewBindingHolder(row.root, row)
        }

        override fun getItemCount() = apps.size

        override fun onBindViewHolder(holder: ViewBindingHolder<AppItemBinding>, position: Int) {
            val packageName = apps[position]
            val packageManager = holder.itemView.context.packageManager
            // runCatching turns a package that getApplicationInfo cannot find into null, so the
            // row falls back to the raw package name and shows no icon.
            val info = runCatching { packageManager.getApplicationInfo(packageName, 0) }.getOrNull()
            holder.binding.nameView.text = info?.loadLabel(packageManager) ?: packageName
            holder.binding.iconView.setImageDrawable(info?.loadIcon(packageManager))
            // INVISIBLE rather than GONE keeps the flag's space, so rows stay aligned whether or
            // not they are chosen.
            holder.itemView.findViewById<ImageView>(R.id.flag_selected)!!.visibility =
                if (paymentChannel?.preferredPackage == packageName) View.VISIBLE else View.INVISIBLE
            // The preferred package lives on the channel, not on the adapter. After a tap,
            // notifyDataSetChanged rebinds every row so the old mark is cleared and the new one is
            // shown; with no channel, a tap changes nothing.
            holder.itemView.setOnClickListener {
                paymentChannel?.preferredPackage = packageName
                notifyDataSetChanged()
            }
        }
    }

    companion object {
        /** The chooser of the apps (package names) to pay for the item with through the channel. */
        @JvmStatic
        fun newInstance(apps: ArrayList<String>, channel: PaymentChannel, skuItem: SkuItem, title: String?,
                        order: SearchQuery?): ChooserDialogFragment {
            val dialog = ChooserDialogFragment()
            dialog.apps = apps
            dialog.paymentChannel = channel
            dialog.skuItem = skuItem
            dialog.title = title
            return dialog
        }
    }
}
