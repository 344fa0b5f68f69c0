/*
 * Shows tour images as RecyclerView pages, each loaded by Glide into the item layout's image view.
 * The owner replaces the whole list through setImages, and the item count then follows that list.
 * Items go to Glide exactly as stored, so one list may mix drawable ids and strings.
 */
package com.lornedor.dbs.app.custom.tour.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.anbesabank.anbesaplus.R
import com.bumptech.glide.Glide
import com.lornedor.components.atoms.SBSImageView

class TourScreenAdapter : RecyclerView.Adapter<TourScreenAdapter.ImageViewHolder>() {

    /**
     * This is the adapter's own list: setImages copies the caller's elements into it and keeps no
     * reference to the caller's list.
     */
    private var images = ArrayList<Any>()

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: SBSImageView = itemView.findViewById(R.id.imageView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_tour_screen, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // The welcome drawable stays visible until Glide finishes loading the item.
        Glide.with(holder.itemView.context)
            .load(images[position])
            .placeholder(R.drawable.image_welcome)
            .into(holder.imageView)
    }
    fun setImages(list: ArrayList<Any>) {
        images.clear()
        images.addAll(list)
        // After the clear and refill, every item is announced as inserted starting at index 0.
        notifyItemRangeInserted(0, images.size)
    }
    override fun getItemCount(): Int = images.size
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so a holder is never reused for a different position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
