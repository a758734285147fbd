/*
 * Shows a list of Profile entries as grid cards with a rounded image, the name and the expiry
 * value. The items list holds any objects, but only Profile entries get content. Profile rows get
 * view type 1001 and all others 1002, yet every row inflates the same layout. Callers fill items
 * and set listener directly, and the adapter calls no notify method itself. A click on a card
 * passes its Profile to the listener.
 */
package com.elbelix.themechange.changer.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.proto2.Profile
import coil.request.CachePolicy
import com.themechange.magic.widget.R
import databinding.ThemeItemBinding
import coil.transform.RoundedCornersTransformation

class ThemeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnItemClickListener {
        fun onItemClick(item: Profile)
    }

    /**
     * Callers change this list directly, so they must notify the adapter after each change.
     */
    val items = ArrayList<Any>()

    var listener: OnItemClickListener? = null

    /**
     * The returned type is never read by onCreateViewHolder, so both types build the same holder.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is Profile) {
            1001
        } else {
            1002
        }
    }

    /**
     * Looks up the three child views one by one and stops at the first missing one, throwing with
     * that view's resource name.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.theme_item, parent, false)
        // Id of the child view that is looked up next, reported if it is missing
        var missingId = R.id.desc
        val desc = ViewBindings.findChildViewById<TextView>(view, R.id.desc)
        if (desc != null) {
            missingId = R.id.iv
            val iv = ViewBindings.findChildViewById<ImageView>(view, R.id.iv)
            if (iv != null) {
                missingId = R.id.title
                val title = ViewBindings.findChildViewById<TextView>(view, R.id.title)
                if (title != null) {
                    // The inflated root must be a RelativeLayout, or this cast throws.
                    return ItemViewHolder(
                        ThemeItemBinding(view as RelativeLayout, desc, iv, title)
                    )
                }
            }
        }
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ItemViewHolder(val binding: ThemeItemBinding) : RecyclerView.ViewHolder(binding.root)


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is ItemViewHolder -> {
                if (item is Profile) {

                    val url = item.url
                    // The radius is in pixels and is used for all four corners.
                    val radius = holder.binding.root.context.resources.getDimension(
                        R.dimen.dp_14)
                    holder.binding.iv.loadImage(
                        url, CachePolicy.ENABLED,
                        CachePolicy.ENABLED, transformations = listOf(RoundedCornersTransformation(radius, radius, radius, radius))
                    )
                    holder.binding.title.text = item.name
                    // The expiry is shown as raw toString output, without formatting.
                    holder.binding.desc.text = item.expiresAt.toString()

                    // This cast only works when the RecyclerView uses a GridLayoutManager.
                    val layoutParams =
                        holder.binding.root.layoutParams as GridLayoutManager.LayoutParams

                    val largeMargin =
                        holder.binding.root.resources.getDimensionPixelSize(R.dimen.dp_12)
                    val smallMargin =
                        holder.binding.root.resources.getDimensionPixelSize(R.dimen.dp_6)

                    // Parity counts every adapter position, non-Profile rows too. Position 4 puts
                    // largeMargin at the start and smallMargin at the end; position 5 mirrors
                    // this.
                    if (position % 2 == 0) {
                        layoutParams.marginStart = largeMargin
                        layoutParams.marginEnd = smallMargin
                    } else {
                        layoutParams.marginStart = smallMargin
                        layoutParams.marginEnd = largeMargin
                    }

                    // Setting the params again makes the view lay out with the new margins.
                    holder.binding.root.layoutParams = layoutParams
                    // The listener is read at click time, so one set later still gets the click,
                    // and a null listener drops it.
                    holder.binding.root.setOnClickListener { listener?.onItemClick(item) }
                }

            }

        }
    }

}
