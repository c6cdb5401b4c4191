/*
 * Turns push-message payloads into notification records and sends the user to the matching screen
 * when one is acted on. initWithPush reads the payload as JSON, picks a type from its "category"
 * key, and copies the sender and target ids from keys that differ by category. performAction
 * compares that type against NotificationType values, serializes a small model with Gson, and
 * passes it in a Bundle to the top navigation controller. All fields are nullable and mutable, so
 * missing ids are passed on as nulls inside the serialized models.
 */
package com.valterel.kahunas.supportingFiles.model

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson

data class KIONotification(
    var notification_id: String? = null,
    var username: String? = null,
    var message: String? = null,
    var type_uuid: String? = null,
    var status: String? = null,
    var sender_uuid: String? = null,
    var receiver_uuid: String? = null,
    var created_on: String? = null,
    var type: String? = null,
    var redirectid: String? = null
) {
    companion object {
        // Builds a notification from the data payload of a push message
        fun initWithPush(dataString: String): KIONotification {
            val notification = KIONotification()
            // Keys absent from the payload read as null, so the matching fields stay null.
            val data = Gson().fromJson(dataString, Map::class.java) as Map<String, String>
            // The category is lowercased before matching, so "CheckIn" and "checkin" both select
            // CheckIn. A missing or unlisted category leaves type null, and performAction then
            // does nothing.
            when (data["category"]?.lowercase()) {
                "checkin" -> {
                    notification.type = NotificationType.CheckIn.value
                    notification.sender_uuid = data["userid"]
                    notification.redirectid = data["checkinid"]
                }

                "daily_habits" -> {
                    notification.type = NotificationType.DailyHabitsCompleted.value
                    notification.sender_uuid = data["userid"]
                }

                "workout_log" -> {
                    notification.type = NotificationType.WorkoutLog.value
                    notification.sender_uuid = data["userid"]
                    notification.redirectid = data["workoutlog"]
                }

                "cardio_log" -> {
                    notification.type = NotificationType.CardioLogged.value
                    notification.sender_uuid = data["userid"]
                }

                "diet_plan" -> {
                    // The plan categories set no sender and take their target id from "fid" rather
                    // than from a category-named key.
                    notification.type = NotificationType.DietPlan.value
                    notification.redirectid = data["fid"]
                }

                "workout_plan" -> {
                    notification.type = NotificationType.WorkoutPlan.value
                    notification.redirectid = data["fid"]
                }

                "supplement_plan" -> {
                    notification.type = NotificationType.SupplementPlan.value
                    notification.redirectid = data["fid"]
                }

                "chat" -> {
                    notification.type = NotificationType.Chat.value
                    notification.sender_uuid = data["userid"]
                }
            }

            return notification
        }
    }

    /**
     * Dispatch uses string equality on type, and a type that matches no branch, null included,
     * falls through silently. initWithPush never sets QnA or Broadcast, so those branches run only
     * when type was assigned some other way.
     */
    fun performAction(activity: AppCompatActivity) {
        if (type == NotificationType.QnA.value) {
            openCheckIn(activity, true)
        } else if (type == NotificationType.CheckIn.value) {
            openCheckIn(activity, false)
        } else if (type == NotificationType.Chat.value) {
            openChat(activity)
        } else if (type == NotificationType.DietPlan.value) {
            // Only the id taken from redirectid identifies the plan. The object is sent as JSON
            // under the "plan" argument of the shared plan container screen.
            val plan = KIODietPlan(id = redirectid, uuid = "")
            val planString = Gson().toJson(plan)
            openPlan(
                planString = planString,
                type = Section.DietPlans,
                activity = activity
            )
        } else if (type == NotificationType.WorkoutPlan.value) {
            val plan = KIOWorkoutPlan(id = redirectid, uuid = "")
            val planString = Gson().toJson(plan)
            openPlan(
                planString = planString,
                type = Section.WorkoutPlans,
                activity = activity
            )
        } else if (type == NotificationType.SupplementPlan.value) {
            val plan = KIOSupplementPlan(id = redirectid, uuid = "")
            val planString = Gson().toJson(plan)
            openPlan(
                planString, Section.SupplementPlans, activity
            )
        } else if (type == NotificationType.Broadcast.value) {
            with(Extensions) {
                // Broadcast shows its text in an alert instead of navigating, and a null message
                // is shown as an empty alert.
                activity.showAlert(message = this@KIONotification.message ?: "")
            }
        } else if (type == NotificationType.WorkoutLog.value) {
            val navController = Extensions.topNavController(activity)
            with(Extensions) {
                // The logged-workout screen gets both the workout id and the sender as the user
                // whose log it is.
                navController.navigateTo(
                    R.id.loggedWorkoutFragment, bundleOf(
                        "workout" to Gson().toJson(KIOLoggedWorkout(id = redirectid)),
                        "user" to Gson().toJson(
                            KIOUser(
                                uuid = sender_uuid
                            )
                        )
                    )
                )
            }
        } else if (type == NotificationType.DailyHabitsCompleted.value) {
            val navController = Extensions.topNavController(activity)
            with(Extensions) {
                navController.navigateTo(
                    R.id.viewDailyCheckInsFragment, bundleOf(
                        "user" to Gson().toJson(
                            KIOUser(uuid = sender_uuid, coachId = sender_uuid)
                        )
                    )
                )
            }
        } else if (type == NotificationType.CardioLogged.value) {
            val navController = Extensions.topNavController(activity)
            with(Extensions) {
                navController.navigateTo(
                    R.id.workoutLogbookFragment, bundleOf(
                        "user" to Gson().toJson(
                            KIOUser(uuid = sender_uuid, coachId = sender_uuid)
                        )
                    )
                )
            }
        }
    }

    /**
     * The qna flag is forwarded as "isQnA", so check-ins and Q&A share one container screen. For
     * example, QnA calls this with true and CheckIn calls it with false.
     */
    fun openCheckIn(activity: AppCompatActivity, qna: Boolean) {
        // Falls back to the receiver when the notification has no sender
        val checkIn = KIOCheckIn(
            uuid = redirectid, user_uuid = sender_uuid ?: receiver_uuid
        )
        val navController = Extensions.topNavController(activity)
        with(Extensions) {
            navController.navigateTo(
                R.id.viewCheckInContainerFragment, bundleOf(
                    "checkIn" to Gson().toJson(checkIn),
                    "isQnA" to qna
                )
            )
        }
    }

    fun openChat(activity: AppCompatActivity) {
        // When username is null, the chat screen receives the user with an empty name.
        val customer = KIOUser(
            uuid = sender_uuid ?: receiver_uuid,
            name = username ?: ""
        )
        // Only the chat path catches failures. A thrown exception is printed and the user stays on
        // the current screen, while the other branches let exceptions propagate to the caller.
        try {
            val navController = Extensions.topNavController(activity)
            with(Extensions) {
                navController.navigateTo(
                    R.id.chatFragment, bundleOf(
                        "user" to Gson().toJson(customer)
                    )
                )
            }
        } catch (exp: Exception) {
            exp.printStackTrace()
        }
    }

    private fun openPlan(planString: String, type: Section, activity: AppCompatActivity) {
        val args = Bundle()
        // The section is stored with putSerializable next to the JSON plan string, so the one
        // container screen can tell diet, workout and supplement plans apart.
        args.putSerializable("plansSection", type)
        args.putString("plan", planString)
        val navController = Extensions.topNavController(activity)
        with(Extensions) {
            navController.navigateTo(
                R.id.viewPlanContainerFragment, args
            )
        }
    }

}
