/*
 * Shows each Card in a RecyclerView as one picture that CardUtils draws from the card's data.
 * onCreateViewHolder builds holders through the companion create, which inflates the item layout
 * and keeps the click listener. onBindViewHolder looks up the item for the position and has the
 * holder draw it. CardsComparator tells ListAdapter how to diff old and new lists when a new list
 * is submitted.
 */
package by.peltelin.avid.android.avidreader.db

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AvApp
import by.peltelin.avid.android.avidreader.intf.OnCardClickListener
import by.peltelin.avid.android.avidreader.util.CardUtils

class CardListMaterialAdapter(private val itemClickListener: OnCardClickListener?) :
    ListAdapter<Card, CardListMaterialAdapter.CardViewHolder>(CardsComparator()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        return CardViewHolder.create(parent, itemClickListener)
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val current = getItem(position)
        if (current != null) {
            AvApp.getInstance()
            holder.bindData(current)
        }
    }

    class CardViewHolder(itemView: View, private val itemClickListener: OnCardClickListener?) :
        RecyclerView.ViewHolder(itemView) {

        private val cardPhoto: ImageView = itemView.findViewById(R.id.cardPhoto)

        fun bindData(card: Card){
            // The picture is rebuilt on every bind, so a recycled holder always replaces the
            // previous card's image.
            cardPhoto.setImageBitmap(CardUtils.createCardImage(itemView.context, card))
        }

        companion object {
            fun create(
                parent: ViewGroup,
                itemClickListener: OnCardClickListener?
            ): CardViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_material_item_new, parent, false)
                return CardViewHolder(view, itemClickListener)
            }
        }
    }

    class CardsComparator : DiffUtil.ItemCallback<Card>() {
        override fun areItemsTheSame(oldItem: Card, newItem: Card): Boolean {
            // Rows match only when they are the very same Card instance, so a reloaded list of new
            // objects counts as removals plus insertions.
            return oldItem === newItem
        }

        override fun areContentsTheSame(oldItem: Card, newItem: Card): Boolean {
            // Contents are judged by tag alone, so two cards with equal tags are drawn alike.
            return oldItem.tag == newItem.tag
        }
    }
}
