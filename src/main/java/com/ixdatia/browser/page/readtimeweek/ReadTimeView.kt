/*
 * Draws an animated weekly reading-time gauge. It has a solid 270-degree arc and a dotted arc just
 * inside it, each with a progress arc drawn over it, plus the minute count with its unit and a
 * caption centred in the wheel. setText, setDesText and startCustomAnimation restart BarAnimation.
 * For each frame, BarAnimation writes mSweepAnglePer and mCount and posts a redraw, and onDraw
 * paints with those values. onMeasure must run before drawing, because it fills both arc
 * rectangles. The animation reads mSweepAngle on every frame, so a value set after the animation
 * finishes stays hidden until the next start.
 */
package com.ixdatia.browser.page.readtimeweek

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

import com.ixdatia.browser.R

/**
 * 带动画的本周阅读时长圆弧
 */
class ReadTimeView : View {


    /**
     * Extra inset added to circleStrokeWidth on each edge of the arc rectangles; init sets it to 2
     * dp in pixels.
     */
    private var pressExtraStrokeWidth: Float = 0.toFloat()
    /**
     * Despite the name, this holds the right and bottom edge of the outer arc rectangle, not a
     * radius; onMeasure sets it to the smaller view side minus both insets.
     */
    private var mColorWheelRadius: Float = 0.toFloat()
    private val mDefaultWheelPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val mColorWheelPaint = Paint(Paint.ANTI_ALIAS_FLAG)


    /**
     * Square bounds for the two solid arcs; the inner rectangle is the same square shrunk by 15 px
     * on every side, for the dotted arcs.
     */
    private val mColorWheelRectangle = RectF()
    private val mInnerWheelRectangle = RectF()
    private var mPaint3: Paint
    private var mPaint4: Paint

    private var mPaintCircle = Paint()
    private var mPaintCircle2: Paint
    private var textDesPaint: Paint
    private var textPaint: Paint
    /**
     * Inset from the view edge, set by init to 10 dp in pixels.
     */
    private var circleStrokeWidth: Float = 0.toFloat()


    private var mTextSize: Int = 0
    private var mTextDesSize: Int = 0
    private var mDistance: Int = 0
    private val mbgColor: Int = resources.getColor(R.color.wheelwhite)
    private val mColor: Int = resources.getColor(R.color.white)
    private var mTextDes: String = "本周阅读时长"

    /**
     * Animation length in milliseconds.
     */
    private val TIME = 1000
    /**
     * Target minute count; mCount reaches it only on the last animation frame.
     */
    private var mReadWeek: Int = 0
    /**
     * Sweep in degrees drawn on the current frame, growing from 0 to mSweepAngle.
     */
    private var mSweepAnglePer: Float = 0.toFloat()
    private var mSweepAngle: Float = 0.toFloat()
    private var mCount: Int = 0
    var anim: BarAnimation? = null


    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        //绘制背景大圆

        mPaint3 = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint3.color = mbgColor
        mPaint3.strokeWidth = 4f
        mPaint3.strokeCap = Paint.Cap.ROUND
        mPaint3.style = Paint.Style.STROKE

        //绘制进度弧度

        mPaint4 = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint4.color = mColor
        mPaint4.strokeWidth = 4f
        mPaint4.strokeCap = Paint.Cap.ROUND
        mPaint4.style = Paint.Style.STROKE

        //绘制背景虚线圆

        mPaintCircle.style = Paint.Style.STROKE
        mPaintCircle.isAntiAlias = true
        mPaintCircle.strokeWidth = 7f
        mPaintCircle.color = mbgColor
        mPaintCircle.strokeCap = Paint.Cap.ROUND
        // The "on" part of each dash is almost zero length, so the round cap turns each dash into
        // a dot 7 px wide; the pattern repeats every 29.6 px along the arc.
        mPaintCircle.pathEffect = DashPathEffect(floatArrayOf(0.1f, 29.5f), 0f)

        //绘制进度虚线圆弧

        mPaintCircle2 = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaintCircle2.style = Paint.Style.STROKE
        mPaintCircle2.isAntiAlias = true
        mPaintCircle2.strokeWidth = 7f
        mPaintCircle2.color = mColor
        mPaintCircle2.strokeCap = Paint.Cap.ROUND
        // Same dot style in the foreground colour, with a period of 29.51 px.
        mPaintCircle2.pathEffect = DashPathEffect(floatArrayOf(0.01f, 29.5f), 0f)

