/*
 * Binds a diet, workout or supplement plan into the views of a ViewPlanContainerFragment, deciding
 * which buttons, text and pages the screen shows. The constructor looks up the views and applies
 * the accent color, so the fragment's view must already exist. setPlan chooses a per-type method
 * from the section. That method either shows a list of document attachments or rebuilds the shared
 * fragments list. initViewPager then pages over that list and names each tab from the view model's
 * current plan. The selected tab index is kept in the view model and saved on each user tab
 * change.
 */
package com.valterel.kahunas.viewPlanContainer

import android.content.res.ColorStateList
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.valterel.kahunas.R
import com.valterel.kahunas.diet.ViewDietPlanDayFragment
import com.valterel.kahunas.logWorkout.LogWorkoutViewModel
import com.valterel.kahunas.supplement.ViewSupplementPlanFragment
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.valterel.kahunas.supportingFiles.model.KIODietPlanType
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.supportingFiles.model.KIOSupplementPlan
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlanType
import com.valterel.kahunas.uiUtils.Section
import com.valterel.kahunas.workout.ViewWorkoutDayFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Both initUI and setTheme dereference controller.view with !!, so this presenter can only be
 * built once the fragment's view has been created.
 */
class ViewPlanContainerPresenter(var controller: ViewPlanContainerFragment) {

    var videoButton: LinearLayout? = null
    var tabLayout: TabLayout? = null
    var logbookButton: ImageButton? = null
    var docButton: LinearLayout? = null
    var viewPager: ViewPager2? = null
    var contentText: TextView? = null
    var docsRecycler: RecyclerView? = null
    var logWorkoutButton: Button? = null
    var menuButton: ImageButton? = null
    var shoppingListButton: ImageButton? = null
    var contentTextContainer: ScrollView? = null
    /**
     * False while setPlan rebuilds the tabs and true afterwards; the tab listener saves the
     * selection only when this is true.
     */
    var tabsInit = false

    /**
     * Pages for the pager. The adapter built in initViewPager reads this property on every call,
     * so whichever list is assigned here is the one the pager shows.
     */
    var fragments = ArrayList<Fragment>()

    init {
        initUI()
        setTheme()
    }

