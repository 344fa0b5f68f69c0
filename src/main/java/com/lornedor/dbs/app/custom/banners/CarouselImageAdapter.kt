/*
 * Turns a list of image URL strings into carousel pages: one item per URL, each loaded into the
 * page's ImageView by Glide. The resize mode is fixed when the adapter is built and is applied on
 * every load.
 */
package com.lornedor.dbs.app.custom.banners

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.anbesabank.anbesaplus.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class CarouselImageAdapter(
    private val imageUrls: List<String>,
    private val resizeModeString: String
) : RecyclerView.Adapter<CarouselImageAdapter.ImageViewHolder>() {

    /**
     * The position indexes straight into the URL list, so it stays valid only while the list
     * matches the size reported by getItemCount.
     */
    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val imageUrl = imageUrls[position]
        holder.loadImage(imageUrl)
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the item view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_carousel_image, parent, false)
        return ImageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return imageUrls.size
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder, so a recycled holder reuses this view for each new URL.
         */
        private val imageView: ImageView = itemView.findViewById(R.id.carouselImageView)

        /**
         * Only "aspectFit" selects fitCenter; "aspectFill" and any other string, including an
         * unknown one, fall back to centerCrop.
         */
        fun loadImage(imageUrl: String) {
            val options = RequestOptions()

            // Apply the resize mode to Glide
            when (resizeModeString) {
                "aspectFit" -> options.fitCenter()
                "aspectFill" -> options.centerCrop()
                else -> options.centerCrop() // Default behavior
            }

            Glide.with(itemView.context)
                .load(imageUrl)
                .apply(options)
                .into(imageView)
        }
    }
}
