/*
 * Runs the client home screen by wiring its buttons and reorderable section list to navigation,
 * and by loading the signed-in user from the server. Construction builds the presenter first, then
 * attaches listeners, then starts the user request. The reply is merged into the stored user, and
 * that user drives the presenter, the goal countdown and the initial questionnaire check. Each
 * navigation action finds the activity's top nav controller and passes the user, plan or form as a
 * JSON string in a bundle. The badge receiver and the goal timer are started and stopped by the
 * fragment through the public methods at the end.
 */
package com.valterel.kahunas.client

import android.content.DialogInterface
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.cardview.widget.CardView
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.checkIn.fillCheckIn.FillCheckInViewModel
import com.valterel.kahunas.diet.dietPlan.KIONutritionLogManager
import com.valterel.kahunas.supportingFiles.BunnyLibrary
import com.valterel.kahunas.supportingFiles.BunnyUploadingProgressListener
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.KIOBunnyUploadManager
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.checkIn.ClientGoalMoniter
import com.valterel.kahunas.supportingFiles.clientFragment.ItemMoveCallback
import com.valterel.kahunas.supportingFiles.clientFragment.ListEditModeListener
import com.valterel.kahunas.supportingFiles.clientFragment.StartDragListener
import com.valterel.kahunas.supportingFiles.clientFragment.UpdateBadgesBroadcastReceiver
import com.valterel.kahunas.supportingFiles.model.KIOCheckInForm
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.valterel.kahunas.supportingFiles.model.KIOSupplementPlan
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.uiUtils.Section
import com.valterel.kahunas.uiUtils.SectionsAdapter
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson

/**
 * Every navigation path starts from controller.context, so actions return without effect while the
 * fragment is detached.
 */
class ClientMainProvider(var controller: ClientMainFragment) {
    /**
     * Created once in initTargets, so the later register and unregister calls work on the same
     * instance.
     */
    private var badgesBroadcastReceiver: UpdateBadgesBroadcastReceiver? = null
    /**
     * All view access goes through the presenter; init sets it before anything else reads it.
     */
    private var presenter: ClientMainPresenter? = null
    /**
     * Replaced with a new monitor each time a user reply arrives, so stop and update act on the
     * latest one.
     */
    private var goalMoniter: ClientGoalMoniter? = null
    /**
     * Holds the last order the adapter reported during a drag. It is null outside edit mode, and
     * both Save and Cancel reset it so a later session cannot save an old order.
     */
    var reArrangedList: ArrayList<Section>? = null
        private set

    /**
     * The presenter must exist before initTargets, which casts its recycler's adapter. The request
     * starts only after every listener is attached.
     */
    init {
        presenter = ClientMainPresenter(controller)
        initTargets()
        loadData()
    }

