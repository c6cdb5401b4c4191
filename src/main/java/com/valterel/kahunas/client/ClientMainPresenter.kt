/*
 * Drives the client home screen. It binds views from the controller fragment's layout, builds the
 * list of visible sections from DataManager's current user, and applies theme colours, unread
 * badges, check-in buttons and upload progress. Construction runs initUI and then setHeader, so
 * the fragment's view must already exist. initUI installs the recycler adapter before
 * checkSections fills it, either with a stored custom order or with the filtered sections. setUser
 * re-runs that filtering and refreshes the profile image and buttons, and setUploadingProgress
 * posts its work through the activity to the UI thread.
 */
package com.valterel.kahunas.client

import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.uiUtils.Section
import com.valterel.kahunas.uiUtils.SectionsAdapter
import com.google.android.material.button.MaterialButton
import kotlin.math.roundToInt

class ClientMainPresenter (var controller: ClientMainFragment) {

    //BUTTONS
    var dailyCheckInButton: MaterialButton? = null
    var checkInButton: MaterialButton? = null
    var sectionsRecyclerView: RecyclerView? = null
    var uploadingProgressBar: ProgressBar? = null

    //GOAL - COUNTER DOWN
    var isClientHasGoalCountDown = false
    var goalCountDownView: View? = null

    //REORDER LIST SECTIONS
    var listEditModeHeaderView: View? = null
    var listEditModeCancelBtn: Button? = null
    var listEditModeSaveBtn: Button? = null
    var defaultHeaderView: View? = null

    val defaultSections = arrayListOf(
        Section.DailyCheckIns,
        Section.CheckIns,
        Section.DietPlans,
        Section.WorkoutPlans,
        Section.Cardio,
        Section.SupplementPlans,
        Section.Goal,
        Section.Vault,
        Section.Calendar
    )
    var sections = ArrayList<Section>()

    init {
        initUI()
        setHeader()
    }
    private fun initUI(){

        // controller.view!! throws if the fragment's view has not been created yet, so the
        // presenter must not be built before that.
        sectionsRecyclerView = controller.view!!.findViewById(R.id.sections_recycler)
        val adapter =
            SectionsAdapter(ArrayList(), {
               return@SectionsAdapter DataManager.shared.currentUser?.subtitleForSection(it)
            }, {
                controller.provider?.navigateToSection(it)
            })

        sectionsRecyclerView?.adapter = adapter
        // This call must come after the adapter is attached, because customSectionsList reaches
        // the adapter through the recycler and does nothing when it is missing.
        checkSections()

        dailyCheckInButton = controller.view!!.findViewById(R.id.daily_check_in_button)
        checkInButton = controller.view!!.findViewById(R.id.check_in_button)
        uploadingProgressBar = controller.view!!.findViewById(R.id.uploading_progress_bar)

        //Goal view
        goalCountDownView = controller.view!!.findViewById(R.id.client_goal_countdown_view)
        defaultHeaderView = controller.view!!.findViewById(R.id.header_view)

        //List Edit mode view in header
        listEditModeHeaderView = controller.view!!.findViewById<View>(R.id.header_view).findViewById<View>(R.id.list_edit_mode_header_view_included)
        listEditModeCancelBtn = controller.view!!.findViewById<View>(R.id.header_view).findViewById<Button>(R.id.reorder_list_cancel_btn)
        listEditModeSaveBtn = controller.view!!.findViewById<View>(R.id.header_view).findViewById<Button>(R.id.reorder_list_save_btn)
        // setTheme colours the buttons and progress bar, so it has to run after they are looked
        // up.
        setTheme()
    }
    fun checkSections() {


        // Each call starts from a fresh copy, so removals never change defaultSections.
        // WelcomePack and VideoLib are not in the defaults and are appended at the end when they
        // apply.
        sections = ArrayList(defaultSections)

        // Goal stays only when allow_competition is exactly "1". A null user also removes it.
        if (DataManager.shared.currentUser?.allow_competition != "1") {
            sections.remove(Section.Goal)
        }

        if (!DataManager.shared.currentUser?.welcome_pack.isNullOrEmpty() && !sections.contains(Section.WelcomePack))
            sections.add(Section.WelcomePack)

        if (DataManager.shared.currentUser != null && DataManager.shared.currentUser!!.isClient && DataManager.shared.currentUser!!.allow_exercises == "1" && !sections.contains(Section.VideoLib)) {
            sections.add(Section.VideoLib)
        }

        val dietPlanId = DataManager.shared.currentUser?.diet_plan_id
        // DietPlans stays when both the plan id and the name are non-empty, or when
        // nutrition_logger is true. For example, id "12" with an empty name and nutrition_logger
        // true keeps the section.
        if (dietPlanId.isNullOrEmpty() || DataManager.shared.currentUser?.dietplanName.isNullOrEmpty()) {
            if (DataManager.shared.currentUser?.nutrition_logger != true)
                sections.remove(Section.DietPlans)
        }

        // A null user also yields null here, so WorkoutPlans is removed.
        if (DataManager.shared.currentUser?.currentWorkoutPlan == null)
            sections.remove(Section.WorkoutPlans)


        val supplementPlanId = DataManager.shared.currentUser?.supplement_plan_id
        if (supplementPlanId.isNullOrEmpty() || DataManager.shared.currentUser?.supplementplanName.isNullOrEmpty()
        ) {
            sections.remove(Section.SupplementPlans)
        }

        customSectionsList()
    }

