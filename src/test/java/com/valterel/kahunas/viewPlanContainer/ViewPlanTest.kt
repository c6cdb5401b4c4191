/*
 * Robolectric tests of opening each kind of plan and of what a day shows. They cover a workout
 * plan with a tab per day and exercise rows, a diet plan with meals, alternate meals and only its
 * allowed nutrient columns, a supplement plan on a single page, and a document-only plan whose
 * rows open a PDF viewer or a video player. Each test starts a client activity, opens a plan from
 * its section and waits on the views. It then asserts texts, visibility, started intents or
 * navigation destinations, with the two helpers reading tab labels and a text view's string.
 */
package com.valterel.kahunas.viewPlanContainer

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.valterel.kahunas.PlanScreens
import com.valterel.kahunas.R
import com.valterel.kahunas.uiUtils.Section
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 1 and 2: opening each kind of plan, its days and what a day shows. */
class ViewPlanTest : PlanScreens() {

    /**
     * Returns every tab label in order; a missing tab or a null label becomes the string "null",
     * so a comparison with the expected names fails rather than throwing.
     */
    private fun tabs(activity: android.app.Activity): List<String> {
        val tabLayout = activity.findViewById<TabLayout>(R.id.tab_layout)
        return (0 until tabLayout.tabCount).map { tabLayout.getTabAt(it)?.text.toString() }
    }

