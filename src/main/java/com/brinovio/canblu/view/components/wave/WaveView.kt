/*
 * Draws concentric rings that grow from a minimum radius out to half the view's width, fading as
 * they grow, and moves them with a repeating ValueAnimator. startWave can be called before layout,
 * in which case it only records a pending start that onSizeChanged resumes after computing center,
 * maxRadius and ringSpacing. The animator writes radiusOffset, which onDraw adds to every ring.
 * stopWave hides the view and ends the animator.
 */
package com.brinovio.canblu.view.components.wave

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import app.ui.attrs.AttrIds

class WaveView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {
    private var waveColor = 0
    private var strokeWidth = 0F
    /**
     * Distance between rings, replaced in onSizeChanged by one third of the span from minRadius to
     * maxRadius.
     */
    private var ringSpacing = 10F
    private var minRadius = 70F
    private var maxRadius = 1F
    /**
     * Animated from 0 up to ringSpacing, shifting every ring outward by the same amount on each
     * frame.
     */
    private var radiusOffset = 0F
    private var paint: Paint = Paint()
    private var animator: ValueAnimator? = null
    /**
     * hasSize and startPending together defer startWave until the first onSizeChanged.
     */
    private var hasSize = false
    private var startPending = false
    private var center = PointF(0F, 0F)

    init {
        val typedArray = context.obtainStyledAttributes(attrs, AttrIds.attrGroupC)
        try {
            // Indices are positions within AttrIds.attrGroupC. If reading fails, the defaults above
            // stay.
            waveColor = typedArray.getColor(2, 0)
            strokeWidth = typedArray.getDimension(1, 0f)
            minRadius = typedArray.getDimension(0, 50f)
        } catch (e: Exception) {
        } finally {
            typedArray.recycle()
        }
        updatePaint()
    }

    private fun updatePaint() {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Keeps the RGB bits of waveColor and sets alpha to zero, and onDraw overwrites alpha for
        // each ring before drawing it.
        paint.color = waveColor and 0xffffff or ((0f * 255).toInt() shl 24)
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
    }

    fun startWave() {
        visibility = View.VISIBLE
        if (!hasSize) {
            // Started again once the view has been measured
            startPending = true
        } else {
            // Does not create a second animator while one is running, so repeated calls do not
            // stack animations.
            if (!(animator != null && animator!!.isRunning)) {
                animator = ValueAnimator.ofFloat(0f, ringSpacing)
                animator?.let {
                    it.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator ->
                        setWaveRadiusOffset(
                            animation.animatedValue as Float
                        )
                    })
                    // Each 640 ms cycle moves the rings by exactly one spacing and then restarts
                    // at 0, where every ring sits where the next one started, so the loop looks
                    // continuous.
                    it.duration = 640
                    it.repeatMode = ValueAnimator.RESTART
                    it.repeatCount = ValueAnimator.INFINITE
                    it.interpolator = LinearInterpolator()
                    it.start()
                }
            }
        }
    }

    fun stopWave() {
        visibility = View.GONE
        // Ends the animator, so the next startWave finds it not running and builds a new one.
        animator?.end()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Example: width 400 gives maxRadius 200, and with minRadius 50 ringSpacing is 50. At
        // offset 0 rings are drawn at 50, 100 and 150, while 200 fails the strict check, and at
        // offset 25 they sit at 75, 125 and 175.
        var radius = minRadius + radiusOffset
        while (radius < maxRadius) {
            // Alpha falls linearly from 255 at minRadius toward 0 at maxRadius: radii 50, 100 and
            // 150 in the example get 255, 170 and 85.
            paint.alpha = 255 - (255 * ((radius - minRadius) / (maxRadius - minRadius))).toInt()
            canvas.drawCircle(center.x, center.y, radius, paint)
            radius += ringSpacing
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Kotlin's index-set convention calls PointF.set(x, y), which puts the center in the
        // middle of the view.
        center[w.toFloat() / 2f] = h.toFloat() / 2f
        maxRadius = w.toFloat() / 2
        ringSpacing = (maxRadius - minRadius) / 3
        hasSize = true
        if (startPending) {
            startPending = false
            startWave()
        }
    }

    private fun setWaveRadiusOffset(offset: Float) {
        radiusOffset = offset
        // Schedules a redraw for the next animation frame rather than drawing at once.
        postInvalidateOnAnimation()
    }

    fun setWaveColor(color: Int) {
        // Takes a color resource id, and the Paint is rebuilt because updatePaint copies waveColor
        // into a new Paint.
        waveColor = ContextCompat.getColor(context, color)
        updatePaint()
    }
}
