/*
 * Reads a form from the "checkInForm" argument and adds one row per field to fields_view. With no
 * argument Gson returns null, so the title is empty and no rows are added.
 */
package com.valterel.kahunas.coach.plans

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOCheckInForm
import com.google.gson.Gson

/**
 * A check-in or Q&A form of the plans library ("checkInForm", JSON; "plansSection"), read only:
 * each field's label, with its kind, its choices and whether it is required.
 */
class ViewCheckInFormFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_view_check_in_form, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val form = Gson().fromJson(arguments?.getString("checkInForm"), KIOCheckInForm::class.java)
        view.findViewById<ImageButton>(R.id.back_button).setOnClickListener { activity?.onBackPressed() }
        view.findViewById<TextView>(R.id.title_text_view).text = form?.title ?: ""
        val fields = view.findViewById<LinearLayout>(R.id.fields_view)
        form?.content?.forEach { field ->
            val row = layoutInflater.inflate(R.layout.item_check_in_form_field, fields, false)
            row.findViewById<TextView>(R.id.title_text_view).text =
                (field.label ?: field.name ?: "") + if (field.required == true) " *" else ""
            // Choices are listed only when option is a JSON array: ["Yes","No"] gives "Yes, No".
            val choices = field.option?.takeIf { it.isJsonArray }?.asJsonArray?.joinToString(", ") { it.asString }
            row.findViewById<TextView>(R.id.subtitle_text_view).text =
                listOfNotNull(field.type, field.unit, choices).filter { it.isNotEmpty() }.joinToString(" · ")
            fields.addView(row)
        }
    }
}
