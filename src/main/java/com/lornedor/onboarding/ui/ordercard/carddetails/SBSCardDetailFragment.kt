/*
 * Shows a card product's details inside a fragment. It inflates the layout and, in onViewCreated,
 * binds four views. It then fills them from the fragment arguments: a title, an HTML description
 * and an image URL. The description is rendered in a WebView with a transparent background. The
 * image is fetched through LowCodeController, and its container is shown or hidden depending on
 * the URL.
 */
package com.lornedor.onboarding.ui.ordercard.carddetails

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.onboarding.R

class SBSCardDetailFragment : Fragment() {
    /**
     * These lateinit views are assigned only in onViewCreated, so reading them earlier throws.
     */
    private lateinit var ivCardImage: SBSImageView
    private lateinit var imageContainer: CardView
    private lateinit var productTitle: SBSTextView
    private lateinit var productDescription: WebView

    private val mimeType = "text/html"
    private val encoding = "UTF-8"

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.onboarding_fragment_card_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ivCardImage = view.findViewById(R.id.s)
        imageContainer = view.findViewById(R.id.n)
        productTitle = view.findViewById(R.id.y)
        productDescription = view.findViewById(R.id.x)
        productDescription.run {
            scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            // The transparent background lets the layout behind the WebView show through.
            setBackgroundColor(Color.TRANSPARENT)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        // With null arguments, or a missing key, the matching view keeps its layout defaults.
        arguments?.let {
            it.getString("title")?.run {
                productTitle.text = this
            }
            it.getString("description")?.run {
                // Empty base and history URLs mean the HTML is loaded as a plain string.
                productDescription.loadDataWithBaseURL("", this, mimeType, encoding, "")
            }
            it.getString("image_url")?.run {
                // Without an image_url key, loadImage is never called and the container visibility
                // stays as inflated.
                loadImage(this)
            }
        }
    }

    private fun loadImage(url: String?) {
        url?.let {
            // The container is shown for any non-blank URL, hidden otherwise
            val visibility = if (it.isNotBlank()) {
                // With a null context nothing loads, yet the container still becomes VISIBLE; the
                // callback's second argument is ignored.
                context?.let { context ->
                    LowCodeController.loadImage(context = context,
                            url = it,
                            callBack = { drawable, _ ->
                                ivCardImage.setImageDrawable(drawable)
                            }
                    )
                }
                View.VISIBLE
            } else {
                View.GONE
            }
            imageContainer.visibility = visibility
        }
    }
}
