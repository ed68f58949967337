package by.peltelin.avid.android.avidreader.intf

import android.view.View

import by.peltelin.avid.android.avidreader.db.Card

interface OnCardClickListener {

    /**
     * Invoke scanning QR-code
     *
     * @param view       CardView
     * @param card Card
     */
    fun scanQrCodeWith(view: View, card: Card)

    /**
     * Invoke showing card information
     *
     * @param view       CardView
     * @param card Card
     */
    fun showCardInfoDialog(view: View, card: Card)

    /**
     * Invoke manage card
     *
     * @param view       CardView
     * @param card Card
     */
    fun showManageMenu(view: View, card: Card)

    /**
     * Invoke card activation
     *
     * @param view       CardView
     * @param card Card
     */
    fun activate(view: View, card: Card)
}
