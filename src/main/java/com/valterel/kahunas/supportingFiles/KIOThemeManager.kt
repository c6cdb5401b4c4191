package com.valterel.kahunas.supportingFiles

import android.content.Context
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * The cursor is a 2 dp wide rectangle in the given colour, e.g. 2 dp at density 2.0 gives 4 px.
 */
fun EditText.setCursorColor(context: Context, color: Int) {
	val cursorDrawable = GradientDrawable()
	cursorDrawable.apply {
		shape = GradientDrawable.RECTANGLE
		setSize(2.dpToPixels(context), 0)
		setColor(color)
	}

	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
		textCursorDrawable = cursorDrawable
	} else {
		// Older platforms expose no API for this, so the cursor drawable is replaced via reflection
		try {
			// Reads the current cursor resource so the same drawable is recoloured rather than
			// replaced.
			val f = TextView::class.java.getDeclaredField("mCursorDrawableRes")
			f.isAccessible = true
			val resId: Int = f.getInt(this)
			val f1 = TextView::class.java.getDeclaredField("mEditor")
			f1.isAccessible = true
			val editor: Any = f1.get(this)
			var drawable: Drawable? = ContextCompat.getDrawable(this.context, resId)
			drawable?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
			val f2 = editor.javaClass.getDeclaredField("mCursorDrawable")
			f2.isAccessible = true
			// The editor keeps two cursor drawables, so both slots get the tinted copy.
			f2.set(editor, arrayOf(drawable,drawable))
		} catch (ex: Exception) {
			ex.printStackTrace()
		}
	}
}

/**
 * Converts using the display density and truncates toward zero, so fractional pixels are dropped.
 */
fun Int.dpToPixels(context: Context): Int {
	val r: Resources = context.resources
	return TypedValue.applyDimension(
		TypedValue.COMPLEX_UNIT_DIP,
		this.toFloat(),
		r.displayMetrics
	).toInt()
}
