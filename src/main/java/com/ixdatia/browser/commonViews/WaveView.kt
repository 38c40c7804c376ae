/*
 * Draws three stacked, filled sine waves in one colour at full, 140 and 40 alpha, and animates
 * them by shifting their phases. A posted runnable recomputes the paths, invalidates, and reposts
 * itself every 70 ms; onDraw only paints the cached paths. Amplitude and wavelength come from
 * onLayout. Window visibility and toggleAnimation start or stop that same loop.
 */
package com.ixdatia.browser.commonViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.ixdatia.browser.R

class WaveView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val DEFAULT_WAVE_COLOR = -0x1
    private val DEFAULT_WAVE_HEIGHT = 80


    private val DEFAULT_WAVE_LENGTH_MULTIPLE = 0.7f


    private var waveColor = DEFAULT_WAVE_COLOR


    private var waveHeight = DEFAULT_WAVE_HEIGHT


    private var waveLengthMultiple = DEFAULT_WAVE_LENGTH_MULTIPLE


    private val firstWavePath = Path()
    private val twoWavePath = Path()
    private val threeWavePath = Path()

    private val firstWavePaint = Paint()
    private val twoWavePaint = Paint()
    private val threeWavePaint = Paint()


    /**
     * Phase added to every offset per tick, so all three waves scroll at one speed.
     */
    private val omega =
        0.05f


    /**
     * Starting phases of 0, 1 and 3 radians keep the layers out of step.
     */
    private var firstOffset =
        0f
    private var twoOffset =
        1f
    private var threeOffset =
        3f

    private var maxRight = 0
    private val PI2 = 2.8 * Math.PI


    /**
     * Radians per pixel, set in onLayout. With the default multiple 0.7 it gives 2.8π·0.7 = 1.96π
     * across the width, just under one cycle.
     */
    private var WaveHz = 0.0

    private var mRefreshProgressRunnable: RefreshProgressRunnable? = null


    init {
        // Indices 0 and 1 give colour and wavelength multiple. Wave height is not read here
        // because onLayout derives it from the view height.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.WaveView)
        waveColor =
            ta.getColor(0, DEFAULT_WAVE_COLOR)
        waveLengthMultiple =
            ta.getFloat(1, DEFAULT_WAVE_LENGTH_MULTIPLE)
        //这里记得释放资源
        ta.recycle()
        init()
    }


    private fun init() {
        firstWavePaint.color = waveColor
        firstWavePaint.style = Paint.Style.FILL
        firstWavePaint.isAntiAlias = true

        twoWavePaint.color = waveColor
        twoWavePaint.alpha = 140
        twoWavePaint.style = Paint.Style.FILL
        twoWavePaint.isAntiAlias = true

        threeWavePaint.color = waveColor
        threeWavePaint.alpha = 40
        threeWavePaint.style = Paint.Style.FILL
        threeWavePaint.isAntiAlias = true
    }


    private fun calculatePath() {
        firstWavePath.reset()
        twoWavePath.reset()
        threeWavePath.reset()
        getWaveOffset() //更新波浪偏移

        var y: Float

        // Starting and ending one pixel below the bottom closes the shape, so the fill covers
        // everything under the curve. Points are sampled every X_SPACE pixels, e.g. 0, 20, …, 1080
        // for a 1080-wide view.
        firstWavePath.moveTo(0f, (height + 1).toFloat())
        var i = 0f
        while (i <= maxRight) {
            y =
                (waveHeight * Math.sin(WaveHz * i + firstOffset) + waveHeight).toFloat()
            firstWavePath.lineTo(i, y)
            i += X_SPACE
        }
        //封闭曲线 便于填充
        firstWavePath.lineTo(width.toFloat(), (height + 1).toFloat())


        twoWavePath.moveTo(0f, height.toFloat())
        i = 0f
        while (i <= maxRight) {
            y =
                (waveHeight * 0.8 * Math.sin(WaveHz * i + twoOffset) + waveHeight).toFloat()
            twoWavePath.lineTo(i, y)
            i += X_SPACE
        }
        twoWavePath.lineTo(width.toFloat(), height.toFloat())


        // Closes at waveHeight·2.8 rather than the view height; for a height of 281 this gives
        // 280.
        threeWavePath.moveTo(0f, (waveHeight * 2.8).toInt().toFloat())
        i = 0f
        while (i <= maxRight) {
            y =
                (waveHeight * 0.6 * Math.sin(WaveHz * i + threeOffset) + waveHeight).toFloat()
            threeWavePath.lineTo(i, y)
            i += X_SPACE
        }
        threeWavePath.lineTo(width.toFloat(), (waveHeight * 2.8).toInt().toFloat())
    }


    private fun getWaveOffset() {

        if (firstOffset > Float.MAX_VALUE) {
            firstOffset = 0f
        } else {
            firstOffset += omega
        }

        if (twoOffset > Float.MAX_VALUE) {
            twoOffset = 0f
        } else {
            twoOffset += omega
        }


        if (threeOffset > Float.MAX_VALUE) {
            threeOffset = 0f
        } else {
            threeOffset += omega
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        // Recomputed on each layout, so a resize changes amplitude and wavelength on the next
        // tick.
        maxRight = width
        //初始化数值
        waveHeight = (height / 2.8).toInt()
        WaveHz =
            PI2 / width * waveLengthMultiple

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(firstWavePath, firstWavePaint)
        canvas.drawPath(twoWavePath, twoWavePaint)
        canvas.drawPath(threeWavePath, threeWavePaint)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Only GONE stops the loop. Other states drop any pending runnable before posting a fresh
        // one, so only one loop stays queued.
        if (View.GONE == visibility) {
            removeCallbacks(mRefreshProgressRunnable)
        } else {
            removeCallbacks(mRefreshProgressRunnable)
            mRefreshProgressRunnable = RefreshProgressRunnable()
            post(mRefreshProgressRunnable)
        }
    }


    private inner class RefreshProgressRunnable : Runnable {
        override fun run() {
            synchronized(this@WaveView) {
                calculatePath()
                invalidate()
                // Reposting makes this a 70 ms loop that lasts until removeCallbacks receives this
                // instance.
                postDelayed(this, 70L)
            }
        }
    }


    fun toggleAnimation(state: Int) {
        // State 1 stops the animation. Any other value restarts it from the current phases.
        if (state == 1) {
            removeCallbacks(mRefreshProgressRunnable)
        } else {
            removeCallbacks(mRefreshProgressRunnable)
            mRefreshProgressRunnable = RefreshProgressRunnable()
            post(mRefreshProgressRunnable)
        }
    }

    companion object {

        /**
         * Horizontal pixel step between sampled wave points.
         */
        private val X_SPACE = 20f
    }
}
