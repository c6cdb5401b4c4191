/*
 * Runs the plan-viewing screen. On construction it builds a presenter for the fragment, attaches
 * click handlers to its buttons and menu, and observes the view model's current-plan LiveData so
 * each new value is drawn. It then asks the server for the full plan. The server's reply goes back
 * into that same LiveData, so the observer redraws the screen. Each action reads the plan from the
 * LiveData when it is clicked, so it always works on the latest copy. Editing, the logbook, other
 * plans and shopping lists are opened through the top nav controller, with the plan or user passed
 * as JSON in the bundle.
 */
package com.valterel.kahunas.viewPlanContainer

import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.core.os.bundleOf
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.openDoc
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.Extensions.showInfoMessage
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.model.KIODietDay
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.valterel.kahunas.supportingFiles.model.KIODietPlanType
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.supportingFiles.model.KIOShoppingFood
import com.valterel.kahunas.supportingFiles.model.KIOSupplementPlan
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlanType
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson
import java.text.DecimalFormat

/**
 * Holds no views of its own. The controller supplies the view, lifecycle and activity, and the
 * view model holds the plan, its section type and any client user being viewed.
 */
class ViewPlanContainerProvider(
    var controller: ViewPlanContainerFragment,
    var viewModel: ViewPlanContainerViewModel
) {

    private var presenter: ViewPlanContainerPresenter? = null

    init {
        // This must be created before initTargets runs, because most handlers there are attached
        // to buttons reached through the presenter.
        this.presenter = ViewPlanContainerPresenter(this.controller)

        initTargets()
        // The request goes out only after the observer is registered in initTargets, so the plan
        // set from the response is drawn.
        loadData()
    }

    private fun initTargets() {

        controller.requireView().findViewById<ImageButton>(R.id.back_button)?.setOnClickListener {
            // As the system back does (BaseActivity), the cached plan goes with the screen.
            ViewPlanContainerViewModel.clearScreenCache()
            this.controller.context?.getActivity()?.topNavController()?.popBackStack()
        }

        this.presenter?.let{ presenter ->
            presenter.menuButton?.let{button ->
                button.setOnClickListener { view ->
                    val popup = PopupMenu(this.controller.context, view)

                    // item ids: 1 = edit, 2 = delete, 3 = other plans
                    if (this.viewModel.type == Section.WorkoutPlans) {
                        // The order argument sets the position, not the order of the add calls. A
                        // non-child-coach viewing a workout plan sees Edit Plan, Delete Plan, then
                        // Change Workout Plan.
                        popup.menu.add(0, 3, 3, "Change Workout Plan")
                    }
                    popup.menu.add(0, 1, 1, "Edit Plan")
                    // Delete is offered only when isChildCoach is exactly false. If there is no
                    // current user, the comparison is null and the item is left out.
                    if (DataManager.shared.currentUser?.isChildCoach == false){
                        popup.menu.add(0, 2, 2, "Delete Plan")
                    }

                    popup.setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            1 -> {
                                this.editPlan()
                            }
                            2 -> {
                                this.deletePlanPressed()
                            }
                            3 -> {
                                this.openOtherPlans()
                            }
                        }
                        // Returning true marks every click as handled, including ids with no
                        // branch.
                        true
                    }

                    popup.show()
                }
            }
        }

        try{
            // viewLifecycleOwner throws when the fragment has no view yet, and the catch lets
            // construction carry on. A plan that arrives while type is null is not drawn.
            viewModel.getCurrentPlan().observe(this.controller.viewLifecycleOwner) { plan ->
                viewModel.type?.let{ type->
                    this.presenter?.setPlan(plan, type)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

        this.presenter?.let{ presenter ->
            presenter.docButton?.let{button ->
                button.setOnClickListener {
                    (this.viewModel.getCurrentPlan().value as? KIOPlan)?.docAttached?.let{ docUrl ->
                        this.controller.context?.getActivity()?.let{ activity->
                            val docName = (this.viewModel.getCurrentPlan().value as? KIOPlan)?.title ?: ""
                            // The plan's title is passed as the document's display name.
                            activity.openDoc(docUrl, docName)
                        }
                    }
                }
            }
        }

        this.presenter?.let{ presenter ->
            presenter.videoButton?.let{button ->
                button.setOnClickListener {
                    (this.viewModel.getCurrentPlan().value as? KIOWorkoutPlan)?.introduction_video?.let{ videoUrl ->
                        this.controller.context?.let{ context ->
                            AttachmentsHelper.playVideo(videoUrl, context)
                        }
                    }
                }
            }
        }

        this.presenter?.let { presenter ->
            presenter.logbookButton?.let { button ->
                button.setOnClickListener {
                    this.controller.context?.getActivity()?.topNavController()?.let { navController ->
                        val user = this.viewModel.getCurrentUser() ?: DataManager.shared.currentUser

                        val bundle = bundleOf(
                            "user" to Gson().toJson(user)
                        )
                        navController.navigateTo(R.id.workoutLogbookFragment, bundle)
                    }
                }
            }
        }

        this.presenter?.let{ presenter ->
            presenter.contentText?.let{ button ->
                button.setOnClickListener {
                    (this.viewModel.getCurrentPlan().value as? KIOWorkoutPlan)?.let{ workoutPlan ->
                        if(workoutPlan.type == KIOWorkoutPlanType.Simple.value){

                        }else{
                            // For non-Simple workout plans, the simple-plan text is shown if it is
                            // present, else the introduction text. Newlines become <br> tags for
                            // the message. If neither text is present, the tap does nothing.
                            val simplePlan = workoutPlan.workout_plans_simple
                            if(simplePlan.isNullOrEmpty()){
                                workoutPlan.introduction_text?.let{ introTxt ->
                                    if(!introTxt.isNullOrEmpty()){
                                        this.controller.activity?.let { activity->
                                            activity.showInfoMessage(workoutPlan.title, introTxt.replace("\n","<br>"))
                                        }
                                    }
                                }

                            }else{
                                this.controller.activity?.let { activity ->
                                    activity.showInfoMessage(workoutPlan.title, simplePlan.replace("\n","<br>"))
                                }
                            }
                        }

                    }
                }
            }
        }

        this.presenter?.let{ presenter ->
            presenter.shoppingListButton?.let{button ->
                button.setOnClickListener {
                    this.openShoppingList()
                }
            }
        }

        // This is a second way into other plans, besides menu item 3.
        this.controller.requireView().findViewById<ImageView>(R.id.other_plans_button)?.let { button ->
            button.setOnClickListener {
                this.openOtherPlans()
            }
        }
    }

    fun openOtherPlans(){
        val bundle = Bundle().apply {
            // The user goes in as a JSON string, read from the view model only, with no fallback
            // to the logged-in user.
            putSerializable("user", Gson().toJson(this@ViewPlanContainerProvider.viewModel.getCurrentUser()))
        }
        this.controller.context?.getActivity()?.topNavController()?.let { navController ->
            navController.navigateTo(R.id.alternateWorkoutPlansFragment, bundle)
        }
    }

    fun loadData(){
        val callback = object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                try {
                    // Settings are stored before the plan value changes below, so anything read
                    // while the observer redraws already has them.
                    this@ViewPlanContainerProvider.viewModel.setDietShowSettings(response?.settings)
                    // Only diet plans take this branch, and only when data is a JSON array of days
                    // rather than a whole plan object.
                    if(this@ViewPlanContainerProvider.viewModel.type == Section.DietPlans && (response?.data?.isJsonArray ?: false)) {
                        val plan = this@ViewPlanContainerProvider.viewModel.getCurrentPlan().value as? KIODietPlan ?: KIODietPlan()

                        // The parsed days replace any days already on the plan. The existing plan
                        // object is reused, so fields it already held, such as id and title, stay
                        // as they were.
                        plan.diet_days = ArrayList(Gson().fromJson(response?.data?.asJsonArray, Array<KIODietDay>::class.java).toList())
                        plan.document_attached = response?.document_attached
                        // fall back to the type of the first day
                        plan.type = plan.type ?: (plan.diet_days?.firstOrNull()?.type)

                        // Assigning value again notifies observers even though the same object was
                        // changed in place.
                        this@ViewPlanContainerProvider.viewModel.getCurrentPlan().value = plan
                    }else{
                        // Every other section, and any diet response whose data is not an array,
                        // is parsed whole by the view model.
                        this@ViewPlanContainerProvider.viewModel.setCurrentPlanFromJson(response?.data.toString())
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
            // Load failures show the server's message, and the plan already held stays on screen.
            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                this@ViewPlanContainerProvider.controller.activity?.let {
                    it.showFailureMessage(message)
                }
            }
        }

        (this.viewModel.getCurrentPlan().value as? KIOPlan)?.let { plan->
            plan.planId?.let{ planId ->
                this.viewModel.type?.let { type ->
                    ApiClient.viewPlan(planId, type, callback)
                }
            }
        }
    }

    /**
     * Picks the editor from the section and the plan's type string. A plan of the wrong class, or
     * a type with no branch, makes Edit Plan do nothing. Documents plans in all three sections
     * share one document editor.
     */
    private fun editPlan(){
        when(this.viewModel.type){
            Section.DietPlans ->{
                (this.viewModel.getCurrentPlan().value as? KIODietPlan)?.let{ dietPlan ->
                    if(dietPlan.type == KIODietPlanType.Full.value || dietPlan.type == KIODietPlanType.TotalForDay.value || dietPlan.type == KIODietPlanType.MacrosOnly.value){
                        this.navigateToEditPlan(dietPlan, Section.DietPlans, R.id.editDietPlanFragment)
                    }else if(dietPlan.type == KIODietPlanType.Documents.value){
                        this.navigateToEditPlan(dietPlan, Section.DietPlans, R.id.editDocumentPlanFragment)
                    }
                }
            }
            Section.WorkoutPlans ->{
                (this.viewModel.getCurrentPlan().value as? KIOWorkoutPlan)?.let{ workoutPlan ->
                    if(workoutPlan.type == KIOWorkoutPlanType.Detailed.value){
                        this.navigateToEditPlan(workoutPlan, Section.WorkoutPlans, R.id.editWorkoutFragment)
                    }else if(workoutPlan.type == KIOWorkoutPlanType.Simple.value){
                        this.navigateToEditPlan(workoutPlan, Section.WorkoutPlans, R.id.editSimplePlanFragment)
                    }else if(workoutPlan.type == KIOWorkoutPlanType.Documents.value){
                        this.navigateToEditPlan(workoutPlan, Section.WorkoutPlans, R.id.editDocumentPlanFragment)
                    }
                }
            }
            Section.SupplementPlans ->{
                (this.viewModel.getCurrentPlan().value as? KIOSupplementPlan)?.let{ supplementPlan ->
                    if(supplementPlan.type == KIOWorkoutPlanType.Detailed.value){
                        this.navigateToEditPlan(supplementPlan, Section.SupplementPlans, R.id.editSupplementPlanFragment)
                    }else if(supplementPlan.type == KIOWorkoutPlanType.Documents.value){
                        this.navigateToEditPlan(supplementPlan, Section.SupplementPlans, R.id.editDocumentPlanFragment)
                    }
                }
            }
            else ->{}
        }
    }

    /**
     * The plan is passed as JSON together with its section. forClient is true whenever the view
     * model holds a client user.
     */
    private fun navigateToEditPlan(plan:Any?, section: Section, navId: Int){
        val bundle = Bundle().apply {
            putSerializable("type", section)
            putString("plan", Gson().toJson(plan))
            putBoolean("forClient", this@ViewPlanContainerProvider.viewModel.getCurrentUser() != null)
        }
        // This screen is popped before navigating, so the editor takes its place and back from the
        // editor skips this screen.
        this.controller.context?.getActivity()?.topNavController()?.popBackStack()
        this.controller.context?.getActivity()?.topNavController()?.let { navController ->
            navController.navigateTo(navId, bundle)
        }
    }

    /**
     * Asks for confirmation first; only the Delete button reaches deletePlan, and Cancel just
     * closes the dialog.
     */
    fun deletePlanPressed(){
        var name = (this.viewModel.getCurrentPlan().value as? KIOPlan)?.title ?: ""
        this.controller.activity?.let{
            it.showAlert("Delete plan", "Delete $name plan?",
                "Delete",{ _, _ ->
                this.deletePlan()
            },
                null,null,
                "Cancel", { dialog, _ ->
                    dialog.dismiss()
                })
        }
    }

    fun deletePlan(){
        val callback = object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // After a successful delete, the screen is left as if back had been pressed.
                this@ViewPlanContainerProvider.controller.activity?.onBackPressed()
            }
            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                this@ViewPlanContainerProvider.controller.activity?.let {
                    it.showFailureMessage(message)
                }
            }
        }

        (this.viewModel.getCurrentPlan().value as? KIOPlan)?.let { plan->
            if(this.viewModel.type != null){
                // uuid is preferred over planId when both are present.
                val planId = plan.uuid ?: plan.planId ?: ""
                val title = plan.title?: ""
                ApiClient.deletePlan(planId, title, this.viewModel.type!!, callback)
            }
        }
    }

    /** The plan's shopping list, added up from its days, with a multiplier per day. */
    private fun openShoppingList(){
        // The whole current plan is serialized as it stands, including any diet days loaded by
        // loadData.
        this.controller.context?.getActivity()?.topNavController()?.navigateTo(
            R.id.shoppingListFragment, bundleOf("dietplan" to Gson().toJson(this.viewModel.getCurrentPlan().value))
        )
    }

    /** The server's shopping list of the plan, shown as text. */
    private fun shoppingListPressed(){
        (this.viewModel.getCurrentPlan().value as? KIOPlan)?.planId?.let{ planId ->
            ApiClient.shoppingList(planId, object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    try {
                        // Each array element becomes a KIOShoppingFood. A missing or non-array
                        // data value throws, and the catch below drops that result.
                        var arr =  ArrayList(Gson().fromJson(response?.data?.asJsonArray, Array<KIOShoppingFood>::class.java).toList())

                        // Keeps at most two decimals and drops trailing zeros: 150.0 prints as
                        // 150, 0.5 as 0.5, and 1.256 as 1.26.
                        val df = DecimalFormat("#0.##")
                        var text = ""
                        arr.forEach{
                            // Each food is followed by three non-breaking spaces and then the
                            // italic amount and unit, for example "Rice&nbsp;&nbsp;&nbsp;
                            // <i>200g</i><br><br>". A null amount is printed as 0.
                            text = text + "${it?.food ?: ""}&nbsp;&nbsp;&nbsp; <i>${df.format(it.amount ?: 0)}${it.serving_description ?: ""}</i><br><br>"
                        }

                        // The items are joined into a single HTML-styled string and shown by the
                        // generic text screen.
                        this@ViewPlanContainerProvider.controller.context?.getActivity()?.topNavController()?.let { navController ->
                            val bundle = bundleOf(
                                "text" to text ,
                                "title" to "Shopping List"
                            )
                            navController.navigateTo(R.id.textViewFragment, bundle)
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                    // A failure here is only logged under the "API" tag, and the user sees no
                    // message.
                    Log.d("API", message ?: "")
                }
            })
        }
    }
}
