/*
 * Shows an offer's title, HTML description and product image from the fragment arguments, plus a
 * button that opens a full-screen "more info" overlay. onViewCreated binds the views, reads the
 * arguments and keeps the title and description in fields. The overlay's content is built from
 * those same fields, so it only has text once onViewCreated has read the arguments. The image is
 * loaded asynchronously, and its container is shown or hidden depending on the URL.
 */
package com.lornedor.onboarding.ui.offer

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.cardview.widget.CardView
import com.lornedor.components.atoms.SBSButton
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSFullScreenOverlay
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.view.SBSOverlayGuardLayout
import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.OnboardingTranslationHelper
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseFragment

class SBSOfferDetailFragment : SBSOnboardingBaseFragment() {

    private var overlay: SBSFullScreenOverlay? = null

    private lateinit var productImage: SBSImageView

    private lateinit var imageContainer: CardView

    private lateinit var productTitle: SBSTextView

    private lateinit var productDescription: WebView

    private lateinit var offerMoreInfoButton: SBSButton

    /**
     * Copied from the arguments in onViewCreated so the overlay's detail view can show the same
     * title; stays null when the argument is absent.
     */
    private var title: String? = null

    private var description: String? = null

    private val mimeType = "text/html"

    private val encoding = "UTF-8"

    /**
     * Inflates a new detail layout on every read, with no parent. It sets the title and loads the
     * description HTML only when description is non-null.
     */
    private val detailView: View
        get() {
            val inflater = LayoutInflater.from(context)
            val themedContentDetailLayoutId = R.layout.onboarding_offer_detail_content

            @SuppressLint("InflateParams")
            val view = inflater.inflate(themedContentDetailLayoutId, null)
            val titleTextView = view.findViewById<SBSTextView>(R.id.v)
            titleTextView.text = title

            description?.let {
                val webView = view.findViewById<WebView>(R.id.z)
                // The description is raw HTML rendered as UTF-8 text/html, with an empty base URL
                // and an empty history URL.
                webView.loadDataWithBaseURL("", it, mimeType, encoding, "")
            }

            return view
        }

    /**
     * Returns the stored overlay when one is held; otherwise it builds a new overlay around a
     * guard layout.
     */
    private val moreInfoOverlay: SBSFullScreenOverlay
        get() {
            overlay?.let { return it }

            // The title and its content description both use the same localized "more_info" text.
            return SBSFullScreenOverlay.create(SBSOverlayGuardLayout(requireContext())) {
                val title = OnboardingTranslationHelper.getLocalizedText("more_info")
                it.setTitle(title)
                it.setNavIconContentDescription(getString(R.string.close_content_description))
                it.setTitleContentDescription(title)
                it.addMainView(this@SBSOfferDetailFragment.detailView)
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.onboarding_fragment_offer_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        productImage = view.findViewById(R.id.t)
        imageContainer = view.findViewById(R.id.o)
        productTitle = view.findViewById(R.id.w)
        productDescription = view.findViewById(R.id.A)
        offerMoreInfoButton = view.findViewById(R.id.u)
        val button = OnboardingTranslationHelper.getLocalizedText("more_info")
        offerMoreInfoButton.text = button
        UniqueLocatorUtils.setContentDescription(offerMoreInfoButton, button)

        // A transparent background lets the fragment layout show behind the HTML, and the web view
        // is switched to a software layer.
        productDescription.run {
            scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            setBackgroundColor(Color.TRANSPARENT)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        // With no arguments bundle, nothing is bound and the image container keeps its layout
        // default visibility.
        arguments?.let {
            it.getString("title")?.let { theTitle ->
                productTitle.text = theTitle
                title = theTitle
            }
            it.getString("description")?.let { theDescription ->
                productDescription.loadDataWithBaseURL("", theDescription, mimeType, encoding, "")
                description = theDescription
            }
            loadProductImage(it.getString("image_url"))
        }

        // The overlay is shown with an empty tag, and only when the fragment is attached to an
        // activity; otherwise the click does nothing.
        offerMoreInfoButton.setOnClickListener {
            moreInfoOverlay.run {
                this@SBSOfferDetailFragment.activity?.supportFragmentManager?.let { show(it, "") }
            }
        }
    }

    override fun onAction(actionName: String, extra: Any?) {
        TODO("Not yet implemented")
    }

    /**
     * A null URL leaves visibility untouched, and a blank URL such as " " hides the container. A
     * non-blank URL shows the container even when the context is null, in which case no image is
     * requested. The drawable arrives later through the callback.
     */
    private fun loadProductImage(url: String?) {
        url?.let {
            imageContainer.visibility = if (it.isNotBlank()) {
                context?.let { context ->
                    UniqueLocatorUtils.setContentDescriptionFromResource(
                        productImage,
                        R.string.onboarding_product_image_description
                    )
                    LowCodeController.loadImage(
                        context,
                        it
                    ) { drawable, _ ->
                        productImage.setImageDrawable(drawable)
                    }
                }
                View.VISIBLE
            } else {
                View.GONE
            }
        }

    }
}
