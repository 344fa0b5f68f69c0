/*
 * Shows the environments of one shared EnvironmentList as tappable text rows, coloured by whether
 * each is the selected or the default environment. A tap on an environment other than the selected
 * one mutates that same EnvironmentList in place: it sets defaultEnvironment, redraws every row,
 * and passes the environment to ChangeEnvironmentViewModel.saveEnvironment. A toast confirms the
 * change.
 */
package com.lornedor.foundation.common.configuration.changeenvironment

import android.annotation.SuppressLint
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.foundation.R
import com.lornedor.foundation.common.configuration.changeenvironment.viewmodel.ChangeEnvironmentViewModel
import com.lornedor.foundation.landingpage.view.LandingPageActivity

class ChangeEnvironmentAdapter(
    private val context: LandingPageActivity,
    private val environmentList: EnvironmentList
) : RecyclerView.Adapter<ChangeEnvironmentAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Rows are built in code rather than inflated, so all row styling lives in this block.
        val sbsTextView = SBSTextView(context, null).apply {
            setStyle(SBSTextView.SBSTextViewStyle.CALLOUT_REGULAR.label)
            setTextAlignment(SBSTextView.SBSTextViewAlignment.CENTER)
            setTextColor(ContextCompat.getColor(context, R.color.primary_text))
            setPadding(
                resources.getDimension(R.dimen.item_padding).toInt(),
                resources.getDimension(R.dimen.item_padding).toInt(),
                resources.getDimension(R.dimen.item_padding).toInt(),
                resources.getDimension(R.dimen.item_padding).toInt()
            )
            // getDimension already returns pixels, so the size is applied as PX; a scaled unit
            // would scale it a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.item_text_size))
        }
        return ViewHolder(sbsTextView)
    }

    @SuppressLint("NotifyDataSetChanged")
    inner class ViewHolder(val label: TextView) : RecyclerView.ViewHolder(label) {
        fun onItemClick(view: View) {
            // remember the clicked environment, refresh the item colors and apply it
            val clickedEnvironment = environmentList.environments[adapterPosition]
            val selectedEnvironment = environmentList.selectedEnvironment

            // Environment is a data class, so this compares every constructor field, not identity.
            // Tapping the selected row does nothing, but tapping the current default again
            // re-saves it.
            if (clickedEnvironment != selectedEnvironment) {
                environmentList.defaultEnvironment = clickedEnvironment
                // A full refresh is needed because the previously default row must also change
                // colour, not just the tapped one.
                notifyDataSetChanged()
                applyEnvironment(clickedEnvironment)
            }
        }

        init {
            label.setOnClickListener(::onItemClick)
        }
    }

    /**
     * Takes a nullable environment; null only shows the short "not changed" toast and saves
     * nothing.
     */
    private fun applyEnvironment(environment: EnvironmentList.Environment?) {
        if (environment != null) {
            Toast.makeText(
                context, context.getString(R.string.environment_changed, environment.displayName),
                Toast.LENGTH_LONG
            ).show()
            // A fresh view model is created per save, so no state carries over between taps.
            val changeEnvironmentViewModel = ChangeEnvironmentViewModel()
            changeEnvironmentViewModel.saveEnvironment(context, environment)
        } else {
            Toast.makeText(
                context, context.getString(R.string.environment_not_changed),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.label.text = environmentList.environments[position].displayName
        // The first matching branch wins, so an environment that is both selected and default gets
        // the selected colour.
        val color = when (environmentList.environments[position]) {
            environmentList.selectedEnvironment -> R.color.selected_environment_color
            environmentList.defaultEnvironment -> R.color.default_environment_color
            else -> R.color.environment_text_color
        }
        // set the color based on the item's environment
        holder.label.setTextColor(context.resources.getColor(color, null))
    }

    /**
     * The row count always follows the current list size, with no copy held by the adapter.
     */
    override fun getItemCount(): Int {
        return environmentList.environments.size
    }
}
