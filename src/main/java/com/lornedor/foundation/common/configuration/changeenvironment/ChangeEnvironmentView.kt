/*
 * Builds the content of the environment picker. It inflates its layout, loads the environment list
 * through its own ChangeEnvironmentViewModel, and wires a vertical list with dividers to a
 * ChangeEnvironmentAdapter. When loading returns null, no adapter is set and the list shows
 * nothing.
 */
package com.lornedor.foundation.common.configuration.changeenvironment

import android.annotation.SuppressLint
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.foundation.R
import com.lornedor.foundation.common.configuration.changeenvironment.viewmodel.ChangeEnvironmentViewModel
import com.lornedor.foundation.landingpage.view.LandingPageActivity

@SuppressLint("ViewConstructor")
class ChangeEnvironmentView(
    context: LandingPageActivity,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {
    companion object {
        /**
         * Inside a companion object, this is the companion itself, so the name ends in
         * "$Companion"; ManageNamespace uses it as the bottom-sheet fragment tag.
         */
        val TAG: String = this::class.java.name
    }

    private val viewModel = ChangeEnvironmentViewModel()

    init {
        // Inflating with this as root attaches the children, which findViewById in setupList
        // relies on.
        LayoutInflater.from(context).inflate(R.layout.change_environment_view, this)
        setupList(context)
    }

    private fun setupList(context: LandingPageActivity) {
        val environmentList = viewModel.loadEnvironmentList(context)

        val recyclerView: RecyclerView = findViewById( R.id.environment_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = environmentList?.let { ChangeEnvironmentAdapter(context, it) }
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

    }
}
