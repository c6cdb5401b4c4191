/*
 * Shows the rest-timer settings dialog: a horizontal list of preset durations, a number picker for
 * a custom duration, and two switches. The preset adapter reports taps through
 * onRestTimerValueSelected, and the picker's listener writes the same three fields. So
 * selectedValue, selectedIndex and isCustomTimer hold whichever choice was made last, and Save
 * persists them to DataManager and dismisses. The switches instead write their state to
 * DataManager the moment they are toggled, whether or not Save is pressed. onCreate must inflate
 * the binding before any init method runs, since every one of them reads views from it.
 */
package com.valterel.kahunas.logWorkout.restTimer

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.valterel.kahunas.R
import com.valterel.kahunas.databinding.LogWorkoutRestTimeDialogBinding
import com.valterel.kahunas.logWorkout.stopwatch.StopwatchServiceUtils
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.KIOThemeManager

/**
 * Implements RestTimerValueListener so the preset adapter, which receives this dialog as its
 * callback, can pass taps back.
 */
class RestTimerDialog(context: Context): Dialog(context), RestTimerValueListener {
    private val TAG = javaClass.simpleName
    private lateinit var binding: LogWorkoutRestTimeDialogBinding
    private var stopwatchServiceUtils: StopwatchServiceUtils? = null
    /**
     * Used if Save is pressed before any pick: the saved rest value and the saved preset position
     * that the adapter highlights (with nothing saved, the highlighted preset's value), so Save
     * keeps the current choice.
     */
    private var selectedValue = DataManager.shared.restTimerValue ?: context.resources.getStringArray(R.array.rest_timer_default_values)[DataManager.shared.defaultRestTimerValue]
    /**
     * Holds a preset position by default, but after a picker change it holds the picker's 1-based
     * value instead; isCustomTimer tells the two meanings apart.
     */
    private var selectedIndex = DataManager.shared.defaultRestTimerValue
    /**
     * Stays false until the picker is used, so a Save with no picks takes the preset branch and
     * saves selectedIndex as the default preset index.
     */
    private var isCustomTimer = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LogWorkoutRestTimeDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Back presses and outside taps cannot close the dialog; only the close and Save buttons
        // dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setStyle()

        // When no accent color is set, all of this tinting is skipped and layout defaults remain.
        // The thumb tint follows the saved switch state here because the switch listeners only
        // retint on later toggles.
        KIOThemeManager.shared.accentColor()?.let { accentColor ->
            binding.restTimerHelpBtn?.imageTintList = ColorStateList.valueOf(accentColor)
            binding.restTimerCloseBtn.imageTintList = ColorStateList.valueOf(accentColor)

            // Views reached with ?. are nullable in the generated binding, so these calls do
            // nothing in a layout that lacks them.
            binding.restTimerDialogCustomTimerBtn?.setTextColor(accentColor)
            binding.restTimerDialogSaveBtn.backgroundTintList = ColorStateList.valueOf(accentColor)

            if (DataManager.shared.restTimerSwitchStatus) binding.restTimerSwitch.thumbDrawable?.setTint(accentColor)
            else binding.restTimerSwitch.thumbDrawable?.setTint(context.resources.getColor(
                R.color.BackgroundSecondaryColor))


            if (DataManager.shared.overrideRestTimerSwitchStatus) binding.restTimerOverrideSwitch?.thumbDrawable?.setTint(accentColor)
            else binding.restTimerOverrideSwitch?.thumbDrawable?.setTint(context.resources.getColor(
                R.color.BackgroundSecondaryColor))
        }

        stopwatchServiceUtils = StopwatchServiceUtils(context)
        // Each init sets the checked state before attaching its listener, so restoring the saved
        // state does not re-save it.
        initRestTimerSwitch()
        initRestTimerOverrideSwitch()
        initNumberPicker()
        // The presets: a tap picks one (not custom); Custom opens the picker for a value of one's own.
        binding.restTimerDialogRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The adapter gets the same preset array that seeds selectedValue, so its positions line
        // up with defaultRestTimerValue.
        binding.restTimerDialogRecyclerView?.adapter = RestTimerRecyclerAdapter(context, context.resources.getStringArray(R.array.rest_timer_default_values).toList(), this)
        binding.restTimerDialogCustomTimerBtn?.setOnClickListener { showNumberPicker() }

        binding.restTimerCloseBtn.setOnClickListener {
            hideRestTimerDialog()
        }

