/*
 * initParticles fills the particle list, and startConfetti adds the overlay and runs a 3-second
 * animator. The animator's progress, going from 0 to 1, places every particle on each frame. The
 * list is kept between bursts, so a later burst replays the same particles unless initParticles
 * runs again. Without it, the overlay draws nothing.
 */
package com.valterel.kahunas.uiUtils.confetti

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.random.Random

/**
 * A plain burst of confetti drawn over the parent: coloured squares that fall from the top for a
 * few seconds, then the overlay is removed.
 */
class Confetti(private val context: Context, private val parent: ConstraintLayout) {

    /**
     * x and drift are fractions of the overlay's width, speed is a fraction of its height per unit
     * of progress, and size is in pixels.
     */
    private class Particle(val x: Float, val speed: Float, val drift: Float, val size: Float, val color: Int)

    private val particles = ArrayList<Particle>()
    private var progress = 0f

    /** The overlay the burst is drawn on, in the parent while a burst runs. */
    val overlay: View = object : View(context) {
        private val paint = Paint()
        override fun onDraw(canvas: Canvas) {
            particles.forEach { p ->
                paint.color = p.color
                // With x 0.5, drift 0.1, progress 0.5 and width 1000, the square sits at 550.
                val x = (p.x + p.drift * progress) * width
                // Each square starts just above the top edge. A speed above 1 carries it off the
                // bottom before the burst ends.
                val y = p.speed * progress * height - p.size
                canvas.drawRect(x, y, x + p.size, y + p.size, paint)
            }
        }
    }

    fun initParticles() {
        val colors = intArrayOf(Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.CYAN)
        particles.clear()
        repeat(80) {
            // This gives speed 0.6 to 1.6, drift −0.1 to 0.1, size 8 to 20 px, and colours that
            // cycle through the six in order.
            particles.add(Particle(Random.nextFloat(), 0.6f + Random.nextFloat(), Random.nextFloat() * 0.2f - 0.1f,
                8f + Random.nextFloat() * 12f, colors[it % colors.size]))
        }
    }

    fun startConfetti() {
        // The check keeps overlapping bursts from adding the same overlay twice.
        if (overlay.parent == null) {
            parent.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 3000
            addUpdateListener {
                progress = it.animatedValue as Float
                overlay.invalidate()
                // The overlay is removed on the frame where progress reaches 1.
                if (progress >= 1f) parent.removeView(overlay)
            }
            start()
        }
    }
}
