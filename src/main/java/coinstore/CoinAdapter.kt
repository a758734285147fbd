/*
 * A RecyclerView adapter over a caller-filled list of SKU items. Each row shows the item's gem
 * count and price text, and a tap passes the row's current position and item to onItemClick when
 * one is set.
 */
package coinstore

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elbelix.themechange.changer.pay.billing.model.SkuItem
import com.themechange.magic.widget.R

/**
 * The coin packs of the coin store, one row each (its coins and its price); a tap on a row is
 * handed to [onItemClick] with the row's position.
 */
class CoinAdapter(val context: Context) : RecyclerView.Adapter<CoinAdapter.ItemViewHolder>() {

    /**
     * Callers change this list directly, so they must notify the adapter themselves afterwards.
     */
    val items: MutableList<SkuItem> = ArrayList()

    var onItemClick: ((Int, SkuItem) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coin_pack, parent, false))

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        holder.gems.text = item.gems.toString()
        holder.price.text = item.price
        holder.itemView.setOnClickListener {
            // The position is read at tap time rather than captured at bind time, so it stays
            // correct after the row moves. NO_POSITION, for a row being removed, skips the
            // callback.
            val at = holder.bindingAdapterPosition
            if (at != RecyclerView.NO_POSITION) {
                onItemClick?.invoke(at, items[at])
            }
        }
    }

    override fun getItemCount(): Int = items.size

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val gems: TextView = view.findViewById(R.id.tv_coin_gems)
        val price: TextView = view.findViewById(R.id.tv_coin_price)
    }
}
