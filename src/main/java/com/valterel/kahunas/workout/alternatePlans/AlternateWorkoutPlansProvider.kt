/*
 * Runs the alternate workout plans screen: on construction it builds a presenter from the
 * fragment, attaches the back and add buttons, and fills a RecyclerView from the shared plansList
 * held on the view model's companion. Tapping a plan stores its uuid per user and hands the plan,
 * as Gson JSON, back to the previous back stack entry before popping. Deleting marks the row busy
 * and calls the API; on success the plan leaves plansList and a copy of the list becomes the
 * current user's workout_plans. refreshList compares those two lists to decide whether to ask
 * about assigning the newest plan.
 */
package com.valterel.kahunas.workout.alternatePlans

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.databinding.AlternateWorkoutPlansSingleItemBinding
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.uiUtils.Section
import com.valterel.kahunas.workout.alternatePlans.AlternateWorkoutPlansViewModel.Companion.plansList
import com.google.gson.Gson

class AlternateWorkoutPlansProvider(
    var controller: AlternateWorkoutPlansFragment,
    var viewmodel: AlternateWorkoutPlansViewModel
) {

    /**
     * Set once in init; every later use goes through ?. so a missing presenter makes the handlers
     * do nothing rather than throw.
     */
    private var presenter: AlternateWorkoutPlansPresenter? = null

    /**
     * Order matters: the presenter must exist before initTargets and loadData, because both read
     * its views.
     */
    init {
        presenter = AlternateWorkoutPlansPresenter(controller)
        initTargets()
        loadData()
    }

    private fun initTargets() {
        presenter?.backButton?.setOnClickListener {
            controller.context?.getActivity()?.onBackPressed()
        }
        presenter?.addButton?.setOnClickListener {
            val bundle = Bundle()
            // The list screen is opened in add mode for the workout plans section; the chosen plan
            // is expected to end up appended to plansList, which refreshList later detects.
            bundle.putSerializable("plansSection", Section.WorkoutPlans)
            bundle.putBoolean("addtolist", true)
            controller.context?.getActivity()?.topNavController()?.navigateTo(
                R.id.plansListFragment,
                bundle
            )
        }
    }

    private fun loadData() {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        presenter?.recyclerView?.apply {
            layoutManager = LinearLayoutManager(controller.context, LinearLayoutManager.VERTICAL, false)
            // The adapter keeps the list reference plansList holds at this moment, so it sees
            // in-place edits but not a later reassignment.
            adapter = AlternateWorkoutPlansAdapter(
                plansList,
                object : WorkoutPlanCallback {
                    override fun onWorkoutPlanSelected(plan: KIOWorkoutPlan) {
                        // The key appends the user's uuid, so each user keeps a separate
                        // selection; a null uuid or plan uuid falls back to an empty string.
                        DataManager.shared.saveString(
                            plan.uuid ?: "",
                            "selectedWorkoutPlan" + (viewmodel.currentUser?.uuid ?: "")
                        )
                        val planJson = Gson().toJson(plan)
                        openPlan(planJson, Section.WorkoutPlans)
                    }

                    override fun onWorkoutPlanDelete(index: Int) {
                        // The plan object is captured now so the success path removes this object
                        // rather than whatever sits at the index later.
                        val plan = plansList?.get(index)
                        // Shows the row's progress bar once notifyItemChanged rebinds it.
                        plan?.progressVisibility = true
                        presenter?.recyclerView?.adapter?.notifyItemChanged(index)
                        ApiClient.removeAssignWorkoutPlan(
                            viewmodel.currentUser?.uuid,
                            plansList?.get(index)?.uuid ?: "",
                            0,
                            object : ApiHelper.ApiRequestCallback {
                                override fun onResponse(response: ApiResponse?) {
                                    // The plan tapped is removed, wherever it sits now: the list
                                    // may have changed before this response arrives.
                                    plansList?.remove(plan)
                                    // A new ArrayList is stored, so workout_plans is a separate
                                    // list; it stays equal to plansList until plansList changes
                                    // again.
                                    viewmodel.currentUser?.workout_plans = plansList?.let { ArrayList(it) }
                                    // A full refresh is used because removal shifts the positions
                                    // of every later row.
                                    presenter?.recyclerView?.adapter?.notifyDataSetChanged()
                                }

                                override fun onFailure(statusCode: Int?, message: String?, response: ApiResponse?) {
                                    // On failure the plan stays in the list and only the spinner
                                    // is cleared.
                                    plan?.progressVisibility = false
                                    presenter?.recyclerView?.adapter?.notifyItemChanged(index)
                                    controller.activity?.showFailureMessage(message)
                                }
                            }
                        )
                    }
                }
            )
        }
    }

    /**
     * Hands the result back instead of navigating forward: the bundle goes into the previous
     * entry's savedStateHandle under "backstackbundle", and only then is the stack popped, since
     * afterwards previousBackStackEntry would refer to a different entry.
     */
    private fun openPlan(planString: String, type: Section) {
        val bundle = Bundle()
        bundle.putSerializable("plansSection", type)
        bundle.putString("plan", planString)
        // The user is stored as a JSON String through putSerializable.
        bundle.putSerializable("user", Gson().toJson(viewmodel.currentUser))
        controller.context?.getActivity()?.topNavController()?.previousBackStackEntry?.savedStateHandle?.set("backstackbundle", bundle)
        controller.context?.getActivity()?.topNavController()?.popBackStack()
    }

    fun refreshList() {
        // Kotlin's != calls equals, so the lists are compared element by element; for example,
        // three plans against a stored copy of two means a plan was added, so the prompt appears,
        // while two null lists count as equal.
        if (plansList != viewmodel.currentUser?.workout_plans) {
            controller.activity?.showAlert("Change Plan", "Do you want to notify your client that this plan has been updated?", "Yes", { dialog, _ ->
                assignPlan(1)
                dialog.dismiss()
            }, "No", { dialog, _ ->
                assignPlan(0)
                dialog.dismiss()
            })
        }
    }

    /**
     * Treats the last element of plansList as the newly added plan to assign on the server.
     */
    private fun assignPlan(notify: Int) {
        plansList?.let {
            // Captured once so both callbacks touch the same row even if the list grows meanwhile;
            // an empty list has nothing to assign.
            val lastIndex = it.lastIndex
            if (lastIndex < 0) return
            // With three plans, lastIndex is 2 and that row is refreshed before the request.
            presenter?.recyclerView?.adapter?.notifyItemChanged(lastIndex)
            ApiClient.assignWorkoutPlan(
                viewmodel.currentUser?.uuid,
                plansList?.get(lastIndex)?.uuid ?: "",
                notify,
                object : ApiHelper.ApiRequestCallback {
                    override fun onResponse(response: ApiResponse?) {
                        plansList?.get(lastIndex)?.progressVisibility = false
                        presenter?.recyclerView?.adapter?.notifyItemChanged(lastIndex)
                        // Storing a copy on success makes the next refreshList see equal lists and
                        // skip the prompt.
                        viewmodel.currentUser?.workout_plans = plansList?.let { ArrayList(it) }
                    }

                    override fun onFailure(statusCode: Int?, message: String?, response: ApiResponse?) {
                        plansList?.get(lastIndex)?.progressVisibility = false
                        presenter?.recyclerView?.adapter?.notifyItemChanged(lastIndex)
                        // On failure the last plan is dropped again, undoing the addition, and the
                        // adapter is told that one row is gone.
                        plansList?.removeAt(lastIndex)
                        presenter?.recyclerView?.adapter?.notifyItemRemoved(lastIndex)
                        controller.activity?.showFailureMessage(message)
                    }
                }
            )
        }
    }

    fun emptyList() {
        // Clears the shared companion list; an adapter built earlier still holds its own reference
        // to the old list.
        plansList = null
    }

    /**
     * Renders each plan as a title row with a delete button and a progress bar, and reports taps
     * through WorkoutPlanCallback.
     */
    class AlternateWorkoutPlansAdapter(
        private val list: ArrayList<KIOWorkoutPlan>?,
        private val callback: WorkoutPlanCallback?
    ) : RecyclerView.Adapter<AlternateWorkoutPlansAdapter.AlternateWorkoutPlansViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlternateWorkoutPlansViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.alternate_workout_plans_single_item, parent, false)
            return AlternateWorkoutPlansViewHolder(view)
        }

        /**
         * A null list shows zero rows.
         */
        override fun getItemCount(): Int = list?.size ?: 0

        override fun onBindViewHolder(holder: AlternateWorkoutPlansViewHolder, position: Int) {
            KIOThemeManager.shared.accentColor()?.let { color ->
                holder.binding.alternateWorkoutPlanProgressBar.indeterminateTintList = ColorStateList.valueOf(color)
            }
            holder.binding.alternateWorkoutPlanSingleTitle.text = list?.get(position)?.title
            // Both listeners capture the position given at bind time and pass that to the
            // callback.
            holder.binding.alternateWorkoutPlanSingleTitle.setOnClickListener {
                list?.get(position)?.let { plan ->
                    callback?.onWorkoutPlanSelected(plan)
                }
            }
            holder.binding.alternateWorkoutPlanDeleteBtn.setOnClickListener {
                // Deletion needs confirmation; only the Delete button invokes onWorkoutPlanDelete.
                holder.itemView.context.getActivity()?.showAlert("", "Delete workout plan?", "Delete", { dialog, _ ->
                    callback?.onWorkoutPlanDelete(position)
                    dialog.dismiss()
                }, "Cancel", { dialog, _ ->
                    dialog.dismiss()
                })
            }
            // Visibility follows DataManager's current user, not the view model's user, and is set
            // on every bind so recycled rows don't keep a stale state.
            if (DataManager.shared.currentUser?.isCoach == true) {
                holder.binding.alternateWorkoutPlanDeleteBtn.visibility = View.VISIBLE
            } else {
                holder.binding.alternateWorkoutPlanDeleteBtn.visibility = View.GONE
            }
            // The spinner reflects the plan's progressVisibility flag, which the provider toggles
            // around API calls.
            if (list?.get(position)?.progressVisibility == true) {
                holder.binding.alternateWorkoutPlanProgressBar.visibility = View.VISIBLE
            } else {
                holder.binding.alternateWorkoutPlanProgressBar.visibility = View.GONE
            }
        }

        class AlternateWorkoutPlansViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The binding is created once per holder from the inflated row view.
             */
            val binding = AlternateWorkoutPlansSingleItemBinding.bind(itemView)
        }
    }

    /**
     * Links the adapter's row actions to the provider, which owns the navigation and API work.
     */
    interface WorkoutPlanCallback {
        fun onWorkoutPlanSelected(plan: KIOWorkoutPlan)
        fun onWorkoutPlanDelete(index: Int)
    }
}
