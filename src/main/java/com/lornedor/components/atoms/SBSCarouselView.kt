/*
 * Shows a swipeable carousel. Pages come from a ViewPager2 and page dots come from a TabLayout,
 * both inflated from one layout. Fragments for each page are created by an SBSCarouselContainer,
 * which must be the view's context for an adapter to be set. TabLayoutMediator links the dots to
 * the pages, and page selections are passed on to a PageScrolledCallback. Call setDotNeeded before
 * setCarouselItemList, because dot hiding is checked only there.
 */
package com.lornedor.components.atoms

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lornedor.components.R
import org.json.JSONObject

class SBSCarouselView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /** De-activate dots if needed */
    private var dotNeed = true
    /**
     * Lazy lookups are only valid after initView has inflated the layout into this view, which the
     * init block ensures.
     */
    private val viewPager by lazy { findViewById<ViewPager2>(R.id.n1) }
    private val tabLayout: TabLayout by lazy { findViewById<TabLayout>(R.id.o1) }

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.i, this, true)
        // The pager's direction copies the device configuration, so swipe order follows RTL
        // locales.
        viewPager.layoutDirection =
            if (resources.configuration.layoutDirection == LAYOUT_DIRECTION_RTL) {
                LAYOUT_DIRECTION_RTL
            } else {
                LAYOUT_DIRECTION_LTR
            }
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        // Tabs get no text
    }

    fun setDotNeeded(isDotNeed: Boolean) {
        dotNeed = isDotNeed
    }

    fun setCarouselItemList(carouselItemList: ArrayList<SBSCarouselItem>?) {
        if (context is SBSCarouselContainer) {
            // The adapter is set only when the hosting context implements SBSCarouselContainer.
            viewPager.adapter = ScreenSlidePagerAdapter(context as SBSCarouselContainer, carouselItemList)
        }

        // The mediator creates one tab per page, and configureTab leaves each tab blank, so the
        // tabs act as dots.
        TabLayoutMediator(
            tabLayout,
            viewPager,
            { tab, position ->
                configureTab(tab, position)
            }
        ).apply {
            if (isAttached().not()) attach()
        }

        // de-activate dots if needed
        if (dotNeed.not() && viewPager.adapter?.itemCount == 1) tabLayout.visibility = View.GONE

    }

    fun setScrollListener(pageScrolledCallback: PageScrolledCallback) {
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // This reports selections, not scroll offsets, so it fires once for each newly
                // selected page.
                pageScrolledCallback.onPageScrolled(position)
            }
        })
    }

    class ScreenSlidePagerAdapter(
        private val carouselContainer: SBSCarouselContainer,
        private val items: ArrayList<SBSCarouselItem>?
    ) : FragmentStateAdapter(carouselContainer.getHostActivity()) {

        /**
         * A null list yields zero pages.
         */
        override fun getItemCount(): Int = items?.size ?: 0

        override fun createFragment(position: Int): Fragment {
            // ViewPager2 only asks for positions below getItemCount, so items is non-null whenever
            // this runs.
            return carouselContainer.createFragment(items?.get(position))
        }
    }

    interface PageScrolledCallback {
        fun onPageScrolled(position: Int)
    }

    interface SBSCarouselItem {
        fun getIdentifier(): String
        fun getTitle(): String
        fun getSubtitle(): String?
        fun getPayload(): Any?
        fun toJson(): JSONObject? = null
    }

    interface SBSCarouselContainer {
        fun createFragment(carouselItem: SBSCarouselItem?): Fragment
        fun getHostActivity(): FragmentActivity
    }
}
