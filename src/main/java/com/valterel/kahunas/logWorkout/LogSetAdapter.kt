/*
 * Shows each logged set of one exercise as a row with reps and weight fields, the matching set
 * from the previous session, a weight-unit picker and a completion toggle. The adapter pairs
 * logged_sets[position] with previous_sets[position] by index and passes both to
 * LogSetHolder.bind. The holder's listeners write edits back into the shared KIOExerciseSet object
 * and save the whole workout through LogWorkoutProvider. A unit change goes back through a
 * callback that updates the exercise and rebinds every row. Completing a set can broadcast a
 * rest-countdown start.
 */
package com.valterel.kahunas.logWorkout

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Build
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.logWorkout.Constants
import com.valterel.kahunas.supportingFiles.model.KIOExercise
import com.valterel.kahunas.supportingFiles.model.KIOExerciseSet
import com.google.gson.Gson
import java.text.DecimalFormat
import java.util.Locale

class LogSetAdapter(var exercise: KIOExercise?) : RecyclerView.Adapter<LogSetAdapter.LogSetHolder>() {

	override fun onBindViewHolder(holder: LogSetHolder, position: Int) {
		val prevSetsSize = exercise?.previous_sets?.size ?: 0
		// Previous sets are matched by index, so the count can differ. With 2 previous sets and 4
		// logged ones, positions 2 and 3 get null.
		val prevSetData = if(prevSetsSize > position && exercise?.previous_sets != null) exercise?.previous_sets!![position] else null
		exercise?.logged_sets?.get(position)?.apply {
			// The previous set's unit is used only when this set has none, and it is written into
			// the set itself, so it is kept when the workout is saved.
			weight_unit = weight_unit ?: prevSetData?.weight_unit
			// The unit callback stores the unit on the exercise, saves, and rebinds all rows so
			// every row's unit label shows the new value.
			holder.bind(this, prevSetData, position, exercise?.needRest!!, exercise?.rest_period) { unit ->
				exercise?.weightUnit = unit
				LogWorkoutProvider.instance?.saveWorkout()
				notifyDataSetChanged()
			}
		}
		// The previous column appears only outside edit mode and only when the exercise has
		// previous sets. The text is reset to "-" so that a missing previous set, or one with zero
		// reps and weight, shows a dash.
		if(!LogWorkoutFragment.isEditMode && exercise?.previous_sets.isNullOrEmpty() == false) {
			holder.itemView.findViewById<TextView>(R.id.prev_sets_text_view).visibility = View.VISIBLE
			holder.itemView.findViewById<TextView>(R.id.prev_sets_text_view).text = "-"
			if(prevSetData != null) {
				if((prevSetData.reps ?: 0) > 0 || (prevSetData.weight ?: 0f) > 0f) {
					// "#0.##" keeps at most two decimals and drops trailing zeros. Reps 8 with
					// weight 62.50 gives "8 x 62.5", and weight 60.0 gives "60".
					val str = "${prevSetData.reps ?: 0} x ${DecimalFormat("#0.##").format(prevSetData.weight ?: 0f)}"
					holder.itemView.findViewById<TextView>(R.id.prev_sets_text_view).text = str
				}
			}
			// Tapping the previous value opens exercise details. The current user and this
			// exercise are passed as JSON strings.
			holder.itemView.findViewById<TextView>(R.id.prev_sets_text_view).setOnClickListener {
				holder.itemView.context?.let {ctx ->
					Extensions.getActivity(ctx)?.let { act ->
						Extensions.topNavController(act)?.let { nav ->
							with(Extensions) {
								nav.navigateTo(
									R.id.exerciseDetailsFragment,
									bundleOf(
										"user" to Gson().toJson(DataManager.shared.currentUser),
										"exercise" to Gson().toJson(exercise)
									)
								)
							}
						}
					}
				}
			}
		} else {
			holder.itemView.findViewById<TextView>(R.id.prev_sets_text_view).visibility = View.GONE
		}
	}

	override fun getItemCount(): Int {
		return exercise?.logged_sets?.size ?: 0
	}