    /**
     * One ItemTouchHelper serves all callbacks here: attaching it to the recycler enables
     * dragging, and attaching null disables it.
     */
    private fun initTargets() {
        badgesBroadcastReceiver = UpdateBadgesBroadcastReceiver()
        // The non-null cast throws if the presenter, its recycler or its adapter is null, or if
        // the adapter is of another type.
        val adapter = presenter?.sectionsRecyclerView?.adapter as SectionsAdapter
        val callback: ItemTouchHelper.Callback = ItemMoveCallback(adapter)
        val itemTouchHelper = ItemTouchHelper(callback)
        // The !! here requires the fragment's view to exist when the provider is constructed.
        controller.view!!.findViewById<Button>(R.id.profile_button_area)
            .setOnClickListener { openProfile() }
        controller.view!!.findViewById<ImageButton>(R.id.messages_button)
            .setOnClickListener { openMessages() }
        controller.view!!.findViewById<ImageButton>(R.id.notifications_button)
            .setOnClickListener { openNotifications() }
        controller.view!!.findViewById<MaterialButton>(R.id.check_in_button)
            .setOnClickListener { checkInPressed() }
        // If the context, activity or nav controller is missing, the tap does nothing.
        presenter?.dailyCheckInButton?.setOnClickListener {
            val context = controller.context
            if (context != null) {
                val activity = Extensions.getActivity(
                    context
                )
                if (activity != null) {
                    val topController = Extensions.topNavController(activity)
                    topController?.let {
                        it.navigateTo(R.id.fillDailyCheckInFragment)
                    }
                }
            }
        }
        // Cancel drops the pending order, stops dragging, hides the edit header and gives the
        // adapter the custom list again.
        presenter?.listEditModeCancelBtn?.setOnClickListener {
            reArrangedList = null
            itemTouchHelper.attachToRecyclerView(
                null
            )
            presenter?.listEditModeHeaderView?.visibility =
                View.GONE
            adapter.setIsEditMode(false, presenter?.customSectionList)
        }
        presenter?.listEditModeSaveBtn?.setOnClickListener {
            // Only a non-empty order is saved. Entering edit mode and leaving without a drag
            // persists nothing.
            if (!reArrangedList.isNullOrEmpty()) {
                DataManager.shared.saveSectionsList(reArrangedList)
            }
            // The same teardown as Cancel follows, so both buttons leave the list in the same
            // state.
            reArrangedList = null
            itemTouchHelper.attachToRecyclerView(
                null
            )
            presenter?.listEditModeHeaderView?.visibility =
                View.GONE
            adapter.setIsEditMode(false, presenter?.customSectionList)
        }
        presenter?.goalCountDownView?.setOnClickListener {
            navigateToSection(
                Section.Goal
            )
        }

        // The upload manager holds a single listener field, so this assignment replaces any
        // listener set earlier. Only CheckIn library progress reaches the presenter.
        KIOBunnyUploadManager.shared.listener = (object : BunnyUploadingProgressListener {
            override fun setProgress(progress: Float, type: BunnyLibrary) {
                if (type == BunnyLibrary.CheckIn) {
                    presenter?.setUploadingProgress(progress)
                }
            }
        }
        )
        // Entering edit mode shows the header, attaches the drag helper and hands the adapter the
        // default list, while leaving edit mode passes the custom list.
        adapter.setEditModeListener(object : ListEditModeListener {
            override fun onRequestEnableEditMode() {
                presenter?.listEditModeHeaderView?.visibility =
                    View.VISIBLE
                itemTouchHelper.attachToRecyclerView(
                    presenter?.sectionsRecyclerView
                )
                adapter.setIsEditMode(true, presenter?.defaultSectionsList)
            }
        })

        // The adapter asks the shared helper to start a drag for a view holder, then reports each
        // new order, which overwrites reArrangedList.
        adapter.setDragListener(object : StartDragListener {
            override fun requestDrag(viewHolder: RecyclerView.ViewHolder) {
                itemTouchHelper.startDrag(viewHolder)
            }

            override fun onListReArranged(list: ArrayList<Section>) {
                reArrangedList = list
            }
        })
    }


    /**
     * Runs only when the current user has a uuid. A failed request changes nothing, because the
     * failure callback is empty.
     */
    fun loadData() {
        val currentUser = DataManager.shared.currentUser
        currentUser?.uuid?.let {
            ApiClient.client(
                it,
                object : ApiHelper.ApiRequestCallback {
                    override fun onResponse(response: ApiResponse?) {
                        // The stored user is turned into a JSON tree and combined with the reply's
                        // data by concatJSONS. The combined tree is parsed back as the new user.
                        // asJsonObject throws if the stored user or the reply data is not a JSON
                        // object.
                        val jsonObject = Gson().toJsonTree(DataManager.shared.currentUser).asJsonObject
                        val apiHelper = ApiHelper()
                        val jVal =
                            apiHelper.concatJSONS(jsonObject, response?.data?.asJsonObject)
                        val user = Gson().fromJson(jVal, KIOUser::class.java)
                        // The goal countdown is handled before the user is saved and shown.
                        saveCoachGoalCountdown(user.goal_countdown, user.goal_title)
                        DataManager.shared.saveCurrentUser(user)
                        presenter?.setUser(user)

                        // This runs after saveCurrentUser because checkInitQnA reads the user from
                        // DataManager, not the local value.
                        checkInitQnA()
                    }

                    override fun onFailure(
                        code: Int?,
                        message: String?,
                        response: ApiResponse?
                    ) {
                    }
                })
        }
    }


