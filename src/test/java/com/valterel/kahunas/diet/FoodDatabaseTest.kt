/*
 * Drives the add-food flow of the Lunch meal on the client screen, then checks what the screens
 * show and what the server's store holds afterwards. Each test starts from searchForLunch, which
 * opens the log, taps Lunch's add food and waits until the search lists all ten foods. The
 * custom-entry and create-food tests then pick from the create menu, while the flag tests go
 * through askToFlagSalmon to reach the confirmation. Fields are filled with type and results are
 * read with resultNames. Every step that depends on the main thread or the server is awaited with
 * waitFor instead of asserted at once.
 */
package com.valterel.kahunas.diet

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.shown
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The food database from a meal: a custom entry, creating a food, flagging a food. */
class FoodDatabaseTest : NutritionTestCase() {

    private fun results(activity: ClientActivity) = activity.findViewById<RecyclerView>(R.id.foods_recycler_view)

    /**
     * Reads the titles only of the rows the recycler view has laid out as children, not of every
     * adapter item, so it suits short filtered lists such as a single match.
     */
    private fun resultNames(activity: ClientActivity) = results(activity).let { r ->
        (0 until r.childCount).map { r.getChildAt(it).findViewById<android.widget.TextView>(R.id.title_text_view).text.toString() }
    }

    /** Lunch's add food: the search, with every food found. */
    private fun searchForLunch(): ClientActivity {
        val home = openLog()
        meal(home, "Lunch").findViewById<View>(R.id.add_food_text_view).performClick()
        // The wait needs both the search fragment and ten adapter items, so that a query typed
        // later filters a list that has finished loading.
        waitFor("the search") { shown(home).first == R.id.searchFoodFragment && results(home).adapter?.itemCount == 10 }
        return home
    }

    /**
     * Sets the fields one after another in the given order, and the screen reacts to each change,
     * so the order can matter, as when calories are typed before the macros in
     * typedCaloriesAreCreatedAsTyped.
     */
    private fun type(activity: ClientActivity, vararg fields: Pair<Int, String>) =
        fields.forEach { (id, value) -> activity.findViewById<EditText>(id).setText(value) }

    @Test
    fun aCustomEntryWithItsOwnMacrosIsLogged() {
        val home = searchForLunch()
        home.findViewById<View>(R.id.create_food_button).performClick()
        pickInMenu("Custom entry")
        waitFor("the custom entry") { shown(home).first == R.id.addFoodFragment }
        // A custom entry hides the flag, whereas a food opened from the search shows it, which
        // askToFlagSalmon relies on.
        assertEquals(View.GONE, home.findViewById<View>(R.id.add_food_flag).visibility)
        // Only fat is given, so 5 g at 9 kcal per gram gives the 45 checked below.
        type(home, R.id.title_input_text to "Protein shake", R.id.fat_input_text to "5")
        // Calories come from the macros while none are given.
        assertEquals("45", home.findViewById<EditText>(R.id.calories_input_text).text.toString())
        type(home, R.id.serving_size_input_text to "300", R.id.amount_input_text to "300")
        home.findViewById<View>(R.id.add_button).performClick()
        // Lunch is index 1 of the stored meals and starts with two foods, so a size of three means
        // the entry was appended, and the next line reads it at index 2.
        waitFor("the entry logged") { storedMeals()?.get(1)?.getAsJsonArray("foods")?.size() == 3 }
        assertEquals("300", storedMeals()!![1].getAsJsonArray("foods")[2].asJsonObject["number_of_units"].asString)
    }

