/*
 * Shows the widgets of one theme profile in a list and lets the user unlock all of them at once
 * with coins. newInstance stores the profile in the arguments, and onViewCreated reads it back to
 * fill the adapter and the view model and to set the price text on the action button. Tapping an
 * unlocked item opens a preview. Tapping a locked item, or calling onUnlockAllClick, shows the
 * coin confirm dialog, and confirming it runs unlock(). unlock() checks the balance, calls
 * CoinManager inside lifecycleScope, and logs the outcome.
 */
package com.elbelix.themechange.changer.theme

import analytics.EventNameMapper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbelix.themechange.changer.api.ResourceType
import com.elbelix.themechange.changer.coin.CoinActivity
import com.elbelix.themechange.changer.coin.CoinManager
import com.elbelix.themechange.changer.dialog.ConsumeCoinDialog
import com.elbelix.themechange.changer.dialog.DialogActionClickDispatcher
import com.elbelix.themechange.changer.dialog.ProgressDialogHelper
import com.elbelix.themechange.changer.pay.usercenter.UserCenter
import com.elbelix.themechange.changer.util.ToastUtils
import com.elbelix.themechange.changer.widget.fragment.WidgetFragment as WidgetPreviewFragment
import com.themechange.magic.widget.R
import items.WidgetItem
import kotlinx.coroutines.launch
import app.proto2.AppDetail
import app.proto2.Profile

class WidgetSetFragment : Fragment() {
    /**
     * These lazy views read rootView, so they can only be touched after onCreateView has assigned
     * it; an earlier access throws because rootView is lateinit.
     */
    private val recycler: RecyclerView by lazy { rootView.findViewById(R.id.recycler) }

    private val tvBtn: TextView by lazy { rootView.findViewById(R.id.tv_action_but) }
    private val actionBtn: View by lazy { rootView.findViewById(R.id.fl_action_but) }

    /**
     * Stays null until onViewCreated reads the arguments, and every unlock path returns early
     * while it is null.
     */
    private var themeInfo: Profile? = null
    private lateinit var rootView: View
    private lateinit var viewModel: WidgetSetViewModel
    lateinit var adapter: ThemeWidgetAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = ThemeWidgetAdapter()
        recycler.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(requireContext())
        recycler.adapter = adapter

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, even though
        // the fragment itself may live on.
        viewModel.widgets.observe(viewLifecycleOwner, WidgetSetObserver(this, 1))
        actionBtn.setOnClickListener(DialogActionClickDispatcher(this, 11))
        adapter.itemClickListener = object : ThemeWidgetAdapter.ItemClickListener {
            override fun onItemClick(item: WidgetItem) {
                // The adapter decides the lock state from the item's updateTime. A locked item
                // offers the whole profile's price, not a per-widget one.
                if (adapter.isUnlocked(item.detail.updateTime)) {
                    val activity = activity ?: return
                    val fragment = WidgetPreviewFragment.newInstance(item.detail, item.detail.category, "theme_set")
                    fragment.show(childFragmentManager)
                } else {
                    themeInfo?.let {
                        ConsumeCoinDialog.factory.show(requireActivity(), it.lastSeen.toInt()) {
                            unlock()
                        }
                    }
                }
            }
        }

        // 获取数据
        if (arguments != null) {
            // Reads the key that newInstance writes, so the two must stay in step.
            themeInfo = requireArguments().getParcelable("extra_data")
            if (themeInfo != null) {
                val itemDetails: Array<AppDetail> = themeInfo!!.widgets
                viewModel.loadData(itemDetails)
                // The button shows the profile's lastSeen value, the same number that unlock()
                // compares with the account's coins.
                tvBtn.text = themeInfo!!.lastSeen.toString()
                val items = itemDetails.map { WidgetItem(it) }
                // The adapter is filled directly here, separately from viewModel.loadData, and its
                // previous contents are replaced.
                adapter.items.clear()
                adapter.items.addAll(items)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_widget_set, container, false)
        // The view model must exist before onViewCreated, which observes it and calls loadData
        // right away.
        viewModel = ViewModelProvider(this).get(WidgetSetViewModel::class.java)
        return rootView
    }

    private fun unlock() {
        val profile = themeInfo ?: return
        EventNameMapper.logEvent(
            "event_widget_unlock_click", hashMapOf(
                "type" to "coins", "location" to "theme_set", "widget_type" to "all", "title" to profile.name
            ), null
        )
        // A missing account counts as 0 coins. For example, a price of 50 with no account gives 50
        // > 0, so the unlock fails; a price of 30 with exactly 30 coins passes, because the check
        // uses strict greater-than.
        val account = UserCenter.get().account
        val coinUnlock = profile.lastSeen
        // Not enough coins: show a hint and open the coin screen
        if (coinUnlock > (account?.coins ?: 0L)) {
            val context = context
            if (context != null) {
                ToastUtils.show(context, R.string.coin_no_insufficient_hint)
                CoinActivity.start(context)
            }
            EventNameMapper.logEvent(
                "event_widget_unlock_result", hashMapOf(
                    "type" to "coins",
                    "result" to "failed",
                    "reason" to "Not enough Coins",
                    "location" to "theme_set",
                    "widget_type" to "all",
                    "title" to profile.name
                ), null
            )
            return
        }
        // The coroutine is tied to the fragment lifecycle, so it stops if the fragment is
        // destroyed while the unlock is in flight; the progress dialog is dismissed then too.
        lifecycleScope.launch {
            // The activity is required inside the coroutine, so this runs only while the fragment
            // is attached.
            val dialogHelper = ProgressDialogHelper(requireActivity())
            dialogHelper.show()
            // The finally block dismisses the dialog even when unlockResource throws or the
            // coroutine is cancelled.
            val success = try {
                CoinManager.get().unlockResource(requireContext(), themeInfo!!.id, ResourceType.WIDGET, null)
            } finally { dialogHelper.dismiss() }
            // A null result logs nothing. True adds the profile's widgets to the view model before
            // logging success, and false logs the same failure reason as the local balance check.
            if (success != null) {
                val params = if (success) {
                    viewModel.addWidgets(themeInfo!!)
                    hashMapOf(
                        "type" to "coins", "result" to "success", "location" to "theme_set", "widget_type" to "all", "title" to themeInfo!!.name
                    )
                } else {
                    hashMapOf(
                        "type" to "coins",
                        "result" to "failed",
                        "reason" to "Not enough Coins",
                        "location" to "theme_set",
                        "widget_type" to "all",
                        "title" to themeInfo!!.name
                    )
                }
                EventNameMapper.logEvent("event_widget_unlock_result", params, null)
            }
        }
    }

    /**
     * The action button, which shows the price of all the theme's widgets: asks to spend the coins
     * through the confirm dialog, then unlocks them all.
     */
    fun onUnlockAllClick() {
        themeInfo?.let {
            ConsumeCoinDialog.factory.show(requireActivity(), it.lastSeen.toInt()) {
                unlock()
            }
        }
    }

    companion object {
        /**
         * The profile travels as a Parcelable under "extra_data", which onViewCreated reads back.
         */
        fun newInstance(theme: Profile) = WidgetSetFragment().apply {
            arguments = Bundle().apply { putParcelable("extra_data", theme) }
        }
    }
}