    /**
     * Each branch gets the activity and nav controller from the fragment's context and returns
     * quietly if either is missing. Sections with no branch fall into the empty else and do
     * nothing.
     */
    fun navigateToSection(section: Section) {
        when (section) {
            Section.DietPlans -> {
                openDietPlan()
            }

            Section.WorkoutPlans -> {
                openWorkoutPlan()
            }

            Section.SupplementPlans -> {
                openSupplementPlan()
            }

            // CheckIns, DailyCheckIns and Goal each pass the current user as a JSON string under
            // "user".
            Section.CheckIns -> {
                if (controller.context == null) return
                val activity = Extensions.getActivity(
                    controller.context!!
                )
                if (activity == null) return
                val topController = Extensions.topNavController(activity)
                topController ?: return
                topController.navigateTo(
                    R.id.clientCheckInsFragment,
                    bundleOf("user" to Gson().toJson(DataManager.shared.currentUser))
                )
            }

            Section.DailyCheckIns -> {
                if (controller.context == null) return
                val activity = Extensions.getActivity(
                    controller.context!!
                )
                if (activity == null) return
                val topController = Extensions.topNavController(activity)
                topController ?: return
                topController.navigateTo(
                    R.id.viewDailyCheckInsFragment,
                    bundleOf("user" to Gson().toJson(DataManager.shared.currentUser))
                )
            }

            Section.Goal -> {
                if (controller.context == null) return
                val activity = Extensions.getActivity(
                    controller.context!!
                )
                if (activity == null) return
                val topController = Extensions.topNavController(activity)
                topController ?: return
                topController.navigateTo(
                    R.id.goalViewFragment,
                    bundleOf("user" to Gson().toJson(DataManager.shared.currentUser))
                )
            }

            Section.VideoLib -> {
                if (controller.context == null) return
                val activity = Extensions.getActivity(
                    controller.context!!
                )
                if (activity == null) return
                val topController = Extensions.topNavController(activity)
                topController ?: return
                topController.navigateTo(R.id.videoLibFragment)
            }

            Section.WelcomePack -> {
                // Returns before any context check when the user has no welcome_pack. The pack is
                // opened as a document through openDoc rather than by navigation.
                val wpLink = DataManager.shared.currentUser?.welcome_pack ?: return
                if (controller.context == null) return
                val activity = Extensions.getActivity(
                    controller.context!!
                )
                if (activity == null) return
                Extensions.openDoc(activity, wpLink, Section.WelcomePack.title)
            }

            // Notes and Cardio share textViewFragment. The text may be null when the user has no
            // notes of that kind.
            Section.Notes -> {
                if (controller.context == null) return
                val activity = Extensions.getActivity(
                    controller.context!!
                )
                if (activity == null) return
                val topController = Extensions.topNavController(activity)
                topController ?: return
                topController.navigateTo(
                    R.id.textViewFragment,
                    bundleOf(
                        "text" to DataManager.shared.currentUser?.coach_notes,
                        "title" to Section.Notes.title
                    )
                )
            }

            Section.Cardio -> {
                if (controller.context == null) return
                val activity = Extensions.getActivity(
                    controller.context!!
                )
                if (activity == null) return
                val topController = Extensions.topNavController(activity)
                topController ?: return
                topController.navigateTo(
                    R.id.textViewFragment,
                    bundleOf(
                        "text" to DataManager.shared.currentUser?.cardio_notes,
                        "title" to Section.Cardio.title,
                        "type" to Section.Cardio
                    )
                )
            }

            Section.Calendar -> {
                if (controller.context == null) return
                val activity = Extensions.getActivity(
                    controller.context!!
                )
                if (activity == null) return
                val topController = Extensions.topNavController(activity)
                topController ?: return
                topController.navigateTo(
                    R.id.calendarMainFragment
                )
            }

            Section.Vault -> {
                val activity = Extensions.getActivity(controller.context ?: return) ?: return
                Extensions.topNavController(activity).navigateTo(R.id.vaultViewFragment)
            }

            else -> {}
        }
    }

