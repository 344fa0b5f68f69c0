/*
 * Abstract base RecyclerView adapter that adds no members to Adapter.
 */
package com.lornedor.foundation.uicomponents.view.control;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PagedRecyclerViewAdapter<Items, VH extends RecyclerView.ViewHolder>
	extends RecyclerView.Adapter<VH> {

}