        //设置滑动文字
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG)
        textPaint.color = mColor
        textPaint.style = Paint.Style.FILL_AND_STROKE
        textPaint.textAlign = Paint.Align.LEFT
        //字体大小
        textPaint!!.textSize = 90f

        textDesPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG)
        textDesPaint!!.color = mColor
        textDesPaint!!.style = Paint.Style.FILL_AND_STROKE
        textDesPaint!!.textSize = 35f
        textDesPaint!!.textAlign = Paint.Align.LEFT

        mReadWeek = 0
        mSweepAngle = 0f


        anim = BarAnimation()
        anim?.setDuration(TIME.toLong())

        // Must run before the first onMeasure, which uses both insets to place the rectangles.
        init()
    }

    private fun init() {
        circleStrokeWidth = dip2px(context, 10f)
        pressExtraStrokeWidth = dip2px(context, 2f)
    }


    /**
     * Scales by screen density and adds 0.5 without rounding, because the result stays a Float;
     * for example, 10 dp at density 3.0 gives 30.5.
     */
    fun dip2px(context: Context, dipValue: Float): Float {
        val scale = context.resources.displayMetrics.density
        return dipValue * scale + 0.5f
    }

    /**
     * 测量，高度取宽高较小值的 0.6 倍。
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val height = View.getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        val width = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val min = Math.min(width, height)
        // The height is 0.6 of the smaller side; for example, 1000 × 800 available gives 800 ×
        // 480.
        setMeasuredDimension(min, (min * 0.6).toInt())
        // With density 3.0 the insets total 30.5 + 6.5 = 37, so for min 800 this is 763, and the
        // outer rectangle becomes (37, 37, 763, 763).
        mColorWheelRadius = min - circleStrokeWidth - pressExtraStrokeWidth


        mColorWheelRectangle.set(circleStrokeWidth + pressExtraStrokeWidth, circleStrokeWidth + pressExtraStrokeWidth, mColorWheelRadius, mColorWheelRadius)
        mInnerWheelRectangle.set(circleStrokeWidth + pressExtraStrokeWidth + 15f, circleStrokeWidth + pressExtraStrokeWidth + 15f, mColorWheelRadius - 15f, mColorWheelRadius - 15f)

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //绘制背景大圆
        canvas.drawArc(mColorWheelRectangle, 135f, 270f, false, mPaint3)
        //绘制进度弧度
        canvas.drawArc(mColorWheelRectangle, 135f, mSweepAnglePer, false, mPaint4)
        //绘制背景虚线圆
        canvas.drawArc(mInnerWheelRectangle, 135f, 270f, false, mPaintCircle)
        //绘制进度虚线圆弧
        canvas.drawArc(mInnerWheelRectangle, 135f, mSweepAnglePer, false, mPaintCircle2)

        val bounds = Rect()
        val mTimeStr = mCount.toString() + ""
        val texttype = "分钟"
        textPaint!!.getTextBounds(mTimeStr, 0, mTimeStr.length, bounds)
        // This second call overwrites bounds, so both text baselines below use the height of the
        // caption at 35 px, not the height of the number.
        textDesPaint!!.getTextBounds(mTextDes, 0, mTextDes.length, bounds)

        // The number and unit are centred as one run; for example, with a number width of 100 and
        // a unit width of 70, the number starts at centerX − 85.
        canvas.drawText(mTimeStr, mColorWheelRectangle.centerX() - (textPaint!!.measureText(mTimeStr) + textDesPaint!!.measureText(texttype)) / 2, mColorWheelRectangle.centerY() + bounds.height() / 2 - 10, textPaint)
        // The unit is right-aligned to the end of that run: centerX + 85 − 70, which is directly
        // after the number.
        canvas.drawText(texttype, mColorWheelRectangle.centerX() + (textPaint!!.measureText(mTimeStr) + textDesPaint!!.measureText(texttype)) / 2 - textDesPaint!!.measureText(texttype), mColorWheelRectangle.centerY() + bounds.height() / 2 - 10, textDesPaint)
        // The caption is centred on its own width, with its baseline 70 px below the number's.
        canvas.drawText(mTextDes, mColorWheelRectangle.centerX() - textDesPaint!!.measureText(mTextDes) / 2, mColorWheelRectangle.centerY() + bounds.height() / 2 + 60, textDesPaint)
    }


    /**
     * Replays the fill from an empty arc and zero count.
     */
    fun startCustomAnimation() {
        startAnimation(anim)
    }

    fun setText(text: Int) {
        mReadWeek = text
        // Restarting makes the displayed number count up from 0 to the new value.
        startAnimation(anim)
    }

    fun setDesText(text: String) {
        mTextDes = text
        startAnimation(anim)
    }

    /**
     * Only stores the target; nothing redraws until an animation runs.
     */
    fun setSweepAngle(sweepAngle: Float) {
        mSweepAngle = sweepAngle
    }

    /**
     * Inner class, so each frame can write the enclosing view's fields directly.
     */
    inner class BarAnimation : Animation() {

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            super.applyTransformation(interpolatedTime, t)
            // For example, with mReadWeek 95 at t = 0.5, the count shows 47; the last frame sets
            // the exact targets so that truncation by toInt never leaves the count short.
            if (interpolatedTime < 1.0f) {
                //进度弧度随动画进度变化
                mSweepAnglePer = interpolatedTime * mSweepAngle
                //显示的数字随动画进度变化
                mCount = (interpolatedTime * mReadWeek).toInt()
            } else {
                mSweepAnglePer = mSweepAngle
                mCount = mReadWeek

            }
            // Requests the onDraw that shows this frame's values.
            postInvalidate()
        }
    }


}