    /**
     * There are three cases. With nutrition_logger true, the log manager is initialized and
     * DietPlanFragment opens. Otherwise, with a diet_plan_id, the plan viewer opens. Otherwise an
     * alert is shown.
     */
    private fun openDietPlan() {
        // Comparing with true maps null to false, so a user with no nutrition_logger value goes to
        // the plan-id check.
        val nutritionLog = (DataManager.shared.currentUser?.nutrition_logger == true)
        if (nutritionLog) {
            // The manager is initialized before the context checks, so it is set even if
            // navigation then returns early.
            KIONutritionLogManager.shared.initialize(
                KIODietPlan(
                    null, DataManager.shared.currentUser?.diet_plan_id,
                    null, DataManager.shared.currentUser?.dietplanName
                )
            )

            val context = controller.context ?: return
            val activity = Extensions.getActivity(context) ?: return
            val topController = Extensions.topNavController(activity) ?: return
            topController.navigateTo(R.id.DietPlanFragment)

        } else if (DataManager.shared.currentUser?.diet_plan_id != null) {
            val plan = KIODietPlan(
                null, DataManager.shared.currentUser?.diet_plan_id,
                null, DataManager.shared.currentUser?.dietplanName
            )
            val planString = Gson().toJson(plan)
            openPlan(planString, Section.DietPlans)
        } else {
            showNoPlanMessage()
        }
    }

    /**
     * Unlike diet and supplement, the workout plan object stored on the user is serialized as it
     * is, instead of being rebuilt from an id and name.
     */
    private fun openWorkoutPlan() {
        val plan = DataManager.shared.currentUser?.currentWorkoutPlan
        if (plan != null) {
            val planString = Gson().toJson(plan)
            openPlan(planString, Section.WorkoutPlans)
        } else {
            showNoPlanMessage()
        }
    }

    private fun openSupplementPlan() {
        if (DataManager.shared.currentUser?.supplement_plan_id != null) {
            // The plan carries only the supplement plan id and name; the other fields are null.
            val plan = KIOSupplementPlan(
                null, DataManager.shared.currentUser?.supplement_plan_id,
                null, DataManager.shared.currentUser?.supplementplanName
            )
            val planString = Gson().toJson(plan)
            openPlan(planString, Section.SupplementPlans)
        } else {
            showNoPlanMessage()
        }
    }

    /**
     * Shows a plain alert with no title and an OK button that does nothing. The alert is skipped
     * if the fragment has no activity.
     */
    private fun showNoPlanMessage() {
        (controller.activity ?: return).showAlert(null, "No Plan added", "Ok",
            { dialog: DialogInterface, which: Int -> })
    }

    /**
     * The bundle is built before the context checks. It holds the Section under "plansSection",
     * the plan JSON under "plan", and the user JSON as a String under "user", stored with
     * putSerializable.
     */
    private fun openPlan(planString: String, type: Section) {
        val bundle = Bundle()
        bundle.putSerializable("plansSection", type)
        bundle.putString("plan", planString)
        bundle.putSerializable("user", Gson().toJson(DataManager.shared.currentUser))

        if (controller.context == null) return
        val activity = Extensions.getActivity(
            controller.context!!
        )
        if (activity == null) return
        val topController = Extensions.topNavController(activity)
        topController ?: return
        topController.navigateTo(R.id.viewPlanContainerFragment, bundle)
    }

    private fun openProfile() {

        if (controller.context == null) return
        val activity = Extensions.getActivity(
            controller.context!!
        )
        if (activity == null) return
        val topController = Extensions.topNavController(activity)
        topController ?: return
        topController.navigateTo(R.id.profileFragment)
    }

