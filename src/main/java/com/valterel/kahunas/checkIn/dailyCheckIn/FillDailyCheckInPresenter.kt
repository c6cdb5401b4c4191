/*
 * Holds the daily check-in screen's views, looked up once from the fragment's view at
 * construction, and pushes data into them: the title, a reformatted date, button visibility for
 * the form, the theme accent and the loading state. Because init calls requireView(), it can only
 * be built after the fragment's view exists. setData reads only the form's title and whether
 * content is empty; the list itself is drawn by the recycler's adapter, which setData just tells
 * to redraw.
 */
package com.valterel.kahunas.checkIn.dailyCheckIn

import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOCheckInForm
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

class FillDailyCheckInPresenter(var controller: FillDailyCheckInFragment) {

    var submitButton: Button? = null
    var laterButton: Button? = null
    var progressBar: ProgressBar? = null
    var recyclerView: RecyclerView? = null
    var closeButton: ImageButton? = null
    var dateEditText: EditText? = null

    init {
        initUI()
        setTheme()
    }

    private fun initUI() {
        submitButton = controller.requireView().findViewById<Button>(R.id.submit_button)
        laterButton = controller.requireView().findViewById<Button>(R.id.later_button)
        progressBar = controller.requireView().findViewById<ProgressBar>(R.id.progress_view)
        recyclerView = controller.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        dateEditText = controller.requireView().findViewById<EditText>(R.id.date_input_text)
    }

    fun setTitle(title: String?) {
        controller.requireView().findViewById<TextView>(R.id.title_text_view)?.text = title ?: ""
    }

    var selectedDate: String? = null
        set(text) {
        // The raw string is kept, so the getter returns it unchanged even when the field shows a
        // reformatted date.
        field = text
        try {
            // Only the date part of a "yyyy-MM-dd HH:mm:ss" string is kept, and it is shown as day
            // without a leading zero, abbreviated month and year. If parsing fails, the raw text
            // is shown, or an empty string for null.
            val date = LocalDate.parse(text, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"))
            date?.let {
                dateEditText?.setText(it.toString("d MMM, yyyy"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            dateEditText?.setText(text ?: "")
        }
    }

    fun setData(form: KIOCheckInForm?) {
        setTitle(form?.title)
        // A null form, or one with null or empty content, hides both the submit and later buttons.
        if (form?.content == null || form.content?.isEmpty() == true) {
            submitButton?.visibility = View.GONE
            laterButton?.visibility = View.GONE
        } else {
            submitButton?.visibility = View.VISIBLE
            laterButton?.visibility = View.VISIBLE
        }
        // A null adapter makes this a no-op; otherwise every row is redrawn.
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    fun setTheme() {
        // With no accent color, the default colors from the layout stay as they are.
        KIOThemeManager.shared.accentColor()?.let { accentColor ->
            controller.requireView().findViewById<ImageButton>(R.id.back_button).imageTintList = ColorStateList.valueOf(accentColor)
            submitButton?.setBackgroundColor(accentColor)
            laterButton?.setTextColor(accentColor)
        }
    }

    fun showLoading(loading: Boolean) {
        // Only submit is disabled while loading; the later button stays active.
        submitButton?.isEnabled = !loading
        progressBar?.visibility = if (loading) View.VISIBLE else View.GONE
    }
}
