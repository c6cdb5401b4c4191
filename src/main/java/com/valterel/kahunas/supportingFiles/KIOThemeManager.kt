package com.valterel.kahunas.supportingFiles

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import com.valterel.kahunas.R

/**
 * The white-label look and identity of this build, from the app's settings (resources): the coach
 * it belongs to and their owners, title, accent colour, logo, terms page, and the saved app theme.
 */
class KIOThemeManager {

	companion object {
		val shared: KIOThemeManager by lazy { KIOThemeManager() }

		/** The saved theme choice: "Light", "Dark" or "System". */
		const val appThemeKey = "KIOThemeManager.appTheme"
	}

	private val context: Context
		get() = DataManager.applicationContext

	val coachId: String?
		get() = context.getString(R.string.coach_id)

	/** The comma-separated uuids of the owners of the coach's business. */
	val ownersId: String?
		get() = context.getString(R.string.owners_id)

	val appTerms: String?
		get() = context.getString(R.string.app_terms)

	fun getAppTitle(): String = context.getString(R.string.app_name)

	fun accentColor(): Int? = ContextCompat.getColor(context, R.color.colorAccent)

	fun logoImage(): Bitmap? = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)

	fun setAppTheme() {
		AppCompatDelegate.setDefaultNightMode(
			when (DataManager.shared.getSavedString(appThemeKey)) {
				"Light" -> AppCompatDelegate.MODE_NIGHT_NO
				"Dark" -> AppCompatDelegate.MODE_NIGHT_YES
				else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
			}
		)
	}
}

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

/** The same as EditText.setCursorColor, in the form with the field first. */
@JvmName("setCursorColorOf")
fun setCursorColor(editText: EditText, context: Context, color: Int) = editText.setCursorColor(context, color)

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
