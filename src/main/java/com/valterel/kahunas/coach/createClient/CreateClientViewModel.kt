/*
 * Builds the create-client form by reusing the check-in filling view model with a form assembled
 * in code instead of one loaded elsewhere. The init block puts the fields in display order and
 * publishes them through currentCheckIn. The packages, qnaForms and checkInForms lists start empty
 * and are filled from outside. After a list is set, its reload method copies the titles into the
 * options of the matching dropdown. Once the user picks a title, the matching get…Id method turns
 * it back into a uuid.
 */
package com.valterel.kahunas.coach.createClient

import androidx.lifecycle.MutableLiveData
import com.valterel.kahunas.checkIn.fillCheckIn.FillCheckInViewModel
import com.valterel.kahunas.supportingFiles.model.KIOCheckInForm
import com.valterel.kahunas.supportingFiles.model.KIOFormField
import com.valterel.kahunas.supportingFiles.model.KIOPackage
import com.google.gson.Gson
import com.google.gson.JsonPrimitive

class CreateClientViewModel : FillCheckInViewModel() {
    /**
     * Overridden with a fresh, empty LiveData, so during init its value is null and the default
     * form is always built for a new instance.
     */
    override var currentCheckIn = MutableLiveData<KIOCheckInForm>()
    /**
     * Source for the package_plan dropdown options; changing it has no visible effect until
     * reloadPackages is called.
     */
    var packages: ArrayList<KIOPackage> = arrayListOf()
    var qnaForms: ArrayList<KIOCheckInForm> = arrayListOf()
    var checkInForms: ArrayList<KIOCheckInForm> = arrayListOf()

    init {
        // Skips the build if a form is already present, so an existing form's fields are never
        // replaced.
        if (currentCheckIn.value == null) {
            val content = arrayListOf<KIOFormField>()

            content.add(
                KIOFormField(
                    optional = true,
                    dvalue = "First Name",
                    type = "text",
                    name = "firstname",
                )
            )

            content.add(
                KIOFormField(
                    optional = true,
                    dvalue = "Last Name",
                    type = "text",
                    name = "lastname",
                )
            )

            content.add(
                KIOFormField(
                    optional = true,
                    dvalue = "Email",
                    type = "text",
                    name = "email",
                )
            )

            content.add(
                KIOFormField(
                    dvalue = "Phone",
                    type = "text",
                    name = "phone",
                )
            )

            content.add(
                KIOFormField(
                    dvalue = "Payment plan/package",
                    type = "dropdown",
                    name = "package_plan",
                )
            )
            reloadPackages()

            // One list serves three radio fields; each toJsonTree call builds a separate JSON
            // array from it.
            val yesNoArr: List<String> = arrayListOf("Yes", "No")
            content.add(
                KIOFormField(
                    optional = true,
                    dvalue = "Does this client need to pay?",
                    type = "radio",
                    name = "is_pay",
                    option = Gson().toJsonTree(yesNoArr),
                )
            )

            content.add(
                KIOFormField(
                    dvalue = "Plan start date",
                    type = "date",
                    name = "plan_start_date",
                )
            )

            content.add(
                KIOFormField(
                    dvalue = "Payment start date",
                    type = "date",
                    name = "payment_start_date",
                )
            )

            content.add(
                KIOFormField(
                    dvalue = "Initial Q&A",
                    type = "dropdown",
                    name = "questionnaire_form",
                )
            )
            reloadInitQnAForms()

            content.add(
                KIOFormField(
                    dvalue = "Check in form",
                    type = "dropdown",
                    name = "checkin_uuid",
                )
            )
            reloadCheckInForms()

            val checkInDays = arrayListOf(
                "Monday",
                "Tuesday",
                "Wednesday",
                "Thursday",
                "Friday",
                "Saturday",
                "Sunday",
            )
            content.add(
                KIOFormField(
                    optional = true,
                    dvalue = "Check in day(s)",
                    type = "checkbox",
                    name = "check_in_day",
                    option = Gson().toJsonTree(checkInDays),
                )
            )

            content.add(
                KIOFormField(
                    dvalue = "Upload a welcome pack",
                    type = "document",
                    name = "welcome_pack",
                )
            )

            // The default of "No" is given as a JsonPrimitive, which presumably lets the field's
            // default hold any JSON value.
            content.add(
                KIOFormField(
                    dvalue = "Do you want this client to add a goal/competition?",
                    type = "radio",
                    name = "allow_competition",
                    default = JsonPrimitive("No"),
                    option = Gson().toJsonTree(yesNoArr),
                )
            )

            content.add(
                KIOFormField(
                    dvalue = "Do you want to show exercises to this client?",
                    type = "radio",
                    name = "allow_exercises",
                    default = JsonPrimitive("No"),
                    option = Gson().toJsonTree(yesNoArr),
                )
            )


            // Publishing through value rather than postValue assumes the constructor runs on the
            // main thread.
            currentCheckIn.value = KIOCheckInForm(content = content)
        }
    }

    /**
     * Maps each package to its title, using "" for a null title, and sets the result as the option
     * list of every field named package_plan. For example, titles ["Gold", null] become options
     * ["Gold", ""].
     */
    fun reloadPackages() {
        val list = packages.map { it.title ?: "" }.toList()
        currentCheckIn.value?.content?.filter { it.name == "package_plan" }
            ?.forEach { it.option = Gson().toJsonTree(list) }
    }

    /**
     * Returns the uuid of the first package whose title equals the argument, or null if none
     * matches. Duplicate titles resolve to the earliest entry. A null argument matches a package
     * with a null title, but the "" shown for that package in the dropdown matches nothing.
     */
    fun getPackageId(title: String?): String? {
        val pkg = packages.filter { it.title == title }.firstOrNull()
        return pkg?.uuid
    }

    /**
     * Same mapping as reloadPackages, applied to qnaForms and the questionnaire_form field.
     */
    fun reloadInitQnAForms() {
        val list = qnaForms.map { it.title ?: "" }.toList()
        currentCheckIn.value?.content?.filter { it.name == "questionnaire_form" }
            ?.forEach { it.option = Gson().toJsonTree(list) }
    }

    /**
     * First-match lookup by title, with the same duplicate and null rules as getPackageId.
     */
    fun getQnAFormId(title: String?): String? {
        val qnaForm = qnaForms.filter { it.title == title }.firstOrNull()
        return qnaForm?.uuid
    }

    /**
     * Same mapping as reloadPackages, applied to checkInForms and the checkin_uuid field.
     */
    fun reloadCheckInForms() {
        val list = checkInForms.map { it.title ?: "" }.toList()
        currentCheckIn.value?.content?.filter { it.name == "checkin_uuid" }
            ?.forEach { it.option = Gson().toJsonTree(list) }
    }

    /**
     * Resolves a chosen check-in form title to its uuid, or null when no form has that title.
     */
    fun getCheckInId(title: String?): String? {
        val form = checkInForms.filter { it.title == title }.firstOrNull()
        return form?.uuid
    }
}
