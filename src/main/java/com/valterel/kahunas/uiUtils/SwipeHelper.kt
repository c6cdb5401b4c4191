/*
 * ItemTouchHelper reports each swipe here. onChildDraw limits how far a row slides to the width of
 * its buttons and paints them in the space it uncovers, and onSwiped records the row that is now
 * open. A touch listener on the list passes each touch to the open row's buttons, and each button
 * remembers where it was last drawn. Only one row is open at a time, and button lists are keyed by
 * adapter position.
 */
package com.valterel.kahunas.uiUtils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swiping a row to the left reveals the buttons instantiateUnderlayButton gives for it; a tap on
 * a revealed button runs its listener and closes the row.
 */
@SuppressLint("ClickableViewAccessibility")
abstract class SwipeHelper(private val recyclerView: RecyclerView) : ItemTouchHelper.SimpleCallback(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.LEFT) {

    /**
     * -1 means no row is open.
     */
    private var swipedPosition = -1
    /**
     * onSwiped clears every other entry, so the map holds at most the open row plus rows that
     * onChildDraw has drawn since then.
     */
    private val buttonsBuffer: MutableMap<Int, List<UnderlayButton>> = mutableMapOf()

    /**
     * It returns false, so the list still gets every touch for scrolling, even when a tap has hit
     * a button.
     */
    private val touchListener = { _: Any, event: MotionEvent ->
        if (swipedPosition >= 0) {
            buttonsBuffer[swipedPosition]?.firstOrNull { it.handle(event) }?.let { recoverSwipedItem() }
        }
        false
    }

    init {
        // This replaces any touch listener that was set on the list before.
        recyclerView.setOnTouchListener { v, event -> touchListener(v, event) }
    }

    private fun recoverSwipedItem() {
        val position = swipedPosition
        swipedPosition = -1
        // Rebinding the row makes it draw again as a closed row.
        if (position >= 0) recyclerView.adapter?.notifyItemChanged(position)
    }

    private fun drawButtons(canvas: Canvas, buttons: List<UnderlayButton>, itemView: android.view.View, dX: Float) {
        var right = itemView.right.toFloat()
        // The revealed width is shared equally among the buttons, and the first one sits at the
        // right edge: dX -300 with two buttons gives 150 px each.
        val width = -dX / buttons.size
        buttons.forEach { button ->
            val left = right - width
            button.draw(canvas, RectF(left, itemView.top.toFloat(), right, itemView.bottom.toFloat()))
            right = left
        }
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val position = viewHolder.bindingAdapterPosition
        var maxDX = dX
        // Only a left swipe of a row still in the adapter draws buttons. Other states, and a
        // holder with position -1, pass dX through unchanged.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0 && position >= 0) {
            val buttons = buttonsBuffer.getOrPut(position) { instantiateUnderlayButton(position) }
            // Both values are negative, so maxOf keeps the one nearer zero. With buttons 180 and
            // 220 wide, dX -600 becomes -400, while dX -250 stays as it is.
            maxDX = maxOf(-buttons.sumOf { it.intrinsicWidth.toDouble() }.toFloat(), dX)
            drawButtons(c, buttons, viewHolder.itemView, maxDX)
        }
        super.onChildDraw(c, recyclerView, viewHolder, maxDX, dY, actionState, isCurrentlyActive)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.bindingAdapterPosition
        // Swiping a different row first closes the one that was open.
        if (swipedPosition != position) recoverSwipedItem()
        swipedPosition = position
        buttonsBuffer.clear()
        buttonsBuffer[position] = instantiateUnderlayButton(position)
    }

    /**
     * A row counts as swiped once it has moved 30% of its width.
     */
    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = 0.3f

    abstract fun instantiateUnderlayButton(position: Int): List<UnderlayButton>

    interface UnderlayButtonClickListener {
        fun onClick()
    }

    class UnderlayButton(
        private val context: Context,
        private val title: String,
        textSize: Float,
        @ColorRes private val colorRes: Int,
        private val clickListener: UnderlayButtonClickListener
    ) {
        private var clickableRegion: RectF? = null
        /**
         * The given size is scaled by the screen density into pixels.
         */
        private val textSizeInPixel: Float = textSize * context.resources.displayMetrics.density
        private val horizontalPadding = 50.0f

        val intrinsicWidth: Float
            get() {
                val paint = Paint().apply { textSize = textSizeInPixel }
                val bounds = Rect()
                paint.getTextBounds(title, 0, title.length, bounds)
                // The width is the text width plus 50 px of padding on each side.
                return bounds.width() + 2 * horizontalPadding
            }

        fun draw(canvas: Canvas, rect: RectF) {
            val paint = Paint()
            paint.color = ContextCompat.getColor(context, colorRes)
            canvas.drawRect(rect, paint)
            paint.color = android.graphics.Color.WHITE
            paint.textSize = textSizeInPixel
            paint.textAlign = Paint.Align.CENTER
            val bounds = Rect()
            paint.getTextBounds(title, 0, title.length, bounds)
            // Adding half the text height moves the baseline down so the text sits near the
            // vertical centre.
            canvas.drawText(title, rect.centerX(), rect.centerY() + bounds.height() / 2f, paint)
            clickableRegion = rect
        }

        /** Runs the listener when this tap lands on the button; true when it did. */
        fun handle(event: MotionEvent): Boolean {
            // Only the lifting of a finger counts as a tap.
            if (event.action != MotionEvent.ACTION_UP) return false
            // A button that has never been drawn has no region, so it ignores taps.
            val region = clickableRegion ?: return false
            if (!region.contains(event.x, event.y)) return false
            clickListener.onClick()
            return true
        }
    }
}
