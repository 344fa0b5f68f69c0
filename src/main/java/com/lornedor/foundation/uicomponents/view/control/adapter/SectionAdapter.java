/*
 * Adapter over a flat list of Value rows in which the type of each row chooses both the holder and
 * the data it binds. Type 0 is a header: it is created by createHeaderViewHolder and bound with
 * its primary object. Any other type is an item: it is created by createItemViewHolder and bound
 * with its secondary object. Subclasses provide the two factories and SectionViewHolder
 * subclasses. Each holder prepares its views in initView and receives data as an untyped Object in
 * bindData.
 */
package com.lornedor.foundation.uicomponents.view.control.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lornedor.foundation.uicomponents.view.control.PagedRecyclerViewAdapter;

import java.util.List;

public abstract class SectionAdapter<HE, IE,
	HVH extends SectionAdapter.SectionViewHolder<HE>,
	IVH extends SectionAdapter.SectionViewHolder<IE>>
	extends PagedRecyclerViewAdapter<IE, RecyclerView.ViewHolder> {

	/**
	 * Must be non-null before RecyclerView asks for getItemCount.
	 */
	private List<Value> values;

	private Object getPrimaryAt(int position) {
		return values.get(position).getPrimary();
	}

	private int getTypeAt(int position) {
		return values.get(position).getType();
	}

	public Object getSecondaryAt(int position) {
		return values.get(position).getSecondary();
	}

	@Override
	public int getItemCount() {
		return values.size();
	}

	@Override
	public int getItemViewType(int position) {
		return values.get(position).getType();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The same type test as onCreateViewHolder, so a header holder always receives primary and
		// an item holder secondary.
		if (getTypeAt(position) != 0) {
			((SectionViewHolder) holder).bindData(getSecondaryAt(position));
		} else {
			((SectionViewHolder) holder).bindData(getPrimaryAt(position));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Nonzero types are passed on unchanged, so a subclass can create several item layouts,
		// for example types 1 and 2.
		if (viewType != 0) {
			return createItemViewHolder(parent, viewType);
		}
		return createHeaderViewHolder(parent);
	}

	protected abstract SectionViewHolder createHeaderViewHolder(ViewGroup parent);
	protected abstract SectionViewHolder createItemViewHolder(ViewGroup parent, int viewType);

	public class Value<H, V> {
		private Object primary; // element bound when the type is 0 (header)
		private int type; // ViewHolder type associated
		private Object secondary; // element bound for any other type

		public Object getPrimary() {
			return primary;
		}

		public Object getSecondary() {
			return secondary;
		}

		public int getType() {
			return type;
		}

		@Override
		public boolean equals(Object o) {
			// A non-Value argument, including null, compares unequal.
			Value that = o instanceof Value ? (Value) o : null;

			if (that == null) {
				return false;
			}

			// Each object field is compared null-safely, so two rows with null primaries, equal
			// types and equal secondaries are equal.
			if ((that.getPrimary() == null ? getPrimary() == null : that.getPrimary().equals(getPrimary()))
				&& that.getType() == getType()
				&& (that.getSecondary() == null ? getSecondary() == null : that.getSecondary().equals(getSecondary()))) {
				return true;
			}

			return false;
		}
	}

	public static abstract class SectionViewHolder<T> extends RecyclerView.ViewHolder {

		protected SectionViewHolder(View itemView) {
			super(itemView);
			// Runs inside the superclass constructor before subclass field initializers, so
			// initView must not rely on fields those initializers set.
			initView(itemView);
		}

		public abstract void initView(View itemView);
		public abstract void bindData(Object data);
	}
}
