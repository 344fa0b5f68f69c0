/*
 * A RecyclerView adapter that shows one QR page for each QRCodeListItem. The list is replaced as a
 * whole with setItems or changed one entry at a time with updateItem. Each bind first tints the
 * labels and icons, then fills in the QR image, the account label and the amount area. Whether an
 * item has an amount picks one of two layouts: the formatted amount with a reset action, or a
 * request action. Taps go to the listener passed in at construction; reset passes the bound item
 * and request passes nothing.
 */
package com.lornedor.dbs.app.custom.qrcode.generator.qrcodepageradapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.anbesabank.anbesaplus.R
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.dbs.app.utils.getLocalizedString
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.lowcode.controller.LowCodeController

class QRPagerAdapter(
    private val context: Context,
    private val itemClickListener: QRPagerItemClickListener,
) : RecyclerView.Adapter<QRPagerAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val qrCodeImage: SBSImageView = itemView.findViewById(R.id.ivQrCode)
        val bankAccountText: SBSTextView = itemView.findViewById(R.id.tvBankAccount)
        val requestAmountText: SBSTextView = itemView.findViewById(R.id.tvReqAmount)
        val amountText: SBSTextView = itemView.findViewById(R.id.tvAmount)
        val resetText: SBSTextView = itemView.findViewById(R.id.tvResetText)
        val resetAmountIcon: SBSImageView = itemView.findViewById(R.id.ivResetAmount)
        val requestAmountIcon: SBSImageView = itemView.findViewById(R.id.ivReqAmount)
        val requestAmountLayout: LinearLayout= itemView.findViewById(R.id.llRequestAmount)
        val resetAmountLayout: LinearLayout = itemView.findViewById(R.id.llResetAmount)

    }

    private var items = arrayListOf<QRCodeListItem>()

    init {
        // Stable ids together with position-based ids from getItemId tie each id to a slot, not to
        // an item. A replacement through updateItem therefore counts as a change to the same item.
        setHasStableIds(true)
    }

    private fun applyTheme(holder: ViewHolder) {
        // ThemeConfig.iconColor is nullable; when it is unset, the textColor resource is used
        // instead.
        val iconColor = ThemeConfig.iconColor
            ?: ContextCompat.getColor(context, R.color.textColor)

        holder.requestAmountText.setTextColor(iconColor)
        holder.resetText.setTextColor(iconColor)
        holder.requestAmountIcon.imageTintList = ColorStateList.valueOf(iconColor)
        holder.resetAmountIcon.imageTintList = ColorStateList.valueOf(iconColor)
        holder.bankAccountText.setTextColor(iconColor)
    }

    private fun bindItem(item: QRCodeListItem, holder: ViewHolder) {
        holder.qrCodeImage.setImageBitmap(item.qrCode)
        // The label is the user name and the account number joined by " - ".
        holder.bankAccountText.text = "${item.userName} - ${item.accountNumber}"
        holder.requestAmountText.text = getLocalizedString(requestAmountKey, LowCodeController.PACKAGE.BANKING)
        holder.resetText.text = getLocalizedString(resetAmountKey, LowCodeController.PACKAGE.BANKING)

        val amount = item.amount

        // Each branch sets all three views explicitly. A recycled holder would otherwise keep the
        // visibility left by its previous item.
        if(amount != null) {
            holder.requestAmountLayout.visibility = View.GONE
            holder.amountText.visibility = View.VISIBLE
            holder.resetAmountLayout.visibility = View.VISIBLE

            // The Double is passed to the builder as text. For example, 150.0 becomes the string
            // "150.0" before it is formatted with the item's currency.
            holder.amountText.text = Amount.Builder()
                .setAmountFromString(amount.toString())
                .setCurrency(item.currency)
                .build()
                .formatWholeCurrency()

        } else {
            holder.amountText.visibility = View.GONE
            holder.requestAmountLayout.visibility = View.VISIBLE
            holder.resetAmountLayout.visibility = View.GONE
        }

        // Both listeners are set again on every bind. This way the reset callback captures the
        // item currently shown, not one left from an earlier bind of this holder.
        holder.requestAmountLayout.setOnClickListener {
            itemClickListener.onRequestClick()
        }

        holder.resetAmountLayout.setOnClickListener {
            itemClickListener.onResetClick(item)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        applyTheme(holder)
        bindItem(item, holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.qr_code_pager_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * The caller's list is kept by reference, not copied. Later updateItem writes go into that
     * same list object.
     */
    fun setItems(items: ArrayList<QRCodeListItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    fun updateItem(position: Int, newItem: QRCodeListItem) {
        // An out-of-range position is ignored silently, with no write and no change notification.
        if (position < 0 || position >= items.size)
            return
        items[position] = newItem
        notifyItemChanged(position)
    }

    override fun getItemId(position: Int): Long = position.toLong()

    companion object {
        private const val requestAmountKey = "qr_request_amount_key"
        private const val resetAmountKey = "qr_reset_amount_key"
    }
}