    private fun openMessages() {
        // The coach id is the first non-null of assign_to, then coach_uuid, then the theme
        // manager's coachId. For example, if assign_to is null and coach_uuid is set, coach_uuid
        // is used.
        var coachId = DataManager.shared.currentUser?.assign_to
        if (coachId == null) {
            coachId = DataManager.shared.currentUser?.coach_uuid
            if (coachId == null) coachId = KIOThemeManager.shared.coachId
        }
        // A minimal user carrying only the coach id in its third slot and an empty last field is
        // sent to the chat screen as JSON.
        val coach = KIOUser(
            null,
            null,
            coachId,
            null,
            null,
            null,
            null,
            ""
        )

        if (controller.context == null) return
        val activity = Extensions.getActivity(
            controller.context!!
        )
        if (activity == null) return
        val topController = Extensions.topNavController(activity)

        topController ?: return
        topController.navigateTo(
            R.id.chatFragment,
            bundleOf("user" to Gson().toJson(coach))
        )
    }

    private fun openNotifications() {

        if (controller.context == null) return
        val activity = Extensions.getActivity(
            controller.context!!
        )
        if (activity == null) return
        val topController = Extensions.topNavController(activity)
        topController ?: return
        topController.navigateTo(R.id.notificationsFragment)
    }

    fun checkInPressed() {
        // A saved draft that fails to parse is treated as no draft.
        val savedString = DataManager.shared.getSavedString(FillCheckInViewModel.currentDataKey)
        var draft: KIOCheckInForm? = null
        if (savedString != null) {
            try {
                draft = Gson().fromJson<KIOCheckInForm?>(
                    savedString,
                    KIOCheckInForm::class.java
                )
            } catch (ex: Exception) {
                draft = null
            }
        }

        // A draft is offered only if its uuid matches the user's current check_in_form_id. For
        // example, a draft for form A while form B is assigned is discarded, and a fresh form
        // starts.
        if (draft != null && draft.uuid == DataManager.shared.currentUser?.check_in_form_id) {
            val dateString = DataManager.shared.getSavedString(FillCheckInViewModel.checkInSavedDateKey)
            // The date suffix is empty when no date is saved, and otherwise it reads " (date)"
            // right after "already".
            val date = if (dateString == null) "" else " (" + dateString + ")"
            (controller.activity ?: return).showAlert(
                null,
                "Looks like you have answered some of the questions already$date.\nDo you want to continue with this data or clear form and start again?",
                "Continue",
                DialogInterface.OnClickListener {
                        dialog: DialogInterface,
                        which: Int ->
                    moveToCheckIn()
                    dialog.dismiss()
                },
                "Cancel",
                DialogInterface.OnClickListener {
                        dialog: DialogInterface,
                        which: Int ->
                    dialog.dismiss()
                },
                "Start new form",
                DialogInterface.OnClickListener {
                        dialog: DialogInterface,
                        which: Int ->
                    FillCheckInViewModel.clearScreenCache()
                    moveToCheckIn()
                    dialog.dismiss()
                })
        } else {
            // With no matching draft, the cache is cleared so the fill screen opens empty.
            FillCheckInViewModel.clearScreenCache()
            moveToCheckIn()
        }
    }

    fun moveToCheckIn() {
        val bundle = Bundle()
        // The form carries only the user's check_in_form_id and checkinName. The fill screen
        // receives it as JSON under "checkInForm".
        val form = KIOCheckInForm(
            null,
            null,
            null,
            null,
            null,
            DataManager.shared.currentUser?.check_in_form_id,
            DataManager.shared.currentUser?.checkinName
        )
        bundle.putString("checkInForm", Gson().toJson(form))

        if (controller.context == null) return
        val activity = Extensions.getActivity(
            controller.context!!
        )
        if (activity == null) return
        val topController = Extensions.topNavController(activity)
        topController ?: return
        topController.navigateTo(R.id.fillCheckInFragment, bundle)
    }

