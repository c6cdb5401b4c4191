/*
 * Shared groundwork for the nutrition log tests: it resets the single log manager, reads the fake
 * server's stored logs, and drives the dialogs the log screen opens. Read helpers go from the
 * server store down to JSON objects by date, and view helpers read the meals recycler by title.
 * Action helpers act on the newest Robolectric popup or dialog, so each one must be called just
 * after the click that opens it. The tall-screen qualifier gives the recycler room to lay out its
 * rows, which the title helpers count on, since they read only attached children.
 */
package com.valterel.kahunas.diet

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valterel.kahunas.AppTestCase
import com.valterel.kahunas.R
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.diet.dietPlan.DietPlanFragment
import com.valterel.kahunas.diet.dietPlan.KIONutritionLogManager
import com.valterel.kahunas.land
import com.valterel.kahunas.rowWithTitle
import com.valterel.kahunas.shown
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** The nutrition log's tests: Nora (a nutrition logger) on her log, and what the server keeps. */
@Config(qualifiers = "h1200dp")
abstract class NutritionTestCase : AppTestCase() {
    companion object {
        /**
         * The fixed user and food ids that seeded server logs refer to.
         */
        const val NORA_UUID = "c1100000-0000-4000-8000-000000000003"
        const val SALMON = "f00d0000-0000-4000-8000-000000000007"
    }

    /** The log manager is one for the app's life: each test starts as a fresh app would. */
    @Before
    fun freshLogManager() {
        KIONutritionLogManager.shared.currentLogDay = null
        KIONutritionLogManager.shared.currentDay = null
        DietPlanFragment.instance = null
    }

    fun logs() = server.store.getAsJsonArray("nutrition_logs").map { it.asJsonObject }

    /**
     * Returns the first stored log with that date, or null if there is none.
     */
    fun logOf(date: String): JsonObject? = logs().firstOrNull { it["date"].asString == date }

    /**
     * Defaults to today's log and gives null when that date has no log.
     */
    fun storedMeals(date: String = day(0)) = logOf(date)?.getAsJsonArray("meals")?.map { it.asJsonObject }

    /**
     * Today shifted by whole 24-hour steps, formatted in the device's default time zone; for
     * example, 4 gives the date four days ahead.
     */
    fun day(offset: Int): String = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() + offset * 86_400_000L))

    fun meals(activity: ClientActivity): RecyclerView = activity.findViewById(R.id.diet_meals_recycler)

    /**
     * Counts only the rows the recycler has attached, so rows scrolled off screen are not listed.
     */
    fun mealTitles(activity: ClientActivity): List<String> = meals(activity).let { r ->
        (0 until r.childCount).map { r.getChildAt(it).findViewById<TextView>(R.id.tvMealName).text.toString() }
    }

    fun meal(activity: ClientActivity, title: String): View = rowWithTitle(meals(activity), R.id.tvMealName, title)

    fun text(activity: ClientActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Nora opens Diet Plans from her home: the day's log. */
    fun openLog(): ClientActivity {
        val home = land(ClientActivity::class.java, "nora@kahunas.example", "nora-pass")
        waitFor("the sections") { home.findViewById<RecyclerView>(R.id.sections_recycler).childCount > 0 }
        rowWithTitle(home.findViewById(R.id.sections_recycler), R.id.title_text_view, "Diet Plans").performClick()
        // Waits for both the log screen and its two planned meals, because the meals arrive after
        // the screen itself.
        waitFor("the log") { shown(home).first == R.id.DietPlanFragment && mealTitles(home) == listOf("Breakfast", "Lunch") }
        return home
    }

    /** A log Nora kept on another date: one meal with these foods (uuid to amount). */
    fun seedLog(date: String, title: String, foods: Map<String, String>, completed: String = "0") {
        // Builds the log as JSON text, always with id 90, and turns each map entry into a food
        // object; for example, mapOf(SALMON to "180") gives a single food with 180 units.
        server.store.getAsJsonArray("nutrition_logs").add(JsonParser.parseString("""
            {"id": 90, "user_uuid": "$NORA_UUID", "date": "$date", "diet_plan_day": "Day 2", "notes": "", "completed": "0",
             "meals": [{"title": "$title", "notes": "", "completed": "$completed",
                        "foods": [${foods.entries.joinToString { """{"uuid": "${it.key}", "number_of_units": "${it.value}"}""" }}]}]}
        """))
    }

    /** Picks the item with this title in the menu just shown. */
    fun pickInMenu(title: String) {
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // first throws if no item has that title, so a missing option fails the test at this
        // point.
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title.toString() == title }
        // Calls the listener the menu registered instead of clicking the item, which is how a
        // user's choice reaches the screen.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
    }

    fun menuTitles(): List<String> = ShadowPopupMenu.getLatestPopupMenu().menu.let { m -> (0 until m.size()).map { m.getItem(it).title.toString() } }

    /** Sets this date in the date picker just shown and confirms it. */
    fun pickDate(date: String) {
        // Splits the yyyy-MM-dd string; the month is lowered by one because the picker counts
        // months from zero, so 03 is passed as 2.
        val (y, m, d) = date.split("-").map { it.toInt() }
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(y, m - 1, d)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Throws a ClassCastException if the newest dialog is not an AlertDialog.
     */
    fun latestAlert(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /** The note dialog just shown: its text, then this new text and close. */
    fun editNote(newText: String): String {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val edit = dialog.findViewById<EditText>(R.id.edit_note)
        val before = edit.text.toString()
        edit.setText(newText)
        // The note is closed with its close icon, and the text from before the edit is returned so
        // that a caller can check what was shown.
        dialog.findViewById<View>(R.id.imgclose).performClick()
        return before
    }

    /**
     * Parses in the default time zone, so it agrees with the strings day() produces.
     */
    fun calendarOf(date: String): Calendar = Calendar.getInstance().apply { time = SimpleDateFormat("yyyy-MM-dd").parse(date)!! }
}
