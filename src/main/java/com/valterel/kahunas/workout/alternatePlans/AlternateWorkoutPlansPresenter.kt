/*
 * Finds the header views and the list once the fragment's view exists, titles the screen, shows
 * the add button only to a coach, and tints the back icon and add text with the theme's accent
 * color when there is one.
 */
package com.valterel.kahunas.workout.alternatePlans

import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.KIOThemeManager

class AlternateWorkoutPlansPresenter(var controller: AlternateWorkoutPlansFragment) {

    var backButton: View? = null
    var addButton: View? = null
    var recyclerView: RecyclerView? = null

    init {
        val view = controller.requireView()
        backButton = view.findViewById(R.id.back_button)
        addButton = view.findViewById(R.id.add_button)
        recyclerView = view.findViewById(R.id.alternate_workout_plans_recyclerview)
        view.findViewById<TextView>(R.id.title_text_view)?.text = "Workout Plans"
        // Only a coach adds plans, as only a coach removes them.
        addButton?.visibility = if (DataManager.shared.currentUser?.isCoach == true) View.VISIBLE else View.GONE
        // Without an accent color the layout's own tint and text color stay; views of another type
        // are skipped by the casts.
        KIOThemeManager.shared.accentColor()?.let { color ->
            (backButton as? ImageButton)?.imageTintList = ColorStateList.valueOf(color)
            (addButton as? Button)?.setTextColor(color)
        }
    }
}