    @Test
    fun aCreatedFoodIsFoundInTheSearch() {
        val home = searchForLunch()
        home.findViewById<View>(R.id.create_food_button).performClick()
        pickInMenu("Create a food")
        waitFor("create food") { shown(home).first == R.id.createFoodFragment }
        type(home, R.id.title_input_text to "Cottage Cheese", R.id.protein_input_text to "11", R.id.carbs_input_text to "3", R.id.fat_input_text to "4")
        // Protein and carbs count 4 kcal per gram and fat counts 9: 11×4 + 3×4 + 4×9 = 44 + 12 +
        // 36 = 92.
        assertEquals("92", home.findViewById<EditText>(R.id.calories_input_text).text.toString())
        type(home, R.id.serving_size_input_text to "100", R.id.amount_input_text to "100")
        home.findViewById<View>(R.id.add_button).performClick()
        waitFor("created") { latestDialogMessage() == "Food Created successfully" }
        // The success alert has to be confirmed before the screen goes back to the search.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the search again") { shown(home).first == R.id.searchFoodFragment }
        home.findViewById<EditText>(R.id.search_input_text).setText("cottage")
        // Only the new food matches the query, which shows that it joined the searchable foods.
        waitFor("the new food found") { resultNames(home) == listOf("Cottage Cheese") }
        // first throws if no stored food has this name, so a missing food fails the test here.
        val stored = server.store.getAsJsonArray("foods").map { it.asJsonObject }.first { it["name"].asString == "Cottage Cheese" }
        assertEquals("92", stored["calories"].asString)
    }

    @Test
    fun typedCaloriesAreCreatedAsTyped() {
        val home = searchForLunch()
        home.findViewById<View>(R.id.create_food_button).performClick()
        pickInMenu("Create a food")
        waitFor("create food") { shown(home).first == R.id.createFoodFragment }
        // Calories are typed before protein; protein alone would give 44, yet the typed 120 stays,
        // so later macros do not replace calories the user entered.
        type(home, R.id.title_input_text to "Kefir", R.id.calories_input_text to "120", R.id.protein_input_text to "11",
            R.id.serving_size_input_text to "250", R.id.amount_input_text to "250")
        assertEquals("120", home.findViewById<EditText>(R.id.calories_input_text).text.toString())
        home.findViewById<View>(R.id.add_button).performClick()
        waitFor("created") { latestDialogMessage() == "Food Created successfully" }
        assertEquals("120", server.store.getAsJsonArray("foods").map { it.asJsonObject }.first { it["name"].asString == "Kefir" }["calories"].asString)
    }

    /** Opens Salmon from the lunch search and taps its flag, up to the question. */
    private fun askToFlagSalmon(): ClientActivity {
        val home = searchForLunch()
        home.findViewById<EditText>(R.id.search_input_text).setText("salmon")
        waitFor("salmon") { resultNames(home) == listOf("Salmon") }
        // Opens the single matching row, which leads to the add-food screen with its flag.
        results(home).getChildAt(0).performClick()
        waitFor("the food") { shown(home).first == R.id.addFoodFragment }
        home.findViewById<View>(R.id.add_food_flag).performClick()
        waitFor("the question") { latestDialogMessage() == "Do you want to flag this food as incorrect?" }
        return home
    }

    @Test
    fun leavingBeforeTheFlagIsAnsweredIsSafe() {
        val home = askToFlagSalmon()
        // The stand-in server answers under its lock: held, the answer comes once the food screen is gone.
        synchronized(server) {
            // Confirming sends the flag while the lock is held, and going back then leaves the
            // food screen; idling the main looper for a second runs that navigation while the
            // answer is still held back.
            latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            com.valterel.kahunas.back(home)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        // Once the lock is released, the answer arrives after the food screen is gone; the test
        // then expects the search and no salmon, so the flag still took effect.
        waitFor("the search again") { shown(home).first == R.id.searchFoodFragment }
        home.findViewById<EditText>(R.id.search_input_text).setText("salmon")
        waitFor("nothing found") { home.findViewById<View>(R.id.nothing_found_view).visibility == View.VISIBLE }
    }

    @Test
    fun aFlaggedFoodLeavesTheSearch() {
        val home = askToFlagSalmon()
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A second alert thanks the user once the server has answered.
        waitFor("the thanks") { latestDialogMessage()?.startsWith("Thank you, this food has been removed") == true }
        // This thanks alert has to be confirmed before the search comes back.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the search again") { shown(home).first == R.id.searchFoodFragment }
        home.findViewById<EditText>(R.id.search_input_text).setText("salmon")
        waitFor("nothing found") { home.findViewById<View>(R.id.nothing_found_view).visibility == View.VISIBLE }
        // The store marks the food as flagged rather than deleting it, since it is still found by
        // name here.
        assertTrue(server.store.getAsJsonArray("foods").map { it.asJsonObject }.first { it["name"].asString == "Salmon" }["flagged"].asBoolean)
    }
}
