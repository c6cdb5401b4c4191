/*
 * Gives typed access to the diet plan screen: date navigation cards, the day label and options,
 * the meals list, the add-meal text, the complete-day button, and two included sub-layouts.
 * inflate creates the tree and forwards its root to bind. bind looks up each child by id in order
 * and wraps the two included views in their own binding classes. The root doubles as the
 * parent-container field. Any missing id stops binding with an exception naming that id, so a
 * binding either has every view or does not exist.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentDietPlanBinding implements ViewBinding {
    /**
     * The ConstraintLayout at the top of the layout; the same object is also stored in
     * dietPlanParentContainer.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton completeDayButton;

    @NonNull
    public final TextView dateTextView;

    @NonNull
    public final ImageView dayNotesButton;

    @NonNull
    public final LinearLayout dayOptionsView;

    @NonNull
    public final TextView daysTextView;

    @NonNull
    public final RecyclerView dietMealsRecycler;

    @NonNull
    public final ConstraintLayout dietPlanParentContainer;

    /**
     * Binding for the included header layout; the header's own views are reached through this
     * object rather than as fields of this class.
     */
    @NonNull
    public final HeaderViewBinding include;

    @NonNull
    public final CardView nextDateButton;

    @NonNull
    public final ImageView nextMonthImage;

    @NonNull
    public final CardView prevDateButton;

    @NonNull
    public final ImageView prevMonthImage;

    @NonNull
    public final TextView tvAddMeal;

    /**
     * Nested binding for the macro chart sub-layout, whose views are reached through its
     * DietChartViewBinding fields.
     */
    @NonNull
    public final DietChartViewBinding viewDietMacros;

    /**
     * Private, so instances are built only by bind after every view, including both nested
     * bindings, has been resolved.
     */
    private FragmentDietPlanBinding(@NonNull ConstraintLayout rootView,
                                    @NonNull MaterialButton completeDayButton, @NonNull TextView dateTextView,
                                    @NonNull ImageView dayNotesButton, @NonNull LinearLayout dayOptionsView,
                                    @NonNull TextView daysTextView, @NonNull RecyclerView dietMealsRecycler,
                                    @NonNull ConstraintLayout dietPlanParentContainer,
                                    @NonNull HeaderViewBinding include, @NonNull CardView nextDateButton,
                                    @NonNull ImageView nextMonthImage, @NonNull CardView prevDateButton,
                                    @NonNull ImageView prevMonthImage, @NonNull TextView tvAddMeal,
                                    @NonNull DietChartViewBinding viewDietMacros) {
        this.rootView = rootView;
        this.completeDayButton = completeDayButton;
        this.dateTextView = dateTextView;
        this.dayNotesButton = dayNotesButton;
        this.dayOptionsView = dayOptionsView;
        this.daysTextView = daysTextView;
        this.dietMealsRecycler = dietMealsRecycler;
        this.dietPlanParentContainer = dietPlanParentContainer;
        this.include = include;
        this.nextDateButton = nextDateButton;
        this.nextMonthImage = nextMonthImage;
        this.prevDateButton = prevDateButton;
        this.prevMonthImage = prevMonthImage;
        this.tvAddMeal = tvAddMeal;
        this.viewDietMacros = viewDietMacros;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDietPlanBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDietPlanBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false gives the layout's root correct layout parameters
        // while returning that root itself, not the parent, so bind receives the expected
        // ConstraintLayout. The explicit addView then handles attaching and needs a non-null
        // parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_diet_plan, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDietPlanBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup that fails breaks out of this labelled block with id left at the failed id,
        // which the code after the block turns into an error message; lookups later in the
        // sequence are never attempted.
        missingId: {
            id = R.id.complete_day_button;
            MaterialButton completeDayButton = ViewBindings.findChildViewById(rootView, id);
            if (completeDayButton == null) {
                break missingId;
            }

            id = R.id.date_text_view;
            TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
            if (dateTextView == null) {
                break missingId;
            }

            id = R.id.day_notes_button;
            ImageView dayNotesButton = ViewBindings.findChildViewById(rootView, id);
            if (dayNotesButton == null) {
                break missingId;
            }

            id = R.id.day_options_view;
            LinearLayout dayOptionsView = ViewBindings.findChildViewById(rootView, id);
            if (dayOptionsView == null) {
                break missingId;
            }

            id = R.id.days_text_view;
            TextView daysTextView = ViewBindings.findChildViewById(rootView, id);
            if (daysTextView == null) {
                break missingId;
            }

            id = R.id.diet_meals_recycler;
            RecyclerView dietMealsRecycler = ViewBindings.findChildViewById(rootView, id);
            if (dietMealsRecycler == null) {
                break missingId;
            }

            // Taken from the root itself instead of by lookup, so getRoot and this field return
            // the same object; the cast needs the root to be a ConstraintLayout.
            ConstraintLayout dietPlanParentContainer = (ConstraintLayout) rootView;

            id = R.id.include;
            // The included view is found as a plain View, because only its existence is checked
            // here; its contents are typed by the nested binding.
            View include = ViewBindings.findChildViewById(rootView, id);
            if (include == null) {
                break missingId;
            }
            // The header binding is created before the remaining lookups, so a problem raised by
            // its own bind surfaces ahead of any later missing id in this layout.
            HeaderViewBinding binding_include = HeaderViewBinding.bind(include);

            id = R.id.next_date_button;
            CardView nextDateButton = ViewBindings.findChildViewById(rootView, id);
            if (nextDateButton == null) {
                break missingId;
            }

            id = R.id.next_month_image;
            ImageView nextMonthImage = ViewBindings.findChildViewById(rootView, id);
            if (nextMonthImage == null) {
                break missingId;
            }

            id = R.id.prev_date_button;
            CardView prevDateButton = ViewBindings.findChildViewById(rootView, id);
            if (prevDateButton == null) {
                break missingId;
            }

            id = R.id.prev_month_image;
            ImageView prevMonthImage = ViewBindings.findChildViewById(rootView, id);
            if (prevMonthImage == null) {
                break missingId;
            }

            id = R.id.tv_add_meal;
            TextView tvAddMeal = ViewBindings.findChildViewById(rootView, id);
            if (tvAddMeal == null) {
                break missingId;
            }

            id = R.id.view_diet_macros;
            View viewDietMacros = ViewBindings.findChildViewById(rootView, id);
            if (viewDietMacros == null) {
                break missingId;
            }
            // Bound last, after every other child has been found, so the chart's sub-layout is
            // only inspected once the rest of the screen is known to be complete.
            DietChartViewBinding binding_viewDietMacros = DietChartViewBinding.bind(viewDietMacros);

            // The root is cast again and passed separately from dietPlanParentContainer, although
            // both refer to the same view.
            return new FragmentDietPlanBinding((ConstraintLayout) rootView, completeDayButton,
                    dateTextView, dayNotesButton, dayOptionsView, daysTextView, dietMealsRecycler,
                    dietPlanParentContainer, binding_include, nextDateButton, nextMonthImage,
                    prevDateButton, prevMonthImage, tvAddMeal, binding_viewDietMacros);
        }
        // Reached only by a break, so id holds the first missing view's id; getResourceName
        // converts it to a readable name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