	override fun getItemViewType(position: Int): Int {
		// Returning the position gives each row its own view type. RecyclerView then reuses a
		// holder only for the same position.
		return position
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogSetHolder {
		val v = LayoutInflater.from(parent.context).inflate(R.layout.item_log_set, parent, false)
		return LogSetHolder(v)
	}


	class LogSetHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

		/**
		 * setSetData fills the fields before this call attaches its own watchers, so those
		 * watchers do not fire for the initial text.
		 */
		fun bind(item: KIOExerciseSet, prevSetData: KIOExerciseSet?, position: Int, isNeedRest: Boolean, coachRestPeriod: String?, unitChange: (String) -> Unit) {

			setSetData(item, position)

			itemView.findViewById<EditText>(R.id.weight_edit_text).addTextChangedListener(object : TextWatcher {
				override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
				}

				override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				}

				override fun afterTextChanged(s: Editable?) {
					// Only the first comma becomes a dot, so "12,5" turns into "12.5". Replacing
					// the Editable fires this watcher again, and the second pass finds no comma.
					if(s.toString().contains(",")) {
						val newString = s.toString().replaceFirst(",", ".")
						val newText = SpannableStringBuilder(newString)
						s?.replace(0, s.length, newText)
					}
					valueChanged(item)
				}
			})
			itemView.findViewById<EditText>(R.id.reps_edit_text).addTextChangedListener(object : TextWatcher {
				override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
				}

				override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				}

