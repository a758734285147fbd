/*
 * Bottom dialog that lists launchable installed apps with their icons and labels, searchable by
 * label. setupContent wires the list, the close and search clicks and a text watcher, then shows a
 * spinner while a background job reads the package manager into items. Back on the main thread the
 * job hides the spinner and fills the adapter. The watcher filters the items snapshot, so typing
 * changes nothing until loading ends. onDestroyView cancels the job and drops the listener.
 */
package com.elbelix.themechange.changer.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.themechange.magic.widget.R
import databinding.DialogChoiceIconsBinding
import databinding.ItemChoiceIconsBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import l6.BaseDialogFragment
import l6.BaseDialogViewModel
import model.AppItem

class ChoiceIconsDialog : BaseDialogFragment<BaseDialogViewModel, DialogChoiceIconsBinding>() {

    companion object {

        val defaultFilter: Int = 0
    }

    /**
     * The full, unfiltered app list written by the background job. The adapter keeps its own copy
     * of whatever is shown.
     */
    var items: List<AppItem>? = null
    var adapter: ChoiceIconsAdapter? = null
    /**
     * Launched in GlobalScope, so this handle, cancelled in onDestroyView, is what stops it.
     */
    var job: Job? = null
    @JvmField var listener: OnIconSelectedListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_choice_icons_layout
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun setupContent() {
        adapter = ChoiceIconsAdapter()
        binding.iconList.run {
            layoutManager = LinearLayoutManager(this@ChoiceIconsDialog.context)
            adapter = this@ChoiceIconsDialog.adapter
        }
        binding.closeButton.setOnClickListener(DialogClickDispatcher(this, 0))

        binding.searchInput.setOnClickListener(androidx.navigation.PageClickDispatcher(this, 1))
        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // contains is case-sensitive: "Ma" matches "Maps" but not "maps". An empty key
                    // matches every app with a non-null label, and apps with a null label never
                    // match.
                    val key = binding.searchInput.text.toString()
                    val newList = items?.let { origin ->
                        ArrayList<AppItem>().also { filterList ->
                            origin.forEach { item ->
                                if (item.label?.contains(key) == true) {
                                    filterList.add(item)
                                }
                            }
                        }
                    }
                    // Null while items are still loading, which leaves the list unchanged.
                    newList?.let { adapter?.submitList(it) }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        binding.loadingView.visibility = View.VISIBLE
        AnimationUtils.loadAnimation(context, R.anim.scan_rotate_anim).let {
            binding.loadingIcon.startAnimation(it)
        }

        job = GlobalScope.launch(Dispatchers.IO) {
            // Read once. If the dialog is already detached it is null, items stay null and only
            // the spinner is hidden.
            val context = context

            if (context != null) {
                items = context.packageManager.run {
                    val list = mutableListOf<AppItem>()
                    val installed = mutableListOf<ResolveInfo>()
                    val intent = Intent().apply {
                        addCategory(Intent.CATEGORY_LAUNCHER)
                        action = Intent.ACTION_MAIN
                    }
                    // keep at most 60 launchable user-installed apps, skipping this app itself
                    queryIntentActivities(intent, PackageManager.GET_META_DATA).forEach {
                        // The cap counts accepted apps only. With 80 qualifying entries, the first
                        // 60 are kept and the rest are passed over without a lookup.
                        val max = 60
                        if (installed.size < max) {
                            val packageName = it.activityInfo.applicationInfo.packageName
                            val mode = PackageManager.GET_META_DATA
                            // A package that disappears between the query and this lookup is
                            // skipped.
                            val info = try {
                                getApplicationInfo(packageName, mode)
                            } catch (e: PackageManager.NameNotFoundException) {
                                return@forEach
                            }
                            // Keeps only apps whose uid is above 10000 and whose package name
                            // lacks the dialog's own prefix.
                            if (!packageName.startsWith("com.themechange.magic.widget") && info.uid > 10000) {
                                installed.add(it)
                            }
                        }
                    }
                    // Icons and labels are loaded in a second pass, so only the kept entries, at
                    // most 60, pay for that loading.
                    installed.forEach {
                        val packageName = it.activityInfo.applicationInfo.packageName
                        val icon = it.activityInfo.applicationInfo.loadIcon(this)
                        val label = it.activityInfo.applicationInfo.loadLabel(this)
                        list.add(AppItem(packageName, icon, label))
                    }
                    list
                }
            }
            // View updates must run on the main thread. A cancelled job does not get past this
            // switch.
            withContext(Dispatchers.Main) {
                binding.loadingView.visibility = View.GONE
                binding.loadingIcon.clearAnimation()
                // Shows the full list even if search text was typed during loading; filtering
                // takes effect on the next edit.
                items?.let { adapter?.submitList(it) }
            }
        }
    }

    override fun configureDialog(dialog: Dialog) {

    }

    override fun onViewReady() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        job?.cancel()
        listener = null
    }

    interface OnIconSelectedListener {

        fun onIconSelected(icon: String)
    }

    /**
     * Inner so it can use the dialog's layoutInflater.
     */
    inner class ChoiceIconsAdapter: RecyclerView.Adapter<ChoiceIconsAdapter.ItemViewHolder>() {

        val items = mutableListOf<AppItem>()

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = items[position]
            holder.item = item
            holder.binding.iconView.setImageDrawable(item.icon)
            holder.binding.labelView.text = item.label
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(ItemChoiceIconsBinding.inflate(layoutInflater, parent, false))
        }

        @SuppressLint("NotifyDataSetChanged")
        fun submitList(newList: List<AppItem>) {
            items.clear()
            items.addAll(newList)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return items.size
        }

        inner class ItemViewHolder(val binding: ItemChoiceIconsBinding) : RecyclerView.ViewHolder(binding.root) {

            /**
             * Set on each bind, so it follows the app currently shown as rows are recycled.
             */
            @JvmField var item: AppItem? = null

            init {
                binding.root.setOnClickListener(IconChoiceClickListener(this, this@ChoiceIconsDialog))
            }
        }
    }
}
