/*
 * Extends RecyclerView with one scroll listener that does two jobs. It shows a floating button
 * once the list has scrolled away from its first item, and it reports scrolls that reach the end.
 * allowFabVisible gates the button.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.list.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class TransactionRecyclerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
) : RecyclerView(context, attributeSet) {

    var hasMoreData = false
    /**
     * Must be true for the button to appear; it is checked again each time scrolling stops.
     */
    var allowFabVisible = false

    fun addOnScrollEndListener(
        fab: View?,
        onEndReached: () -> Unit
    ) {
        // Registers a listener that toggles the FAB when scrolling stops and reports reaching the end of the list
        addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Button visibility is recomputed only when scrolling becomes idle, not on each
                // scroll step.
                if (newState == SCROLL_STATE_IDLE) {
                    val layoutManager =  getLayoutManager() as LinearLayoutManager
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    // Example: with first visible position 3 the button shows. At position 0, or
                    // at -1 for an empty list, it becomes INVISIBLE and keeps its layout space.
                    if (allowFabVisible && firstVisibleItemPosition > 0) {
                        fab?.visibility = VISIBLE
                    } else {
                        fab?.visibility = INVISIBLE
                    }
                }
            }

            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return

                val firstVisible = layoutManager.findFirstVisibleItemPosition()
                val totalItems = layoutManager.itemCount
                val visibleCount = layoutManager.childCount

                // Example: first visible 10 with 8 children and 18 items gives 18 >= 18, so
                // onEndReached fires. It fires on every scroll callback while the last item is in
                // view, so it may run many times. With no items, -1 + 0 >= 0 also fires it.
                if (firstVisible + visibleCount >= totalItems) {
                    onEndReached()
                }
            }
        })
    }
}
