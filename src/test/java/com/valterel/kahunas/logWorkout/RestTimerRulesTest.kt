/*
 * Checks two rules with no screen. The first is how StopwatchService.parseRestTimer turns a
 * coach's rest text into seconds. The second is how KIOWorkout.replaceExercise swaps either a top
 * exercise or one of its subs.
 */
package com.valterel.kahunas.logWorkout

import com.valterel.kahunas.AppTestCase
import com.valterel.kahunas.logWorkout.stopwatch.StopwatchService
import com.valterel.kahunas.supportingFiles.model.KIOExercise
import com.valterel.kahunas.supportingFiles.model.KIOWorkout
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules the rest countdown and the exercise edits rest on. */
class RestTimerRulesTest : AppTestCase() {

    @Test
    fun aCoachRestPeriodIsReadAsSeconds() {
        val service = StopwatchService()
        // Expected seconds per text: minutes are multiplied by 60 ("1.5 min" → 90), "2-3 min" and
        // "60-90" give the upper bound, and null means no rest is read. The text is the assert
        // message, so a failing case names itself.
        val cases = mapOf("no rest 2" to 0, "3 min" to 180, "90 sec" to 90, "2-3 min" to 180, "1 30" to 90,
            "60-90" to 90, "10-20" to null, "1.5 min" to 90, "" to null)
        cases.forEach { (text, seconds) -> assertEquals(text, seconds, service.parseRestTimer(text)) }
    }

    @Test
    fun aSwapReplacesTheTopExerciseKeepingItsSupersetOrOneOfItsSubs() {
        val sub = KIOExercise(uuid = "sub")
        val workout = KIOWorkout(exercises_list = arrayListOf(KIOExercise(uuid = "top", sub_exercise = arrayListOf(sub))))
        // Sub index -1 aims at the top exercise. The top is replaced and its sub list stays.
        workout.replaceExercise(0, -1, KIOExercise(uuid = "new-top"))
        assertEquals("new-top", workout.exercises_list!![0].uuid)
        assertEquals("sub", workout.exercises_list!![0].sub_exercise!![0].uuid)
        // Sub index 0 replaces the first sub and leaves the top alone.
        workout.replaceExercise(0, 0, KIOExercise(uuid = "new-sub"))
        assertEquals("new-sub", workout.exercises_list!![0].sub_exercise!![0].uuid)
    }
}