        binding.restTimerDialogSaveBtn.setOnClickListener {
            // Custom: the picker's 1-based position goes to the custom slot that initNumberPicker
            // restores next time, e.g. picker value 3 saves index 3 with timerValues[2]. Preset:
            // the list position becomes the default index that both this dialog and the adapter
            // read on creation.
            if (isCustomTimer) {
                DataManager.shared.saveRestTimerCutomSelectedValue(selectedIndex)
                DataManager.shared.saveRestTimerValue(selectedValue)
            } else {
                DataManager.shared.saveRestTimerValue(selectedValue)
                DataManager.shared.saveDefaultRestTimerValue(selectedIndex)
            }

            hideRestTimerDialog()
        }
    }

    /**
     * The adapter calls this on each preset tap with isCustomTimer false, which replaces any
     * earlier picker choice.
     */
    override fun onRestTimerValueSelected(index: Int, value: String, isCustomTimer: Boolean) {
        this.selectedValue = value
        this.selectedIndex = index
        this.isCustomTimer = isCustomTimer
    }


    private fun setStyle() {
        // Landscape fills the screen, and portrait takes the full width but only the content's
        // height. Any other orientation keeps the window's default size.
        when (context.resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                window?.setLayout(MATCH_PARENT, MATCH_PARENT)
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
            }
        }
    }



    private fun showNumberPicker() {
        binding.restTimerDialogNumberPicker.isVisible = true
    }

    private fun hideNumberPicker() {
        binding.restTimerDialogNumberPicker.isVisible = false
    }

    private fun initNumberPicker() {
        // Saved custom picker position, 1-based to match minValue below.
        val selectedValue = DataManager.shared.restTimerCustomSelectedValue
        KIOThemeManager.shared.accentColor()?.let { accentColor ->
            binding.restTimerDialogNumberPicker.setDividerColor(accentColor)
        }
        val timerValues = context.resources.getStringArray(R.array.countdown_timer_values)

        binding.restTimerDialogNumberPicker.apply {
            // Picker values run from 1 to size, so the entry at displayedValues index i shows when
            // the value is i+1.
            minValue = 1
            maxValue = timerValues.size
            displayedValues = timerValues
            value = selectedValue
            // Example: scrolling to the third entry gives picker.value 3, so selectedValue becomes
            // timerValues[2] and selectedIndex becomes 3. Any scroll marks the choice as custom.
            setOnValueChangedListener { picker, oldVal, newVal ->
                Log.i(TAG, "initNumberPicker: ${timerValues[picker.value - 1]}")
                this@RestTimerDialog.selectedValue = timerValues[picker.value - 1]
                this@RestTimerDialog.selectedIndex = picker.value
                this@RestTimerDialog.isCustomTimer = true
            }
        }
    }

    private fun initRestTimerSwitch() {
        binding.restTimerSwitch.apply {
            isChecked = DataManager.shared.restTimerSwitchStatus

            // Saves the new state right away rather than on Save, so it persists even if the
            // dialog is then closed.
            setOnCheckedChangeListener { buttonView, isChecked ->
                DataManager.shared.saveRestTimerSwitchStatus(isChecked)
                //set thumb icon color
                if (isChecked) {
                    KIOThemeManager.shared.accentColor()?.let { accentColor ->
                        binding.restTimerSwitch.thumbDrawable?.setTint(accentColor)
                    }
                } else {
                    binding.restTimerSwitch.thumbDrawable?.setTint(context.resources.getColor(
                        R.color.BackgroundSecondaryColor))
                }
            }

        }
    }

    private fun initRestTimerOverrideSwitch() {
        binding.restTimerOverrideSwitch?.isChecked = DataManager.shared.overrideRestTimerSwitchStatus
        toggleOverriderContainerVisibility(DataManager.shared.overrideRestTimerSwitchStatus)

        // Also saves immediately. Turning override on reveals the picker and turning it off hides
        // it.
        binding.restTimerOverrideSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            DataManager.shared.saveOverrideRestTimerSwitchStatus(isChecked)
            if (isChecked) {
                KIOThemeManager.shared.accentColor()?.let { accentColor ->
                    binding.restTimerOverrideSwitch?.thumbDrawable?.setTint(accentColor)
                }
                showNumberPicker()
            } else {
                binding.restTimerOverrideSwitch?.thumbDrawable?.setTint(context.resources.getColor(
                    R.color.BackgroundSecondaryColor))
                hideNumberPicker()
            }
        }
    }


    /**
     * Called once at init so the picker's visibility matches the saved override state.
     */
    private fun toggleOverriderContainerVisibility(isChecked: Boolean) {
        if (isChecked) {
            showNumberPicker()
        } else {
           hideNumberPicker()
        }
    }



    private fun hideRestTimerDialog() {
        // Guarded by isShowing, so a call after the dialog has already been dismissed does
        // nothing.
        if (this@RestTimerDialog.isShowing) this@RestTimerDialog.dismiss()
    }


}
