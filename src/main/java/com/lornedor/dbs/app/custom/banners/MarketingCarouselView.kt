package com.lornedor.dbs.app.custom.banners

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.viewpager2.widget.ViewPager2

import com.anbesabank.anbesaplus.R
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lornedor.dbs.app.custom.accountcarousel.bindDotIndicator
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO

/**
 * Lint is suppressed because this view needs a dto and so cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
class MarketingCarouselView(
    dto: SBSDesignElementDTO,
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val props: MarketingCarouselViewProps
    private val viewPager: ViewPager2
    private var imageUrls: List<String> = emptyList()
    private var adapter: CarouselImageAdapter? = null

    // Handler on which the auto-scroll runnable is posted
    private val autoScrollHandler = Handler(Looper.getMainLooper())

    // Set up auto-scroll logic as a property
    private var autoScrollRunnable: Runnable? = null

    init {
        // Parse properties from the design element
        props =
            Gson().fromJson(dto.props, MarketingCarouselViewProps::class.java)

        // Inflate the layout
        LayoutInflater.from(context).inflate(R.layout.view_marketing_carousel, this, true)
        orientation = VERTICAL

        viewPager = findViewById(R.id.viewPager)

        // Set height in pixels for the carousel
        val heightInDp = props.androidHeight ?: 100
        // Missing height defaults to 100dp; at density 2.0 that is 200px.
        val heightInPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            heightInDp.toFloat(),
            resources.displayMetrics
        ).toInt()
        val layoutParams = viewPager.layoutParams
        layoutParams.height = heightInPx
        viewPager.layoutParams = layoutParams

        // Pages and dots appear only once the remote config callback delivers a result.
        loadImageUrls()

        // Set up auto-scroll logic as a property
        autoScrollRunnable = object : Runnable {
            override fun run() {
                val adapter = viewPager.adapter ?: run { autoScrollHandler.postDelayed(this, 5000); return } // Retry later if no adapter is set yet
                val itemCount = adapter.itemCount
                // Wraps to the first page after the last, e.g. with 3 pages: 0→1→2→0.
                val nextItem = if (viewPager.currentItem + 1 >= itemCount) {
                    0 // Wrap around to the first page
                } else {
                    viewPager.currentItem + 1 // Go to the next page
                }
                viewPager.setCurrentItem(nextItem, true)
                // Re-posts itself, so the loop keeps running until the callback is removed.
                autoScrollHandler.postDelayed(this, 5000) // Repeat every 5 seconds
            }
        }
        // The first run is 5 seconds after construction; until the URLs have arrived it only
        // re-posts itself.
        autoScrollHandler.postDelayed(autoScrollRunnable!!, 5000)
    }

    private fun loadImageUrls() {
        SBSFoundation.remoteConfigManager.fetch(
            "home_screen_banners",
            true
        ) { result ->
            handleImageUrlsResult(result)
        }
    }

    private fun handleImageUrlsResult(result: Result<Any>) {
        when (result) {
            is Result.Success -> {
                // The cast throws if the fetched value is not a String; the JSON must be an array
                // of strings.
                val imageUrlsJson = result.data as String
                val urls: List<String> = Gson().fromJson(imageUrlsJson,
                    object : TypeToken<List<String>>() {}.type)
                setImageUrls(urls)
            }
            is Result.Error -> {
                result.exception?.printStackTrace()
                // The error path passes a one-entry list, so the view stays visible with a single
                // page.
                setImageUrls(listOf(""))
            }
        }
    }

    private fun setupCarousel() {
        if (imageUrls.isNotEmpty()) {
            // Without a configured resizing mode, the adapter falls back to "aspectFill".
            adapter = CarouselImageAdapter(imageUrls, props.reszingMode ?: "aspectFill")
            viewPager.adapter = adapter

            // Set the ViewPager to start at the first item
            viewPager.setCurrentItem(0, false)

            // Create the dot indicator layout
            val dotIndicatorLayout = LinearLayout(context).apply {
                val params = LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.CENTER_HORIZONTAL
                // 16dp gap, e.g. 48px at density 3.0.
                params.topMargin = (16 * context.resources.displayMetrics.density).toInt() // Margin between ViewPager and dots
                layoutParams = params
                orientation = HORIZONTAL
                gravity = Gravity.CENTER
            }

            bindDotIndicator(context, viewPager, dotIndicatorLayout, imageUrls.size)

            // Add the dot indicator layout to the main layout
            addView(dotIndicatorLayout)
        } else {
            viewPager.adapter = null
        }
    }

    // Set image URLs for the carousel
    private fun setImageUrls(urls: List<String>) {
        // Request each image with Glide before setting data
        urls.forEach { url ->
            Glide.with(context).load(url).preload()
        }
        imageUrls = urls
        setupCarousel()

        // The view is hidden only when the URL list is empty.
        visibility = if (urls.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clean up auto-scroll logic to prevent memory leaks
        autoScrollRunnable?.let {
            // Stops the self-reposting scroll loop once the view leaves the window.
            autoScrollHandler.removeCallbacks(it)
        }
    }
}
