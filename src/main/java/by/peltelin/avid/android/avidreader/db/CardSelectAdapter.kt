/*
 * Lists cards for the user to pick one. Each row shows the localized first and last name, the
 * masked lich, the short date of birth and a photo decoded from Base64. onBindViewHolder fills the
 * row through the holder's bind methods and then ties the row's click to the listener. The
 * companion create inflates the short row layout and passes the listener into each holder. The
 * nested comparator drives ListAdapter's diffing.
 */
package by.peltelin.avid.android.avidreader.db

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import by.peltelin.avid.android.avidreader.R
import by.peltelin.avid.android.avidreader.app.AvApp
import by.peltelin.avid.android.avidreader.util.CommonUtils

class CardSelectAdapter(private val itemClickListener: OnItemClickListener?) :
    ListAdapter<Card, CardSelectAdapter.CardViewHolder>(CardsComparator()) {

    /**
     * Receives the clicked layout view and the card bound to that row; the adapter always passes a
     * non-null card.
     */
    interface OnItemClickListener {
        fun select(view: View?, card: Card?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        return CardViewHolder.create(parent, itemClickListener)
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val current = getItem(position)
        // The app instance is passed to the Card getters that localize the names.
        val avApp = AvApp.getInstance()
        holder.bindFirstName(current.getFirstNameLocalized(avApp))
        holder.bindLastName(current.getLastNameLocalized(avApp))
        holder.bindLich(current.lichMasked)
        holder.bindDateOfBirth(current.dateOfBirthShortStr)
        holder.bindCardPhoto(current.photo)
        // The click handler is set again on each bind so that a recycled holder reports its
        // current card, not the one it showed before.
        holder.setOnClick(current)
    }

    class CardViewHolder(itemView: View, private val itemClickListener: OnItemClickListener?) :
        RecyclerView.ViewHolder(itemView) {

        private val cardFirstNameItemView: TextView = itemView.findViewById(R.id.textViewFirstName)
        private val cardLastNameItemView: TextView = itemView.findViewById(R.id.textViewLastName)
        private val cardLichItemView: TextView = itemView.findViewById(R.id.textViewLich)
        private val cardDateOfBirthItemView: TextView =
            itemView.findViewById(R.id.textViewDateOfBirth)
        private val cardPhoto: ImageView = itemView.findViewById(R.id.cardPhoto)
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

        /**
         * Photo is Base64 text: it is decoded to bytes, then to a bitmap.
         */
        fun bindCardPhoto(photo: String?) {
            if (photo != null) {
                val bytes = CommonUtils.fromBase64(photo)
                // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable
                // image.
                val photoBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                cardPhoto.setImageBitmap(photoBitmap)
            } else {
                // Clearing the image keeps a recycled row from showing the previous card's photo.
                cardPhoto.setImageDrawable(null)
            }
        }

        fun setOnClick(card: Card) {
            // Clicks are caught on the inner cardLayout rather than the whole itemView; with a
            // null listener, taps do nothing.
            layout.setOnClickListener { view ->
                itemClickListener?.select(view, card)
            }
        }

        companion object {
            fun create(
                parent: ViewGroup,
                itemClickListener: OnItemClickListener?
            ): CardViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_short_item, parent, false)
                return CardViewHolder(view, itemClickListener)
            }
        }
    }

    class CardsComparator : DiffUtil.ItemCallback<Card>() {
        override fun areItemsTheSame(oldItem: Card, newItem: Card): Boolean {
            // Items match only by reference, so new Card objects for the same card show up as
            // changed rows.
            return oldItem === newItem
        }

        override fun areContentsTheSame(oldItem: Card, newItem: Card): Boolean {
            // Only tag is compared, so changes in other fields do not count as a content change.
            return oldItem.tag == newItem.tag
        }
    }
}
