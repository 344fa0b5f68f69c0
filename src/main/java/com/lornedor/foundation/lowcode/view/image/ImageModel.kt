/*
 * Turns an image design element into a view: createView puts one image view, picked by the image
 * source type in the Gson-parsed props, into a fresh LinearLayout. API sources get a URL from the
 * data provider and load it through LowCodeController.loadImage, whose callback sets the drawable.
 * Local sources look up a drawable resource by name, and other types give an empty SBSImageView.
 * The image size type sets the row height, the scale type of API images and whether they sit in a
 * rounded CardView.
 */
package com.lornedor.foundation.lowcode.view.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import com.google.gson.Gson
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.foundation.R
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.ImageProps
import com.lornedor.foundation.data.network.entity.lowcode.props.ImageSourceType
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class ImageModel(
    private val packageName: LowCodeController.PACKAGE,
    private val designDto: SBSDesignElementDTO,
    private val context: Context,
    private val dataProvider: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel{
    companion object

    /**
     * This is a pixel value, since LinearLayout.LayoutParams take raw pixel sizes rather than dp.
     */
    private val fixedHeight = 500
    private val cornerRadius = context.resources.getDimension(R.dimen.a)

    private val props: ImageProps = Gson().fromJson(designDto.props, ImageProps::class.java)

    enum class ImageSizeType(val value: String) {
        CARD("card"),
        OTHER("other");

        companion object {
            fun fromValue(value: String?): ImageSizeType? {
                return values().find { it.value == value }
            }
        }
    }

    private fun addImageToLayout(linearLayout: LinearLayout) {
        val view = createImageView()
        // Card images get a fixed 500 px height, while OTHER, unknown or missing types wrap their
        // content; width always fills the parent.
        val secondDimension = when (ImageSizeType.fromValue(props.imageType)) {
            ImageSizeType.CARD -> fixedHeight
            else -> LinearLayout.LayoutParams.WRAP_CONTENT
        }

        linearLayout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, secondDimension)
    }

    private fun wrapInCard(sbsImageView: SBSImageView): View {
        return CardView(context).apply {
            radius = cornerRadius
            addView(sbsImageView)
        }
    }

    private fun createApiImageView(): View {
        val imageView = SBSImageView(context, null)
        // The scale type is set before any drawable arrives. The URL is resolved only when the
        // provider implements ImageModelDataProvider, so otherwise, or on a null URL, the view
        // stays blank.
        imageView.applyScaleType()

        (dataProvider as? ImageModelDataProvider)?.resolveImageUrl(props.imageSource.value)?.let { imageUrl ->
            LowCodeController.loadImage(imageView.context, imageUrl) { drawable: Drawable?, _: LowCodeController.ImageStatus ->
                imageView.setImageDrawable(drawable)
            }
        }

        // Only API images are put in a card, so a local image with the card type gets the fixed
        // height but no rounded corners.
        return if (ImageSizeType.fromValue(props.imageType) == ImageSizeType.CARD) {
            wrapInCard(imageView)
        } else {
            imageView
        }
    }

    private fun createLocalImageView(): SBSImageView {
        return SBSImageView(context, null).apply {
            adjustViewBounds = true
            val resourceId = resources.getIdentifier(
                props.imageSource.value,
                "drawable",
                context.packageName
            )
            // getIdentifier returns 0 when no drawable of that name exists in the app package,
            // which leaves the view empty.
            if (resourceId != 0) {
                setImageDrawable(ResourcesCompat.getDrawable(resources, resourceId, context.theme))
            }
        }
    }

    private fun createImageView(): View {
        return when (ImageSourceType.fromValue(props.imageSource.imageSourceType)) {
            ImageSourceType.API -> createApiImageView()
            ImageSourceType.LOCAL -> createLocalImageView()
            else -> SBSImageView(context, null)
        }
    }

    private fun SBSImageView.applyScaleType() {
        // CARD and OTHER both stretch with FIT_XY and ignore the aspect ratio; only a missing or
        // unknown type keeps CENTER_INSIDE.
        scaleType = if (ImageSizeType.fromValue(props.imageType) in listOf(ImageSizeType.CARD, ImageSizeType.OTHER)) {
            ImageView.ScaleType.FIT_XY
        } else {
            ImageView.ScaleType.CENTER_INSIDE
        }
    }

    override fun createView(): View {
        return LinearLayout(context).apply {
            tag = "image_view"
            addImageToLayout(this)
        }
    }
}
