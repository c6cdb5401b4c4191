/*
 * Shows one client's nutrition log for a coach between two editable dates, with a back button and
 * an optional link to a stored diet plan. onViewCreated decodes the client from the "user"
 * argument, sets a range covering the last seven days, and calls loadData. loadData requests that
 * range for the client's uuid from ApiClient and passes the decoded days, or an empty list on any
 * failure, to updateData, which rebuilds the recycler adapter. Tapping either date opens a picker
 * that moves calStart or calEnd and reloads. The fragment is handed to CoachDietPlanMealAdapter,
 * and openBottomSheet shows a full-height dialog with one day's header, meals and notes.
 */
package com.valterel.kahunas.coach.diet

import android.app.Activity
import android.app.DatePickerDialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.valterel.kahunas.R
import com.valterel.kahunas.diet.dietPlan.DietPlanMealAdapter
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.valterel.kahunas.supportingFiles.model.KIONutritionLogDay
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.uiUtils.Section
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

class CoachDietPlanFragment : Fragment() {

    /**
     * Behaviour of the in-layout R.id.bottomSheet view; onViewCreated makes it hideable and starts
     * it hidden, and nothing else in this class changes it.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>

    /**
     * Decoded from the "user" argument; stays null when that argument is absent, and loadData then
     * sends an empty string as the uuid.
     */
    var currentUser : KIOUser? = null

    /**
     * Range bounds are lateinit, so onViewCreated must set them before loadData or either picker
     * reads them.
     */
    private lateinit var calStart: Calendar
    private lateinit var calEnd: Calendar
    /**
     * Label format with day, abbreviated month and year; month names follow the default locale.
     */
    val sdf: SimpleDateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
    /**
     * A new adapter is built on every load instead of updating the old one; since this runs from
     * API callbacks, requireContext or requireView throw once the fragment is detached, and the
     * catch absorbs that.
     */
    private fun updateData(array:ArrayList<KIONutritionLogDay>) {
        try {
            val adapter = CoachDietPlanMealAdapter(requireContext(), array, this)
            requireView().findViewById<RecyclerView>(R.id.diet_meals_coachrecycler)?.adapter = adapter

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun openBottomSheet(item: KIONutritionLogDay) {
        // The dialog is null when the fragment has no context, which is why every later call goes
        // through ?.; the show listener resizes the sheet only after it is displayed.
        var dialog = context?.let { context ->
            BottomSheetDialog(context, R.style.BottomSheetDialogTheme).apply {
                setOnShowListener { dialog ->
                    (dialog as BottomSheetDialog).setupFullHeight()
                }
            }
        }
        // Inflated without a parent because the dialog supplies its own container in
        // setContentView.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.coach_diet_bottomsheet, null)
        dialog?.setContentView(view)
        dialog?.setCancelable(false) //disable close by back button etc
        dialog?.setCanceledOnTouchOutside(true) // close when touched outside the sheet
        // setCanceledOnTouchOutside(true) makes the dialog cancelable again, so Back is consumed here.
        dialog?.setOnKeyListener { _, keyCode, _ -> keyCode == android.view.KeyEvent.KEYCODE_BACK }
        dialog?.show()

        view.findViewById<ImageView>(R.id.imgclose)?.setOnClickListener {
            dialog?.dismiss()
        }

        // Keeps the raw date string as the header if parsing below fails.
        var headertext = item.date

        try {
            val fmt = DateTimeFormat.forPattern("yyyy-MM-dd")
            // Parses the "yyyy-MM-dd" string, moves it into the default time zone and formats it
            // as the full weekday name, day of month and abbreviated month.
            val dateinfo = DateTime.parse(item.date, fmt).withZone(DateTimeZone.getDefault())
            headertext = dateinfo.toString("EEEE, d MMM")
        }catch (e : Exception){
            e.printStackTrace()
        }

        // The plan day name is appended after " - " only when it is non-null and non-empty.
        item.dietPlanDay?.let {dayname ->
            if(dayname.isNotEmpty()){
                headertext+= " - "+dayname
            }
        }

        view.findViewById<TextView>(R.id.tvdate)?.text = headertext

        // Null meals become an empty list, so the recycler shows nothing rather than failing.
        val adapter = DietPlanMealAdapter(requireContext(), null, item.meals ?: arrayListOf(),true)
        view.findViewById<RecyclerView>(R.id.diet_meals_recycler)?.adapter = adapter

        // Notes view is hidden when notes are null or empty, so it takes no space in the sheet.
        item.notes.let {
            if (it.isNullOrEmpty()){
                view.findViewById<TextView>(R.id.notes_text_view).visibility = View.GONE
            }else{
                view.findViewById<TextView>(R.id.notes_text_view).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.notes_text_view)?.text = it
            }


        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_coach_diet_plan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.arguments?.let {
            it.getString("user")?.let {
                currentUser = Gson().fromJson(it, KIOUser::class.java)
            }
        }

        // Initialize the calendars
        calEnd = Calendar.getInstance()
        calEnd.time = Date()
        calStart = Calendar.getInstance()
        calStart.time = Date()
        // Start is seven days before end; both keep the current time of day, which loadData drops
        // by formatting only the date.
        calStart.add(Calendar.DAY_OF_YEAR, -7)

        requireView().findViewById<TextView>(R.id.tvfromdate)?.text = sdf.format(calStart.time)
        requireView().findViewById<TextView>(R.id.tvtodate)?.text = sdf.format(calEnd.time)

        // Runs before the listeners are set; it needs only the calendars and currentUser assigned
        // above.
        loadData()

        bottomSheetBehavior = BottomSheetBehavior.from(requireView().findViewById<ConstraintLayout>(R.id.bottomSheet))
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        initUI()
        initTargets()


    }


    /**
     * Both picker callbacks change only year, month and day, keeping the stored time of day, and
     * reload immediately with the new range as chosen.
     */
    private fun initTargets() {
        requireView().findViewById<ImageButton>(R.id.back_button)?.setOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<TextView>(R.id.tvfromdate)?.setOnClickListener {

            context?.let{
                val activity = Extensions.getActivity(it)
                activity?.let {

                    // Picker opens on the current start date; on confirm it updates the label and
                    // reloads.
                    val datePickerDialog = DatePickerDialog(
                        it,
                        { _, year, month, dayOfMonth ->
                            calStart.set(year, month, dayOfMonth)
                            requireView().findViewById<TextView>(R.id.tvfromdate)?.text = sdf.format(calStart.time)

                            loadData()
                        },
                        calStart.get(Calendar.YEAR),
                        calStart.get(Calendar.MONTH),
                        calStart.get(Calendar.DAY_OF_MONTH)
                    )
                    datePickerDialog.show()
                }
            }

        }

        requireView().findViewById<TextView>(R.id.tvtodate)?.setOnClickListener {

            context?.let{
                val activity = Extensions.getActivity(it)
                activity?.let{

                    val datePickerDialog = DatePickerDialog(
                        it,
                        { _, year, month, dayOfMonth ->
                            calEnd.set(year, month, dayOfMonth)
                            requireView().findViewById<TextView>(R.id.tvtodate)?.text = sdf.format(calEnd.time)
                            loadData()

                        },
                        calEnd.get(Calendar.YEAR),
                        calEnd.get(Calendar.MONTH),
                        calEnd.get(Calendar.DAY_OF_MONTH)
                    )

                    datePickerDialog.show()

                }
            }

        }

        // The "plan" argument is parsed into KIODietPlan and serialised again, so the JSON passed
        // on holds only the fields that model class maps.
        requireView().findViewById<ImageView>(R.id.imgolddietplan)?.setOnClickListener {

            arguments?.let{
                it.getString("plan")?.let {
                    val oldplan = Gson().fromJson(it, KIODietPlan::class.java)
                    openPlan(Gson().toJson(oldplan))
                }
            }

        }

    }

    fun loadData() {

        // Both bounds go to the API as "yyyy-MM-dd" strings.
        val shortDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val strStartDate = shortDateFormat.format(calStart.time)
        val strEndDate = shortDateFormat.format(calEnd.time)

        ApiClient.viewClientNutrition(strStartDate, strEndDate, currentUser?.uuid ?: "", object :
            ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                try {
                    // A non-array data element makes asJsonArray throw, and null data makes
                    // fromJson return null so asList throws; both reach the catch, which shows an
                    // empty list.
                    val ndays = Gson().fromJson(
                        response?.data?.asJsonArray, Array<KIONutritionLogDay>::class.java
                    )
                    // Convert the array to an ArrayList
                    updateData(ArrayList(ndays.asList()))
                    Log.d("API","TADA")
                } catch (e: Exception) {
                    e.printStackTrace()
                    updateData(ArrayList())
                }

            }

            override fun onFailure(
                code: Int?,
                message: String?,
                response: ApiResponse?
            ) {
                Log.e("API",message?:"")
                // A failed request clears the list instead of keeping earlier results.
                updateData(ArrayList())
            }

        })

    }

