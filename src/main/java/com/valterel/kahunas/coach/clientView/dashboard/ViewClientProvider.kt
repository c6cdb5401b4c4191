/*
 * Drives the client dashboard by creating the presenter, subscribing it to the view model's
 * current user and fetching fresh client data once at construction. A successful response is
 * combined with the user already held and stored back in the view model, and the observer then
 * passes it on to the presenter. The open methods turn the current user's plan fields into JSON
 * bundle entries and navigate the top nav controller to a plan, logbook or diet screen, or show an
 * alert when there is no plan id. Each fetch creates a goal countdown monitor, which is checked
 * once after a one-second delay on the main thread.
 */
package com.valterel.kahunas.coach.clientView.dashboard

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.os.bundleOf

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.checkIn.ClientGoalMoniter
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.valterel.kahunas.supportingFiles.model.KIOSupplementPlan
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson

class ViewClientProvider(var controller: ViewClientFragment, var viewModel: ViewClientViewModel) {

    private var presenter: ViewClientPresenter? = null
    private var goalMoniter:ClientGoalMoniter? = null
    /**
     * The main looper makes the delayed goal check run on the UI thread, and keeping the handler
     * lets stopClientGoalStatus cancel it.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        presenter = ViewClientPresenter(controller)
        initTargets()
        loadData()
    }

    private fun initTargets() {
        // Bound to the view lifecycle, so delivery stops when the view is destroyed; LiveData also
        // sends any value already held, which fills the dashboard before the fetch returns.
        viewModel.currentUser.observe(controller.viewLifecycleOwner) {
            presenter?.setUser(it)
        }
    }

    fun loadData() {
        // Nothing is fetched while there is no user or uuid.
        viewModel.currentUser.value?.uuid?.let {
            ApiClient.client(it, object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    // The held user is serialised, combined with the response data by concatJSONS,
                    // and parsed back into a KIOUser.
                    val originalJson = Gson().toJsonTree(viewModel.currentUser.value).asJsonObject
                    val dynamicJson = ApiHelper().concatJSONS(originalJson, response?.data?.asJsonObject)
                    val entity = Gson().fromJson(dynamicJson, KIOUser::class.java)
                    saveCoachGoalCountdown(entity.goal_countdown,entity.goal_title)
                    // LiveData setValue must run on the main thread; the observer then hands the
                    // new user to the presenter.
                    viewModel.currentUser.value = entity
                    Log.w("API", "onResponse: $dynamicJson" )

                }

                // A failed fetch leaves the current user and the dashboard unchanged.
                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                }

            })
        }
    }

    fun openDietPlan() {
        // With the nutrition logger on, the diet screen opens even without a plan id, and the plan
        // entry is added only when an id exists.
        val hasNutritionLogger = viewModel.currentUser.value?.nutrition_logger ?: false
        if (hasNutritionLogger) {
            val bundle = Bundle()
            viewModel.currentUser.value?.diet_plan_id?.let {
                viewModel.currentUser.value?.dietplanName.let { name ->
                    val plan = KIODietPlan(planId = it, planName = name)
                    bundle.putString("plan", Gson().toJson(plan))
                }
            }
            bundle.putString("user", Gson().toJson(viewModel.currentUser.value))
            controller.context?.getActivity()?.topNavController()?.navigateTo(R.id.CoachDietPlanFragment, bundle)
        } else {
            // Without the logger, a missing diet_plan_id shows the no-plan alert; a null name is
            // passed into the plan as it is.
            viewModel.currentUser.value?.diet_plan_id?.let {
                viewModel.currentUser.value?.dietplanName.let { name ->
                    val plan = KIODietPlan(planId = it, planName = name)
                    val planString = Gson().toJson(plan)
                    openPlan(planString, Section.DietPlans)
                }
            } ?: kotlin.run {
                showNoPlanMessage()
            }
        }
    }

    fun openWorkoutPlan() {
        // A missing workout plan opens the workout logbook with the user rather than showing an
        // alert.
        viewModel.currentUser.value?.currentWorkoutPlan?.let {
            val planString = Gson().toJson(it)
            openPlan(planString, Section.WorkoutPlans)
        } ?: kotlin.run {

            controller.context?.getActivity()?.topNavController()?.navigateTo(R.id.workoutLogbookFragment, bundleOf("user" to Gson().toJson(viewModel.currentUser.value)))
        }
    }

    fun openSupplementPlan() {
        // The inner let always returns a non-null value, so the alert branch runs only when
        // supplement_plan_id is null.
        viewModel.currentUser.value?.supplement_plan_id?.let {
            viewModel.currentUser.value?.supplementplanName.let { name ->
                val plan = KIOSupplementPlan(planId = it, planName = name)
                val planString = Gson().toJson(plan)
                openPlan(planString, Section.SupplementPlans)
            }
        } ?: kotlin.run {
            showNoPlanMessage()
        }
    }

    private fun showNoPlanMessage() {
        controller.activity?.let {
            it.showAlert(null, "No Plan added", "Ok", { _, _ ->

            })
        }
    }

    private fun openPlan(planString: String, type: Section) {
        val bundle = Bundle()
        // Every plan bundle carries the section, the plan JSON and the user JSON under these fixed
        // keys.
        bundle.putSerializable("plansSection", type)
        bundle.putString("plan", planString)
        bundle.putString("user", Gson().toJson(viewModel.currentUser.value))
        controller.context?.getActivity()?.topNavController()?.navigateTo(R.id.viewPlanContainerFragment, bundle)
    }

    private fun saveCoachGoalCountdown(value: String?, title:String?) {
        // Only a non-empty countdown turns on the delayed check. For null, nothing is saved and
        // the flag is false; an empty string is still saved but leaves the flag false.
        presenter?.isClientHasGoalCountDown = value?.isNotEmpty() == true
        value?.let { DataManager.shared.saveClientGoalCountdown(it) }
        // A new monitor is built on each fetch from the presenter's countdown view and the goal
        // title, and it replaces the one held here.
        goalMoniter = ClientGoalMoniter(presenter?.goalCountDownView,title)
        checkClientGoalStatus()
    }
    fun checkClientGoalStatus() {
        val delayMillis = 1000L  // 1 seconds in milliseconds
        // The check runs once, one second later, and reads the flag as it is at that moment, not
        // as it was when posted.
        handler.postDelayed({
            val isClientHasGoalCountDown = presenter?.isClientHasGoalCountDown ?: false
            if (isClientHasGoalCountDown == true) {
                goalMoniter?.updateGoalStatus()
            }
        }, delayMillis)
    }
    /**
     * Only the current monitor's timer is stopped, and a check still posted is dropped; this
     * should be called when the view goes away.
     */
    fun stopClientGoalStatus() {
        // A null token removes every pending callback on this handler, and the delayed goal check
        // is the only thing it posts.
        handler.removeCallbacksAndMessages(null)
        goalMoniter?.stopGoalCountdownTimer()
    }
}
