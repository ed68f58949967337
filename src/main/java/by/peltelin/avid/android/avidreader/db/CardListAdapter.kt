/*
 * Feeds a RecyclerView with stored cards: ListAdapter diffs each submitted list with
 * CardsComparator, view holders are inflated from recyclerview_item, and onBindViewHolder fills a
 * holder with the card's localized names, masked lich and long date of birth. Taps on a row and on
 * its two chips pass the view and the card to the optional OnCardClickListener; with a null
 * listener the taps do nothing. The row whose serial matches the app's current card gets the
 * active title and hides its activate chip.
 */
package by.peltelin.avid.android.avidreader.db

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AvApp
import by.peltelin.avid.android.avidreader.intf.OnCardClickListener

import com.google.android.material.chip.Chip

/**
 * This is a subclass of ListAdapter implementation to provide data for RecyclerView instance
 */
class CardListAdapter(private val itemClickListener: OnCardClickListener?) :
    ListAdapter<Card, CardListAdapter.CardViewHolder>(CardsComparator()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        return CardViewHolder.create(parent, itemClickListener)
    }

    /**
     * Listeners are set again on every bind because holders are recycled; otherwise a reused row
     * would report the card it showed before.
     */
    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val current = getItem(position)
        current?.let {
            val app = AvApp.getInstance()
            holder.bindTitle(app, it)
            holder.bindFirstName(it.getFirstNameLocalized(app))
            holder.bindLastName(it.getLastNameLocalized(app))
            holder.bindLich(it.lichMasked)
            holder.bindDateOfBirth(it.dateOfBirthLongStr)
            holder.setOnClick(it)
            holder.setOnChipClicks(it)
        }
    }

    /**
     * Views are looked up once when the holder is built and reused on every later bind.
     */
    class CardViewHolder(itemView: View, private val itemClickListener: OnCardClickListener?) :
        RecyclerView.ViewHolder(itemView) {

        private val titleView: TextView = itemView.findViewById(R.id.textViewTitle)
        private val cardFirstNameItemView: TextView = itemView.findViewById(R.id.textViewFirstName)
        private val cardLastNameItemView: TextView = itemView.findViewById(R.id.textViewLastName)
        private val cardLichItemView: TextView = itemView.findViewById(R.id.textViewLich)
        private val cardDateOfBirthItemView: TextView = itemView.findViewById(R.id.textViewDateOfBirth)
        private val chipManage: Chip = itemView.findViewById(R.id.chipManage)
        private val chipActivate: Chip = itemView.findViewById(R.id.chipActivate)
        private val layout: LinearLayout = itemView.findViewById(R.id.cardLayout)

        fun bindFirstName(text: String?) {
            cardFirstNameItemView.text = text
        }

        fun bindLastName(text: String?) {
            cardLastNameItemView.text = text
        }

        fun bindLich(text: String?) {
            cardLichItemView.text = text
        }

        fun bindDateOfBirth(text: String?) {
            cardDateOfBirthItemView.text = text
        }

        fun setOnClick(card: Card) {
            layout.setOnClickListener { view -> itemClickListener?.showCardInfoDialog(view, card) }
        }

        fun setOnChipClicks(card: Card) {
            chipManage.setOnClickListener { view -> itemClickListener?.showManageMenu(view, card) }
            chipActivate.setOnClickListener { view -> itemClickListener?.activate(view, card) }
        }

        fun bindTitle(app: AvApp, current: Card) {
            // If the current card is absent and this card's serial is null, null equals null and
            // the row is shown as active.
            val isActive = current.serial == app.cardHolder.getCurrentCard()?.serial
            val titleId = if (isActive) R.string.card_title_active else R.string.card_title
            titleView.text = app.applicationContext.getString(titleId)
            // Visibility is set in both branches because a recycled holder may still carry the
            // state of a different card.
            chipActivate.visibility = if (isActive) View.GONE else View.VISIBLE
        }

        companion object {
            fun create(parent: ViewGroup, itemClickListener: OnCardClickListener?): CardViewHolder {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_item, parent, false)
                return CardViewHolder(view, itemClickListener)
            }
        }
    }

    class CardsComparator : DiffUtil.ItemCallback<Card>() {
        override fun areItemsTheSame(oldItem: Card, newItem: Card): Boolean {
            // Identity comparison: after a reload that yields new Card objects, every row counts
            // as a new item, and contents are compared only for the same object.
            return oldItem === newItem
        }

        override fun areContentsTheSame(oldItem: Card, newItem: Card): Boolean {
            // Only tag is compared, so changes to other fields of the same object do not rebind
            // the row.
            return oldItem.tag == newItem.tag
        }
    }
}