				override fun afterTextChanged(s: Editable?) {
					valueChanged(item)
				}
			})

			KIOThemeManager.shared.accentColor()?.let { color ->
				itemView.findViewById<ImageView>(R.id.change_weight_unit_button).imageTintList = ColorStateList.valueOf(color)
			}
			itemView.findViewById<ImageView>(R.id.change_weight_unit_button).setOnClickListener { view ->
				val popup = PopupMenu(itemView.context, view)
				// The menu item ids are 1 and 2. Any id other than 1 maps to "lbs".
				popup.menu.add(Menu.NONE, 1, 1, "kg")
				popup.menu.add(Menu.NONE, 2, 2, "lbs")
				popup.setOnMenuItemClickListener { item ->
					val unit = if(item.itemId == 1) "kg" else "lbs"
					unitChange(unit)
					// This also sets the global default unit, which setSetData shows for sets that
					// have no unit of their own.
					DataManager.shared.weightUnit = unit
					true
				}
				popup.show()
			}
			// Tapping the unit label opens the same popup as the unit button.
			itemView.findViewById<TextView>(R.id.weight_unit_text).setOnClickListener {
				itemView.findViewById<ImageView>(R.id.change_weight_unit_button).callOnClick()
			}
			setCompletedView(item.isMarkedComplete ?: false)
			itemView.findViewById<ConstraintLayout>(R.id.complete_button).setOnClickListener {
				// There are three outcomes. A completed set is un-completed. Otherwise
				// setCompleted(prevSetData) decides, and a refusal leaves the set incomplete with
				// reject haptics. The haptic calls are limited to API 30 and up.
				val isCompleted = item.isMarkedComplete == true

				if(isCompleted) {
					item.isMarkedComplete = false
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						itemView.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
					}
				} else if(item.setCompleted(prevSetData)) {
					item.isMarkedComplete = true
					val completedSet = item.copy()
					// Empty fields are filled from the set or from the previous set. setText fires
					// the watchers, so valueChanged writes those numbers into the item and saves.
					// With empty reps and previous reps 10, item.reps becomes 10.
					val repsText = completedSet.reps ?: prevSetData?.reps
					repsText?.let {text -> itemView.findViewById<EditText>(R.id.reps_edit_text).setText(text.toString()) }
					val weight = completedSet.weight ?: prevSetData?.weight
					weight?.let { weight -> itemView.findViewById<EditText>(R.id.weight_edit_text).setText(DecimalFormat("#0.##").format(weight)) }
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						itemView.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
					}
				} else {
					item.isMarkedComplete = false
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						itemView.performHapticFeedback(HapticFeedbackConstants.REJECT)
					}
				}

				// Start the rest countdown once the set is completed, unless there is no coach rest period and no override
				if(item.isMarkedComplete == true) {
					val isRestTimerOn = DataManager.shared.restTimerSwitchStatus
					val isOverrideRestTimerOn = DataManager.shared.overrideRestTimerSwitchStatus
					if(isRestTimerOn && isNeedRest && (isOverrideRestTimerOn || !coachRestPeriod.isNullOrEmpty())) {
						val intent = Intent(Constants.timerServiceCountdownStartBroadcastAction)
						// When override is on, the broadcast can carry a null or empty coach rest
						// period.
						intent.putExtra(Constants.coachRestPeriodExtra, coachRestPeriod)
						LogWorkoutProvider.instance?.localBroadcastManager?.sendBroadcast(intent)
					}
				}

				setCompletedView(item.isMarkedComplete ?: false)
			}
		}

		@SuppressLint("SetTextI18n")
		fun setSetData(item: KIOExerciseSet, position: Int) {
			itemView.findViewById<EditText>(R.id.reps_edit_text).hint = ""
			// Set numbers are 1-based and zero-padded, so position 0 shows "01".
			itemView.findViewById<TextView>(R.id.set_text_view).text = String.format("%02d", position + 1)
			// The hint is cleared just above so that a set without default_reps shows no hint.
			item.default_reps?.let { itemView.findViewById<EditText>(R.id.reps_edit_text).hint = "$it" }
			// A set with bodyweight "1" gets a "+" prefix, as in "+kg". Its unit is lowercased,
			// and the global unit is used when it has none.
			itemView.findViewById<TextView>(R.id.weight_unit_text).text = "${if(item.bodyweight == "1") "+" else ""}${item.weight_unit?.lowercase(Locale.ROOT) ?: DataManager.shared.weightUnit}"
			// Null values clear the field, so text from an earlier bind does not remain.
			item.reps?.let { itemView.findViewById<EditText>(R.id.reps_edit_text).setText("$it") } ?: run { itemView.findViewById<EditText>(R.id.reps_edit_text).setText("") }
			item.weight?.let { itemView.findViewById<EditText>(R.id.weight_edit_text).setText(DecimalFormat("#0.##").format(it)) } ?: run { itemView.findViewById<EditText>(R.id.weight_edit_text).setText("") }
		}

		/**
		 * The completed style hides the button background, tints the checkmark and the row, and
		 * removes the field borders. The other branch restores each of these.
		 */
		fun setCompletedView(completed: Boolean) {
			if(completed) {
				itemView.findViewById<FrameLayout>(R.id.complete_background_view).visibility = View.INVISIBLE
				itemView.context?.let { context ->
					context.resources?.getColor(R.color.colorYesHabit, context.theme)?.let { color ->
						itemView.findViewById<ImageView>(R.id.complete_checkmark).imageTintList = ColorStateList.valueOf(color)
					}
					context.resources?.getColor(R.color.completedColor, context.theme)?.let { bgColor ->
						itemView.setBackgroundColor(bgColor)
					}
				}
				itemView.findViewById<ConstraintLayout>(R.id.reps_view).setBackgroundResource(0)
				itemView.findViewById<LinearLayout>(R.id.weight_view).setBackgroundResource(0)
			} else {
				itemView.findViewById<FrameLayout>(R.id.complete_background_view).visibility = View.VISIBLE
				// A null accent color clears the checkmark tint.
				itemView.findViewById<ImageView>(R.id.complete_checkmark).imageTintList = KIOThemeManager.shared.accentColor()?.let { color ->
					ColorStateList.valueOf(color)
				}
				// Color 0 is fully transparent, which removes the completed row color.
				itemView.setBackgroundColor(0)
				itemView.findViewById<ConstraintLayout>(R.id.reps_view).setBackgroundResource(R.drawable.edit_text_background)
				itemView.findViewById<LinearLayout>(R.id.weight_view).setBackgroundResource(R.drawable.edit_text_background)
			}
		}

		/**
		 * This runs on every text change in either field and re-reads both fields. Text that does
		 * not parse stores null, so an empty reps field sets reps to null. Every comma in the
		 * weight becomes a dot. The whole workout is saved on each change.
		 */
		fun valueChanged(item: KIOExerciseSet) {
			item.weight = Extensions.floatOrNull(itemView.findViewById<EditText>(R.id.weight_edit_text).text.toString().replace(",", "."))
			item.reps = itemView.findViewById<EditText>(R.id.reps_edit_text).text.toString().toIntOrNull()
			LogWorkoutProvider.instance?.saveWorkout()
		}
	}
}