    /**
     * When a custom list is stored, it replaces the filtered sections entirely and is passed
     * through setIsEditMode(false, …). If that flag is set but the stored list is null, the
     * adapter keeps its current items.
     */
    private fun customSectionsList() {
        val hasCustomSectionsList = DataManager.shared.hasCustomSectionsList()
        if (hasCustomSectionsList) {
            val sectionsList = DataManager.shared.getSectionsList()
            sectionsList?.let {
                val adapter = sectionsRecyclerView?.adapter as? SectionsAdapter
                adapter?.setIsEditMode(false,sectionsList)
            }
        } else {
            val adapter = sectionsRecyclerView?.adapter as? SectionsAdapter
            adapter?.updateItems(defaultSectionsList)
        }
    }

    /**
     * Falls back to the filtered sections when the stored list is null or empty.
     */
    val customSectionList: ArrayList<Section>? get() {
        val sectionsFromDB = DataManager.shared.getSectionsList()
        return if (!sectionsFromDB.isNullOrEmpty()) {
            sectionsFromDB
        } else {
            sections
        }
    }

    val defaultSectionsList: ArrayList<Section> get() {
        return sections
    }

    fun setHeader(){
        // Hides the top user strip and shows the theme logo instead.
        controller.view!!.findViewById<LinearLayout>(R.id.top_user_view)?.visibility = View.GONE
        controller.view!!.findViewById<ImageView>(R.id.logo_image_view)?.setImageBitmap(KIOThemeManager.shared.logoImage())

        updateBadges()

    }

    /**
     * Any exception is printed, and the badge updates after it are skipped.
     */
    private fun updateBadges() {
        try {

            val user = DataManager.shared.currentUser
            // A null user or null count counts as 0, so the badge shows only for a positive count.
            if (user?.unread_chat_count ?: 0 > 0) {
                controller.view!!.findViewById<CardView>(R.id.messages_badge)
                    .visibility = View.VISIBLE
            } else {
                controller.view!!.findViewById<CardView>(R.id.messages_badge)
                    .visibility = View.GONE
            }


            if (user?.unread_notification_count ?: 0 > 0) {

                controller.view!!.findViewById<CardView>(R.id.notifiacitons_badge)
                    ?.visibility = View.VISIBLE
            } else {
                controller.view!!.findViewById<CardView>(R.id.notifiacitons_badge)
                    .visibility = View.GONE
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
    fun setUser(user: KIOUser?) {
        checkSections()
        try{
            // A failure while loading the profile image is printed and does not stop the button
            // setup below.
            Glide.with(controller).load(ApiHelper().getUrlWithHeaders(user?.profile)).into(controller.view!!.findViewById<ImageButton>(R.id.profile_button))
        }catch (e:Exception){
            e.printStackTrace()
        }
        val checkInFormId = user?.check_in_form_id
        if (checkInFormId.isNullOrEmpty()) {
            checkInButton?.visibility = View.GONE
        } else {
            checkInButton?.visibility = View.VISIBLE
            val sb = StringBuilder()
            // Builds the title plus ": day" when check_in_day is non-null. With a null day, only
            // the title remains.
            sb.append(controller.context?.resources?.getString(R.string.weekly_check_in_btn_title))
                .append(user?.check_in_day?.let { ": $it" } ?: "")
            checkInButton?.text = sb.toString()
        }

        val habitFormId = user?.habit_form_id
        if (habitFormId.isNullOrEmpty()) {
            dailyCheckInButton?.visibility = View.GONE
        } else {
            // Once today's habit form is saved, the button switches to the "sent" title.
            if (user?.is_today_habit_saved() == true) {
                dailyCheckInButton?.text = controller.context?.getString(R.string.daily_check_in_sent_title)
            } else {
                dailyCheckInButton?.text = controller.context?.getString(R.string.daily_check_in_btn_title)
            }
            dailyCheckInButton?.visibility = View.VISIBLE
            showTutorial()
        }

        // Both buttons are marked selected even when they are hidden.
        dailyCheckInButton?.isSelected = true
        checkInButton?.isSelected = true

        val checkInDay = user?.check_in_day
        // This replaces the text built above whenever a real day is set. For example, "Monday"
        // gives "Check-in: Monday", while "-" keeps the earlier "title: -". It also runs when the
        // button is hidden.
        if (!checkInDay.isNullOrEmpty() && checkInDay != "-") {
            checkInButton?.text = "Check-in: $checkInDay"
        }
    }

    fun setTheme() {
        val accentColor = KIOThemeManager.shared.accentColor()
        // With no accent colour, the buttons and bar keep their layout colours.
        if (accentColor != null) {
            dailyCheckInButton?.setBackgroundColor(accentColor)
            checkInButton?.setBackgroundColor(accentColor)
            uploadingProgressBar?.progressTintList = ColorStateList.valueOf(accentColor)

        }
    }

    fun setUploadingProgress(progress: Float) {
        controller.activity?.runOnUiThread {
            // Exactly 0 or 1 hides the bar, treating these values as idle or finished. For
            // example, 0.456 becomes 46 on the 0–100 bar. If the activity is null, nothing
            // happens.
            if (progress == 0f || progress == 1f) {
                uploadingProgressBar?.visibility = View.GONE
            } else {
                val progress = (progress * 100).roundToInt()
                uploadingProgressBar?.progress = progress
                uploadingProgressBar?.visibility = View.VISIBLE
            }
        }
    }
    fun showTutorial(){
    }
}