    /**
     * Reads a TextView's text by id below the given view; callers pass the window's decor view to
     * search the whole screen, or a row to search one item.
     */
    private fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    @Test
    fun clientOpensTheirWorkoutPlanWithATabPerDayAndTheExercisesOfTheFirst() {
        val activity = client()
        openPlan(activity, Section.WorkoutPlans, planJson(STRENGTH, "Strength Block"))
        // The plan's two days, Upper and Lower, must appear as tabs in this order.
        waitFor("the plan's days") { tabs(activity) == listOf("Upper", "Lower") }

        assertEquals("Strength Block", text(activity.window.decorView, R.id.title_text_view))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.workout_logbook_button).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.doc_attached_view).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.video_attached_view).visibility)
        // Only the start of the introduction is compared.
        assertTrue(text(activity.window.decorView, R.id.content_text_view).startsWith("Four weeks of heavy lifting."))
        waitFor("the first day's exercises") { activity.findViewById<TextView>(R.id.exercise_name_text_view)?.text == "Bench Press" }
        // The row is taken as the grandparent of the first exercise name, so this relies on the
        // name sitting two levels below the row root in the item layout.
        val row = activity.findViewById<View>(R.id.exercise_name_text_view).parent.parent as View
        assertEquals("4", text(row, R.id.sets_text_view))
        assertEquals("8", text(row, R.id.reps_text_view))
        // This exercise shows RIR and hides intensity: each row shows only the effort field its
        // exercise has.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.rir_view).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.intensity_view).visibility)
        // Notes of several lines are joined with newlines in a single text view.
        assertEquals("Pause on the chest\nKeep the elbows tucked", text(row, R.id.notes_text_view))
        assertEquals(View.GONE, row.findViewById<View>(R.id.option_button).visibility)
    }

    @Test
    fun aFullDietPlanShowsItsDaysOnceWithMealsAlternatesAndTheAllowedColumns() {
        val activity = client()
        openPlan(activity, Section.DietPlans, planJson(LEAN_BULK))
        // The plan is opened without a title, so the awaited title must come from the loaded plan.
        waitFor("the plan's title") { text(activity.window.decorView, R.id.title_text_view) == "Lean Bulk" }
        // The exact list checks that each day appears once and is not repeated.
        waitFor("the days") { tabs(activity) == listOf("Day 1", "Day 2") }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.shopping_list_button).visibility)

        // The two meal rows are the first day's meals.
        waitFor("the first meal") { activity.findViewById<RecyclerView>(R.id.meals_recycler_view)?.childCount == 2 }
        val meal = activity.findViewById<RecyclerView>(R.id.meals_recycler_view).getChildAt(0)
        val mealTabs = meal.findViewById<TabLayout>(R.id.tab_layout)
        // Each meal has its own tab layout, with the meal's name first and then its alternate
        // meal.
        assertEquals(listOf("Breakfast", "Eggs on toast"), (0 until mealTabs.tabCount).map { mealTabs.getTabAt(it)?.text })
        // Calories and protein show while carbs and fat are hidden; the plan's allowed columns
        // apply to the meal totals and, below, to each food's fat field.
        assertEquals(View.VISIBLE, meal.findViewById<View>(R.id.calories_view).visibility)
        assertEquals(View.VISIBLE, meal.findViewById<View>(R.id.protein_view).visibility)
        assertEquals(View.GONE, meal.findViewById<View>(R.id.carbs_view).visibility)
        assertEquals(View.GONE, meal.findViewById<View>(R.id.fat_view).visibility)
        val foods = meal.findViewById<RecyclerView>(R.id.foods_recycler_view)
        assertEquals("Oats", text(foods.getChildAt(0), R.id.title_text_view))
        assertEquals(View.GONE, foods.getChildAt(0).findViewById<View>(R.id.fat_text_view).visibility)

        // Selecting the alternate's tab must swap the foods list so that its first food reads
        // Eggs; the ?. calls let the wait retry while the list rebinds instead of throwing.
        mealTabs.getTabAt(1)!!.select()
        waitFor("the alternate meal's foods") {
            meal.findViewById<RecyclerView>(R.id.foods_recycler_view).getChildAt(0)?.findViewById<TextView>(R.id.title_text_view)?.text == "Eggs"
        }
    }

    @Test
    fun aSupplementPlanShowsItsSupplementsAndNotesOnOnePage() {
        val activity = client()
        openPlan(activity, Section.SupplementPlans, planJson(DAILY_STACK))
        // Two rows mean both of the plan's supplements are bound.
        waitFor("the supplements") { activity.findViewById<RecyclerView>(R.id.recycler_view)?.childCount == 2 }
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals("Creatine", text(list.getChildAt(0), R.id.name_text_view))
        assertEquals("5 g", text(list.getChildAt(0), R.id.dosage_text_view))
        // The second supplement has no link, so its link view is GONE.
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.link_view).visibility)
        assertTrue(text(activity.window.decorView, R.id.notes_text_view).startsWith("Take with food."))
        // A supplement plan shows everything on one page, with no day tabs.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tab_layout).visibility)
        assertEquals("Daily Stack", text(activity.window.decorView, R.id.title_text_view))
    }

    @Test
    fun aDocumentPlanListsItsFilesAndEachOpensItsDocumentOrVideo() {
        val activity = client()
        openPlan(activity, Section.WorkoutPlans, planJson(PROGRAMME_PDF))
        // Two rows mean both files are listed; the GONE tabs and pager show that a document plan
        // has no days.
        waitFor("the documents") { activity.findViewById<RecyclerView>(R.id.docs_recycler_view)?.childCount == 2 }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tab_layout).visibility)
        assertEquals(View.GONE, activity.findViewById<ViewPager2>(R.id.view_pager).visibility)
        val docs = activity.findViewById<RecyclerView>(R.id.docs_recycler_view)
        assertEquals("programme.pdf", text(docs.getChildAt(0), R.id.doc_title))

        // The second file is a video, so its click starts PlayerActivity with the URL in the
        // VideoURL extra instead of navigating.
        docs.getChildAt(1).findViewById<View>(R.id.doc_attached_view).performClick()
        val video = nextStarted(activity)!!
        assertEquals("com.valterel.kahunas.uiUtils.player.PlayerActivity", video.component?.className)
        assertEquals("https://videos.example/programme-walkthrough.mp4", video.getStringExtra("VideoURL"))

        // The first file is a PDF, so its click goes to the PDF viewer with the URL in the docUrl
        // argument.
        docs.getChildAt(0).findViewById<View>(R.id.doc_attached_view).performClick()
        waitFor("the document viewer") { nav(activity).currentDestination?.id == R.id.PDFViewFragment }
        assertEquals("https://files.example/plans/programme.pdf", nav(activity).currentBackStackEntry?.arguments?.getString("docUrl"))
    }
}
