package com.lornedor.foundation.lowcode.view.viewpager

import android.content.Context
import android.view.View
import com.lornedor.components.atoms.SBSCarouselView
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.view.ViewModelFactory

/**
 * A pager of carousel items. The items come from a CardsCarouselListScreenDataProvider; the pages
 * themselves are built by the host activity when it is an SBSCarouselView.SBSCarouselContainer.
 */
class CarouselViewModel(
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val data: ViewModelFactory.ScreenDataProvider?
) : SBSDesignElementModel {

    /**
     * A card category of the order-card screens: one navigation element of the configuration.
     */
    typealias SBSCardCategory = SBSNavigationElementDTO

    interface CardsCarouselListScreenDataProvider : ViewModelFactory.ScreenDataProvider {
        /**
         * The carousel items, a list of SBSCarouselView.SBSCarouselItem; anything else shows no page.
         */
        fun getItems(): Any?

        /**
         * With scrolling off, a single page shows no dots.
         */
        fun isScrollable(): Boolean = true

        fun onCarouselItemSelected(selected: SBSCarouselView.SBSCarouselItem?) {}
    }

    override fun createView(): View {
        val provider = data as? CardsCarouselListScreenDataProvider
        val items = (provider?.getItems() as? List<*>)
            ?.filterIsInstance<SBSCarouselView.SBSCarouselItem>()
            ?.let { ArrayList(it) }
        return SBSCarouselView(context, null).apply {
            contentDescription = dto.identifier
            setDotNeeded(provider?.isScrollable() ?: true)
            setCarouselItemList(items)
            setScrollListener(object : SBSCarouselView.PageScrolledCallback {
                override fun onPageScrolled(position: Int) {
                    provider?.onCarouselItemSelected(items?.getOrNull(position))
                }
            })
            // The first page is selected without a scroll.
            provider?.onCarouselItemSelected(items?.firstOrNull())
        }
    }
}