    private fun initUI() {
        setTheme()

        requireView().findViewById<TextView>(R.id.title_text_view)?.text = "Nutrition Log"

        // The old-plan icon is made visible only when a "plan" argument was supplied.
        if(arguments?.containsKey("plan") == true){
            requireView().findViewById<ImageView>(R.id.imgolddietplan)?.visibility = View.VISIBLE
        }
    }

    private fun openPlan(planString: String){
        val myBundle = Bundle()
        // Bundle for the plan screen: the DietPlans section, the plan JSON and the current user
        // re-encoded as JSON.
        myBundle.putSerializable("plansSection", Section.DietPlans)
        myBundle.putString("plan", planString)
        myBundle.putString("user", Gson().toJson(currentUser))

        //need to find the base navigation
        context?.let {
            val activity = Extensions.getActivity(it)
            activity?.let {
                // Navigation uses the top-level controller found from the activity; nothing
                // happens if the activity or controller cannot be found.
                Extensions.topNavController(activity)?.let {
                    it.navigateTo(R.id.viewPlanContainerFragment, myBundle)
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<ImageView>(R.id.imgolddietplan)?.visibility = View.GONE
    }

    private fun setTheme() {
        // Tints are applied only when the theme manager returns an accent colour; otherwise the
        // layout's own tints remain.
        KIOThemeManager.shared.accentColor()?.let { accentColor ->
            requireView().findViewById<ImageButton>(R.id.back_button)?.imageTintList =
                ColorStateList.valueOf(accentColor)

            requireView().findViewById<ImageView>(R.id.imgolddietplan)?.imageTintList =
                ColorStateList.valueOf(accentColor)
        }
    }

    /**
     * Sets Material's sheet container to the full window height and expands it, so the dialog
     * opens at full height instead of the peek height.
     */
    private fun BottomSheetDialog.setupFullHeight() {
        val bottomSheet = findViewById<FrameLayout>(R.id.design_bottom_sheet)
        bottomSheet?.let {
            val behavior = BottomSheetBehavior.from(it)
            val layoutParams = it.layoutParams
            val windowHeight = getWindowHeight()
            layoutParams?.height = windowHeight
            it.layoutParams = layoutParams
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Returns 0 when the fragment has no context, because the metrics are then never filled.
     */
    private fun getWindowHeight(): Int {
        val displayMetrics = DisplayMetrics()
        (context as Activity?)?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }
}
