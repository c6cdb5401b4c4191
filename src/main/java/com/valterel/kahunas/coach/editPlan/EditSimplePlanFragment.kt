/*
 * Lets the user edit a plan's title and free-text body, keeping two text fields in step with the
 * view model's current plan. `initUI` looks up the views, and `initTargets` and `setTheme` then
 * use them through safe calls, so `initUI` has to run before either of them. Each keystroke writes
 * the title to the plan when it is a `KIOPlan`, and the body, HTML-escaped, when it is a
 * `KIOWorkoutPlan`. `setData` reads the plan back, decoding the stored HTML for display.
 */
package com.valterel.kahunas.coach.editPlan

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.supportingFiles.setCursorColor

class EditSimplePlanFragment : EditPlanBaseFragment() {
    /**
     * Null until `initUI` assigns it, so every use goes through a safe call.
     */
    var contentField: EditText? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.edit_simple_p_lan_fragment, container, false)
    }

    /**
     * If this has not run, `initTargets` attaches no listeners to these fields and `setTheme`
     * skips them, with no error.
     */
    override fun initUI() {
        saveButton = requireView().findViewById(R.id.save_button)
        titleField = requireView().findViewById(R.id.title_input_text)
        contentField = requireView().findViewById(R.id.content_input_text)

    }

    override fun initTargets() {
        requireView().findViewById<ImageButton>(R.id.back_button)
            .setOnClickListener(View.OnClickListener {
                activity?.onBackPressed()
            })
        saveButton?.setOnClickListener(View.OnClickListener {
            savePlanPressed()
        })
        titleField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // If the current plan is not a `KIOPlan`, the cast gives null and the edit is dropped.
            override fun afterTextChanged(p0: Editable?) {
                (viewModel?.currentPlan?.value as? KIOPlan)?.title = p0.toString()
            }
        })
        contentField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // For example, typed text `a<b` then a newline then `c` is stored as `a&lt;b<br>c`.
            override fun afterTextChanged(p0: Editable?) {
                // The plan body is stored as HTML, so the text is escaped and line breaks become
                // <br>
                (viewModel?.currentPlan?.value as? KIOWorkoutPlan)?.workout_plans_simple =
                    TextUtils.htmlEncode(p0.toString()).replace("\n", "<br>")
            }
        })
    }

    override fun setTheme() {
        // With no accent colour, nothing is recoloured and the views keep their layout styling.
        KIOThemeManager.shared.accentColor()?.let { color ->
            requireView().findViewById<ImageButton>(R.id.back_button)
                .imageTintList = ColorStateList.valueOf(color)
            titleField?.let { field -> setCursorColor(field, requireContext(), color) }
            contentField?.let { field -> setCursorColor(field, requireContext(), color) }
            saveButton?.setTextColor(color)
        }
    }

    /**
     * If the text watchers are already attached, each `setText` here fires them and writes the
     * field back into the plan.
     */
    override fun setData() {
        super.setData()
        (viewModel?.currentPlan?.value as? KIOWorkoutPlan)?.let {
            titleField?.setText(it.title ?: "")

            // The stored body wins over the introduction text. Raw newlines become `<br>` first,
            // because `Html.fromHtml` would otherwise fold them into spaces.
            if (!it.workout_plans_simple.isNullOrEmpty()) {
                contentField?.setText(
                    Html.fromHtml(
                        (it.workout_plans_simple ?: "").replace(
                            "\n",
                            "<br>"
                        )
                    )
                )
            } else if (!it.introduction_text.isNullOrEmpty()) {
                contentField?.setText(
                    Html.fromHtml(
                        (it.introduction_text ?: "").replace(
                            "\n",
                            "<br>"
                        )
                    )
                )
            } else {
                // The field is cleared explicitly so earlier text is not left showing when the
                // plan has no body or introduction.
                contentField?.setText(
                    ""
                )
            }
        }
    }
}
