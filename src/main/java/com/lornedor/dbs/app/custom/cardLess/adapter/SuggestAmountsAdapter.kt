/*
 * Shows amount strings as tappable items, with at most one selected at a time. A tap toggles the
 * selection, repaints the old and new rows, and passes the chosen amount to onClick, or null when
 * the item is deselected. Binding colours each row from selectedPosition, so the click handler
 * only changes that field and asks for rebinds.
 */
package com.lornedor.dbs.app.custom.cardLess.adapter

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.anbesabank.anbesaplus.R
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.theme.ThemeConfig

class SuggestAmountsAdapter(private val onClick: (String?) -> Unit) : RecyclerView.Adapter<SuggestAmountsAdapter.ViewHolder>() {
	private var amounts: ArrayList<String> = ArrayList()
	private var selectedPosition: Int? = null
	
	override fun getItemCount() = amounts.size
	
	
	override fun onBindViewHolder(holder: ViewHolder, position: Int) = bindItem(holder, position)
	private fun bindItem(holder: ViewHolder, position: Int) {
		val ctx = holder.textView.context
		val selected = (selectedPosition != null && position == selectedPosition!!)
		val item = amounts[position]
		holder.textView.text = item
		// mutate() gives this row its own drawable state, so setting its colour does not repaint
		// other rows that share the resource.
		val background = ContextCompat.getDrawable(ctx, R.drawable.suggested_amount_bg)?.mutate()
		// Only a gradient background can be tinted; any other drawable is used as is
		(background as? GradientDrawable)?.setColor(if (selected) ThemeConfig.primaryColor ?: ContextCompat.getColor(ctx, R.color.blue) else ContextCompat.getColor(ctx, R.color.gray))
		holder.textView.background = background
		
		holder.textView.setTextColor(if (selected) ContextCompat.getColor(ctx, R.color.white) else ContextCompat.getColor(ctx, R.color.black))
		
		holder.textView.setOnClickListener { onItemClicked(position, item, it) }
		
	}
	/**
	 * Tapping the selected row clears the selection, and tapping another row moves it there. For
	 * example, with row 2 selected, tapping row 5 refreshes rows 2 and 5 and sends row 5's amount;
	 * tapping row 5 again refreshes it and sends null.
	 */
	private fun onItemClicked(position: Int, amount: String, view: View) {
		val wasSelected = (selectedPosition != null && selectedPosition == position)
		val oldPosition = selectedPosition
		selectedPosition = if (wasSelected) null else position
		
		oldPosition?.let { notifyItemChanged(it) }
		notifyItemChanged(position)
		
		onClick(if (wasSelected) null else amount)
	}
	override fun onCreateViewHolder(p: ViewGroup, i: Int) = ViewHolder(LayoutInflater.from(p.context).inflate(R.layout.item_suggested_amount, p, false))
	
	/**
	 * Each position is its own view type, so a holder is never reused for a different position.
	 */
	override fun getItemViewType(position: Int) = position
	override fun getItemId(position: Int) = position.toLong()
	
	
	fun setAmounts(amountsList: ArrayList<String>) {
		this.amounts.clear()
		this.amounts = amountsList
		notifyDataSetChanged()
	}
	
	inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
		val textView: SBSTextView = v.findViewById(R.id.tvSuggestedAmountItem)
	}
	
	
}