    /**
     * Sends the user to the questionnaire only when not viewing as another client, when the user
     * is a client, and when initialqa_fill is 0 or qa_isReset is 1. Because it runs after every
     * load, the redirect repeats until those flags change.
     */
    private fun checkInitQnA() {
        val currentUser = DataManager.shared.currentUser
        if (DataManager.shared.viewAsClientUUID == null && currentUser != null && currentUser.isClient) {
            if (currentUser.initialqa_fill == 0 ||
                currentUser.qa_isReset == 1
            ) {
                moveToInitQnA()
            }
        }

    }

            /**
             * Uses the same fill screen as the check-in, with "isQnA" set to true and the
             * questionnaire form id. Nothing happens if questionnaire_form_id is null.
             */
            private fun moveToInitQnA() {
               val currentUser = DataManager.shared.currentUser
               currentUser?.questionnaire_form_id?.let {
                   val bundle = Bundle()
                   val form = KIOCheckInForm(
                       null, null, null, null, null,
                       currentUser.questionnaire_form_id,
                       currentUser.questionnairesname )
                   bundle.putString("checkInForm", Gson().toJson(form))
                   bundle.putBoolean("isQnA", true)
                   if (controller.context == null) return
                   val activity = Extensions.getActivity(
                           controller.context!!
                   )
                   if (activity == null) return
                   val topController = Extensions.topNavController(activity)
                   topController ?: return
                   topController.navigateTo(R.id.fillCheckInFragment, bundle)
               }

           }

           private fun saveCoachGoalCountdown(value: String?, title: String?) {
               // Only a non-empty value counts as a countdown: null and "" both give false. The
               // value is saved whenever it is non-null, so "" is saved as well.
               val hasGoalCountDown = ((value?: "").length) > 0
               presenter?.isClientHasGoalCountDown = hasGoalCountDown
               value?.also { DataManager.shared.saveClientGoalCountdown(it) }
               // A new monitor is built on every load from the presenter's countdown view and the
               // goal title.
               goalMoniter = ClientGoalMoniter(presenter?.goalCountDownView, title)
               checkClientGoalStatus()
           }

           fun checkClientGoalStatus() {
               // Waits 1000 ms on the main thread, then updates the goal status only if the
               // presenter still reports a countdown. If the presenter is null, it returns. This
               // method does not cancel the posted runnable.
               Handler(Looper.getMainLooper()).postDelayed(Runnable {
                   if ((presenter?.isClientHasGoalCountDown ?: return@Runnable) == true)
                       goalMoniter?.updateGoalStatus()
               }, 1000)

           }

           fun stopClientGoalStatus() {
                // Does nothing until a user reply has created a monitor.
                goalMoniter?.stopGoalCountdownTimer()

           }

           fun updateHeader() {
                // After the reload, the header, push token and sections are refreshed only while
                // the view still exists.
                KIOUser.reloadUser(routine = {
                    // The reply may come after the home has been left; its views are gone then.
                    if (controller.view == null) return@reloadUser
                    presenter?.setHeader()
                    controller.context?.also { KIOUser.updatePushToken(it) }
                    presenter?.checkSections()
                })
            }

            fun updateBadgesFromBroadcast() {
                // Both badges are shown without checking any count, and the !! requires the view
                // to exist.
                controller.view!!.findViewById<CardView>(R.id.messages_badge).visibility =
                        View.VISIBLE
                controller.view!!.findViewById<CardView>(R.id.notifiacitons_badge).visibility =
                        View.VISIBLE
            }

            fun registerBadgesBroadcastReceiver() {
                // The receiver listens for the "update_badges" action on the local broadcast
                // manager. requireContext throws if the fragment is detached, so calls to this
                // method and its unregister counterpart must fall within the fragment's attached
                // lifetime.
                val intentFilter = IntentFilter("update_badges")
                badgesBroadcastReceiver?.let {
                    LocalBroadcastManager.getInstance(controller.requireContext())
                            .registerReceiver(it, intentFilter)
                }
            }

            fun unRegisterBadgesBroadcastReceiver() {
                // Unregisters the same instance that was registered, using the same local manager.
                badgesBroadcastReceiver?.let {
                    LocalBroadcastManager.getInstance(controller.requireContext())
                            .unregisterReceiver(it)
                }
            }
        }
