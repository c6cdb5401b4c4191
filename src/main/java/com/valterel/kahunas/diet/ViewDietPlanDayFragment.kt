/*
 * Fragment that renders the KIODietDay passed to its constructor. A day whose type equals
 * KIODietPlanType.Full.value gets DetailedMealAdapter, and any other day gets DietMacrosAdapter;
 * both receive the day's meals_list and the display settings. The day's notes are shown below as
 * HTML.
 */
package com.valterel.kahunas.diet

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIODietDay
import com.valterel.kahunas.supportingFiles.model.KIODietPlanType

/**
 * One day of a diet plan. A full plan's day lists its meals with their foods and alternate-meal
 * tabs; a macros-only or total-for-day day lists each meal's macros.
 */
class ViewDietPlanDayFragment(var day: KIODietDay? = null, var dietShowSettings: ArrayList<String>? = null) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_view_diet_plan_day, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycler = view.findViewById<RecyclerView>(R.id.meals_recycler_view)
        // A null day or null meals_list yields an empty list, and the macros adapter is used.
        val meals = day?.meals_list ?: arrayListOf()
        if (day?.type == KIODietPlanType.Full.value) {
            // Picking an alternate meal calls swapSelectedMeal on the day object held here, so the
            // swap happens on that object itself.
            recycler.adapter = DetailedMealAdapter(dietShowSettings) { meal, altMeal ->
                day?.swapSelectedMeal(meal, altMeal)
            }.apply { updateItems(meals) }
        } else {
            recycler.adapter = DietMacrosAdapter(dietShowSettings).apply { updateItems(meals) }
        }

        val notes = view.findViewById<TextView>(R.id.notes_text_view)
        // Null or empty notes hide the view.
        notes.visibility = if (day?.notes.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Newlines are turned into <br> because HTML treats a plain line break as ordinary
        // whitespace.
        notes.text = Html.fromHtml((day?.notes ?: "").replace("\n", "<br>"))
    }
}