    /**
     * The plan is cast to the class that matches the section. A plan of another class skips the
     * per-type setup but still rebuilds the pager, while a section outside the three plan types
     * returns before any pager work.
     */
    fun setPlan(plan: Any?, type: Section) {
        val user = DataManager.shared.currentUser
        // The menu is shown only for a signed-in non-client user with a plan; initUI hides it and
        // nothing here hides it again.
        if (plan != null && user != null && !user.isClient) {
            menuButton?.visibility = View.VISIBLE
        }

        logbookButton?.visibility = View.GONE

        // When the plan has no title, or is not a KIOPlan, the title text view keeps what it
        // already showed.
        if ((plan as? KIOPlan)?.title != null) {
            controller.view!!.findViewById<TextView>(R.id.title_text_view).text = (plan as? KIOPlan)?.title
        }

        when (type) {
            Section.DietPlans -> (plan as? KIODietPlan)?.let { setDietPlan(it) }
            Section.WorkoutPlans -> (plan as? KIOWorkoutPlan)?.let { setWorkoutPlan(it) }
            Section.SupplementPlans -> (plan as? KIOSupplementPlan)?.let { setSupplementPlan(it) }
            else -> return
        }

        tabsInit = false
        initViewPager()

        // Restore the last selected tab
        if ((tabLayout?.tabCount ?: 0) > controller.viewModel.currentTab) {
            viewPager?.setCurrentItem(controller.viewModel.currentTab, false)

            // Set up listener for tab changes
            tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // The calls made while setPlan builds the tabs come from the mediator and
                    // setCurrentItem restoring the saved tab, not from the user; skipping them
                    // keeps that restore from overwriting the saved index.
                    if (tabsInit) {
                        controller.viewModel.currentTab = tab?.position ?: 0
                        controller.viewModel.saveData()
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {}

                override fun onTabUnselected(tab: TabLayout.Tab?) {}
            })
        }
        // From here on, tab selections come from the user and are saved.
        tabsInit = true
    }

    private fun setDietPlan(plan: KIODietPlan) {
        // A null or empty docAttached hides the document button.
        docButton?.visibility = if (plan.docAttached?.isEmpty() != false) View.GONE else View.VISIBLE
        shoppingListButton?.visibility = if (plan.type == KIODietPlanType.Full.value) View.VISIBLE else View.GONE

        // Non-empty attachments take priority over diet days even for types other than Documents.
        // The return happens before fragments is replaced, so the list keeps whatever it held
        // before.
        if (plan.type == KIODietPlanType.Documents.value || plan.attachments?.isEmpty() == false) {
            plan.attachments?.let { setDocumentAttachments(it, Section.DietPlans) }
            return
        }

        fragments = ArrayList()
        plan.diet_days?.let { days ->
            days.forEach { day ->
                day.type = (day.type ?: plan.type)
                fragments.add(
                    ViewDietPlanDayFragment(
                        day, controller.viewModel.dietShowSettings
                    )
                )
            }
        }
    }

    private fun setWorkoutPlan(plan: KIOWorkoutPlan) {
        // The logbook button is shown when the view model has a current user or when the signed-in
        // user is a client; setPlan has already hidden it before this runs.
        if (controller.viewModel.getCurrentUser() != null || DataManager.shared.currentUser?.isClient == true) {
            logbookButton?.visibility = View.VISIBLE
        }

        docButton?.visibility = if (plan.docAttached?.isEmpty() != false) View.GONE else View.VISIBLE
        videoButton?.visibility = if (plan.introduction_video?.isEmpty() != false) View.GONE else View.VISIBLE

        // workout_plans_simple takes priority over introduction_text. The container is hidden only
        // when both are null or empty.
        if (plan.workout_plans_simple?.isNotEmpty() == true) {
            contentTextContainer?.visibility = View.VISIBLE
            setContentText(plan.workout_plans_simple ?: "")
        } else if (plan.introduction_text?.isNotEmpty() == true) {
            contentTextContainer?.visibility = View.VISIBLE
            setContentText(plan.introduction_text ?: "")
        } else {
            contentTextContainer?.visibility = View.GONE
        }

        if (plan.type == KIOWorkoutPlanType.Documents.value || plan.attachments?.isEmpty() == false) {
            plan.attachments?.let { setDocumentAttachments(it, Section.WorkoutPlans) }
        } else {
            // The list is replaced rather than appended to, so calling setPlan again for a workout
            // plan does not stack day fragments from an earlier call; the diet branch does the
            // same.
            fragments = ArrayList()
            plan.workout_plans?.let {
                it.forEach {w ->
                    fragments.add(ViewWorkoutDayFragment(w, plan))
                }
            }
        }

        // With day pages, the text is cut to two lines and the container wraps its content so the
        // pager gets the space. Without pages, the text container fills the screen.
        val params = contentTextContainer?.layoutParams
        // If there are fragments, set the height to wrap_content
        // Otherwise, set the height to match_parent
        if (fragments.isNotEmpty()) {
            contentText?.maxLines = 2
            params?.height = LinearLayout.LayoutParams.WRAP_CONTENT
            // Returning false does not consume the touch, so the ScrollView still handles its own
            // events.
            contentTextContainer?.setOnTouchListener { v, event ->
                false
            }

        } else {
            params?.height = LinearLayout.LayoutParams.MATCH_PARENT
        }
        contentTextContainer?.layoutParams = params

        // Logging a workout is offered only to clients, only for plans that are not of type
        // Detailed, and only when the plan has an id.
        if (DataManager.shared.currentUser?.isClient == true && plan.type != KIOWorkoutPlanType.Detailed.value && plan.id != null) {
            logWorkoutButton?.visibility = View.VISIBLE

            KIOThemeManager.shared.accentColor()?.let {
                logWorkoutButton?.setBackgroundColor(it)
            }

            logWorkoutButton?.setOnClickListener {
                LogWorkoutViewModel.startWorkout(
                    null, plan, controller.context?.getActivity()
                )
            }
        } else {
            logWorkoutButton?.visibility = View.GONE
        }
    }

    /**
     * Newlines become <br> before parsing, because HTML parsing would otherwise fold them into
     * spaces. Each URLSpan in the result is then passed to DataManager.makeLinkClickable on the
     * same builder that is shown.
     */
    private fun setContentText(text: String) {
        val html =
            Html.fromHtml(text.replace("\n", "<br>"))
        val spanText = SpannableStringBuilder(html)
        val urls = spanText.getSpans(0, html.length, URLSpan::class.java)
        urls.forEach { span ->
            DataManager.shared.makeLinkClickable(spanText, span, controller.context)
        }
        contentText?.text = spanText
        // Enable clickable links
        contentText?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Hides the tabs and the pager and shows the attachment list instead. Each call sets a new
     * adapter built for the given section, then loads the items into it.
     */
    private fun setDocumentAttachments(items: ArrayList<String>, type: Section) {
        tabLayout?.visibility = View.GONE
        viewPager?.visibility = View.GONE
        docsRecycler?.visibility = View.VISIBLE

        docsRecycler?.adapter = DocumentAttachmentsAdapter(type)
        (docsRecycler?.adapter as? DocumentAttachmentsAdapter)?.updateItems(items)
    }

    /**
     * Supplement plans never show tabs, even when a page is created for them.
     */
    private fun setSupplementPlan(plan: KIOSupplementPlan) {
        tabLayout?.visibility = View.GONE

        // A Documents supplement plan is shown as attachments only; otherwise a single page is
        // created, and only when supplement_details is non-empty.
        if (plan.type == KIOWorkoutPlanType.Documents.value) {
            plan.attachments?.let { setDocumentAttachments(it, Section.SupplementPlans) }
        } else {
            // When supplement_details is null or empty, fragments is not reassigned and keeps its
            // earlier contents.
            if (plan.supplement_details?.isNotEmpty() == true) {
                fragments = arrayListOf(
                    ViewSupplementPlanFragment(plan)
                )
            }
        }
    }

    /**
     * Every lookup depends on the fragment's view being present. The menu starts hidden until
     * setPlan decides whether the user may see it.
     */
    private fun initUI() {
        menuButton = controller.view!!.findViewById(R.id.menu_button)
        menuButton?.visibility = View.GONE
        docButton = controller.view!!.findViewById(R.id.doc_attached_view)
        videoButton = controller.view!!.findViewById(R.id.video_attached_view)

        tabLayout = controller.view!!.findViewById(R.id.tab_layout)
        viewPager = controller.view!!.findViewById(R.id.view_pager)
        contentText = controller.view!!.findViewById(R.id.content_text_view)
        docsRecycler = controller.view!!.findViewById(R.id.docs_recycler_view)
        logbookButton = controller.view!!.findViewById(R.id.workout_logbook_button)
        logWorkoutButton = controller.view!!.findViewById(R.id.log_workout_button)
        shoppingListButton = controller.view!!.findViewById(R.id.shopping_list_button)
        contentTextContainer = controller.view!!.findViewById(R.id.content_text_view_container)
    }

    /**
     * Each call sets a fresh adapter and attaches a new mediator. Tab titles come from the view
     * model's current plan, not from the plan passed to setPlan.
     */
    fun initViewPager() {
        viewPager?.adapter =
            object : FragmentStateAdapter(controller.childFragmentManager, controller.lifecycle) {
                override fun getItemCount(): Int {
                    return fragments.size
                }

                // Returns the stored Fragment instance at that index rather than creating a new
                // one.
                override fun createFragment(position: Int): Fragment {
                    return fragments[position]
                }
            }

        // attach reads the adapter set just above to create the tabs, so the adapter must be set
        // first.
        if (tabLayout != null && viewPager != null) {
            TabLayoutMediator(tabLayout!!, viewPager!!) { tab, position ->
                tab.text = currentPlan()?.getDayTitle(position)
            }.attach()
        }
    }

    /**
     * Does nothing when the theme manager has no accent color; otherwise it tints the icons and
     * titles and the tab indicator with that color.
     */
    fun setTheme() {
        val color = KIOThemeManager.shared.accentColor()
        if (color != null) {
            controller.view!!.findViewById<ImageButton>(R.id.back_button)?.imageTintList =
                ColorStateList.valueOf(color)
            menuButton?.imageTintList = ColorStateList.valueOf(color)
            controller.view!!.findViewById<ImageView>(R.id.doc_icon)?.imageTintList =
                ColorStateList.valueOf(color)
            logbookButton?.imageTintList = ColorStateList.valueOf(color)
            shoppingListButton?.imageTintList = ColorStateList.valueOf(color)

            controller.view!!.findViewById<ImageView>(R.id.other_plans_button)?.imageTintList =
                ColorStateList.valueOf(color)

            controller.view!!.findViewById<ImageView>(R.id.video_icon)?.imageTintList =
                ColorStateList.valueOf(color)
            controller.view!!.findViewById<TextView>(R.id.doc_title)?.setTextColor(color)
            controller.view!!.findViewById<TextView>(R.id.video_title)?.setTextColor(color)
            tabLayout?.setTabTextColors(R.color.SecondaryTextColor, color)
            // Resolves SecondaryTextColor to a color value using the context theme. This call
            // replaces the pair of tab text colors set on the line above.
            controller.context?.resources?.getColor(R.color.SecondaryTextColor, controller.context?.theme)?.let {
                tabLayout?.setTabTextColors(it, color)
            }
            tabLayout?.setSelectedTabIndicatorColor(color)

        }
    }

    /**
     * Returns null when the view model's current plan is missing or is not a KIOPlan; tab titles
     * are then null.
     */
    private fun currentPlan(): KIOPlan? {
        return controller.viewModel.getCurrentPlan().value as? KIOPlan
    }
}
