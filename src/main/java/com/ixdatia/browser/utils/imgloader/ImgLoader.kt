/*
 * Configures the Fresco image pipeline once and binds images to SimpleDraweeView instances, each
 * loader setting its own rounding, placeholder and scale type. init has to run before any loader,
 * because they all go through Fresco to build controllers or set URIs. Most loaders build an
 * ImageRequest and pass the view's current controller in as the old controller. A few call
 * setImageURI directly. getBitmap is separate from the pipeline: it fetches and decodes an image
 * over a plain HttpURLConnection and blocks its caller.
 */
package com.ixdatia.browser.utils.imgloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.support.annotation.DrawableRes
import com.facebook.common.memory.MemoryTrimType
import com.facebook.common.memory.MemoryTrimmable
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.ixdatia.browser.R
import com.ixdatia.browser.utils.LogUtils
import java.net.HttpURLConnection
import java.net.URL

object ImgLoader {

    /**
     * Exposes the object as a static field, so Java callers can write ImgLoader.instance.
     */
    @JvmField
    val instance = this

    /**
     * Built when the object is first initialized, with MemoryTrimLogger registered before init
     * passes this registry to the pipeline config.
     */
    private val frescoMemoryTrimmableRegistry = NoOpMemoryTrimmableRegistry.getInstance().apply {
        registerMemoryTrimmable(MemoryTrimLogger)
    }

    fun init(context: Context) {
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, with no alpha channel. A
        // 1000x1000 bitmap therefore takes about 2 MB instead of 4 MB. Downsampling and resizing
        // of network images shrink decoded bitmaps further.
        Fresco.initialize(context, ImagePipelineConfig
                .newBuilder(context)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setDownsampleEnabled(true)
                .setResizeAndRotateEnabledForNetwork(true)
                .setMemoryTrimmableRegistry(frescoMemoryTrimmableRegistry)
                // Java-only pipeline: no native library is loaded.
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build()
        )
    }

    fun loadBookCover(view: SimpleDraweeView?, url: String?) {
        // Only a null view returns early. A null url is still parsed and requested, so the
        // placeholder set below stays visible.
        view ?: return
        view.hierarchy.roundingParams = RoundingParams.fromCornersRadius(5.0f)
        view.hierarchy?.setPlaceholderImage(R.drawable.bg_book_normal)
        val uri = Uri.parse(url ?: "")
        val request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .build()
        // Passing the old controller lets Fresco reuse it when the view is recycled, for example
        // in a list, instead of building one from scratch.
        view.controller = Fresco.newDraweeControllerBuilder()
                .setOldController(view.controller)
                .setImageRequest(request)
                .build()
    }

    fun loadImg(view: SimpleDraweeView?, url: String?, ratio: Float = 0.0f) {
        view ?: return
        view.hierarchy.roundingParams = RoundingParams.fromCornersRadius(5.0f)
        val uri = Uri.parse(url ?: "")
        val request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .build()
        view.controller = Fresco.newDraweeControllerBuilder()
                .setOldController(view.controller)
                .setImageRequest(request)
                .build()
        // Applied only when positive, so the default 0 leaves the view's ratio unchanged. The
        // ratio is width over height: 1.5 on a 300 px wide view gives 200 px of height.
        if (ratio > 0) {
            view.aspectRatio = ratio
        }
    }

    fun loadShuJiaTopCover(view: SimpleDraweeView?, url: String?) {
        // Unlike loadBookCover, a null url returns before the view is touched, so whatever it
        // showed before stays.
        url ?: return
        view ?: return
        view.hierarchy.roundingParams = RoundingParams.fromCornersRadius(5.0f)
        view.hierarchy?.setPlaceholderImage(R.drawable.bg_shujia_top)
        view.hierarchy?.actualImageScaleType = ScalingUtils.ScaleType.FIT_XY
        val uri = Uri.parse(url)
        val request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .build()
        view.controller = Fresco.newDraweeControllerBuilder()
                .setOldController(view.controller)
                .setImageRequest(request)
                .build()
    }

    fun loadGoodsCover(view: SimpleDraweeView?, url: String?, isRound: Boolean = false) {
        url ?: return
        view ?: return
        val rp = RoundingParams.fromCornersRadius(5.0f)
        // A circle replaces the 5 px corner radius. Otherwise the image keeps rounded corners.
        if (isRound)
            rp.roundAsCircle = true
        view.hierarchy.roundingParams = rp
        view.hierarchy?.setPlaceholderImage(R.drawable.ic_mall_noraml)
        view.hierarchy?.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER
        val uri = Uri.parse(url)
        val request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .build()
        view.controller = Fresco.newDraweeControllerBuilder()
                .setOldController(view.controller)
                .setImageRequest(request)
                .build()
    }

    /**
     * Takes a non-null view. The rounding params are assigned after the URI, on the same
     * hierarchy.
     */
    fun loadAvatar(iv: SimpleDraweeView, url: String?, isRound: Boolean = false) {
        val rp = RoundingParams.fromCornersRadius(5.0f)
        if (isRound)
            rp.roundAsCircle = true
        iv.hierarchy?.setPlaceholderImage(R.drawable.unlogin_user_icon)
        iv.hierarchy?.actualImageScaleType = ScalingUtils.ScaleType.FIT_XY
        iv.setImageURI(url)
        iv.hierarchy.roundingParams = rp
    }

    fun loadLocalImg(view: SimpleDraweeView?, url: String?) {
        view?.setImageURI("file://$url")
    }

    fun loadResImg(iv: SimpleDraweeView, @DrawableRes resId: Int) {
        try {
            val uri = Uri.parse("res:///$resId")
            iv.controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadBanner(view: SimpleDraweeView?, url: String?) {
        view?.hierarchy?.actualImageScaleType = ScalingUtils.ScaleType.FIT_XY
        view?.setImageURI(url)
    }

    fun loadWithBlur(view: SimpleDraweeView?, url: String?) {
        try {
            view?.hierarchy?.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
            // The postprocessor blurs with 8 iterations at radius 8. Any exception, such as one
            // from parsing a null url, is swallowed and leaves the view's controller unchanged.
            val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setPostprocessor(IterativeBoxBlurPostProcessor(8, 8))
                    .build()
            if (view != null) {
                view.controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(view.controller)
                        .setImageRequest(request)
                        .build()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Blocks on network I/O, so it must run off the Android main thread. Returns null on a non-200
     * response, on any exception, or when the stream cannot be decoded. The connect timeout is
     * 5000 ms.
     */
    fun getBitmap(urlPath: String?): Bitmap? {
        var bitmap: Bitmap? = null
        var conn: HttpURLConnection? = null
        try {
            val url = URL(urlPath)
            conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 5 * 1000
            conn.requestMethod = "GET"
            if (conn.responseCode == 200) {
                bitmap = conn.inputStream.use { BitmapFactory.decodeStream(it) }
            }
        } catch (e: Exception) {
        } finally {
            // Runs on every path, including failures, so the connection is released.
            conn?.disconnect()
        }

        return bitmap
    }

    fun clearMemoryCaches() {
    }

    private object MemoryTrimLogger : MemoryTrimmable {
        override fun trim(trimType: MemoryTrimType) {
            // The value is logged with %f, so a ratio of 0.5 prints as 0.500000.
            val suggestedTrimRatio = trimType.suggestedTrimRatio
            LogUtils.log(String.format("onCreate suggestedTrimRatio : %f", suggestedTrimRatio))
        }
    }
}
