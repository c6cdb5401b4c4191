/*
 * Gives typed access to the food-editing form: the title, amount, serving and macro inputs, their
 * labels, the add, cancel and delete buttons, a flag button, a progress indicator and an included
 * macro sub-layout. The inflate overloads create the tree and hand its root to bind. bind resolves
 * seventeen views in order and wraps the included one in its own binding. It returns a complete
 * binding or throws on the first missing id, naming it.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class FragmentEditFoodBinding implements ViewBinding {
    /**
     * Root LinearLayout, returned by getRoot with its concrete type.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button addButton;

    @NonNull
    public final EditText amountInputText;

    @NonNull
    public final TextView amountUnitTextView;

    @NonNull
    public final EditText caloriesInputText;

    @NonNull
    public final Button cancelButton;

    @NonNull
    public final EditText carbsInputText;

    @NonNull
    public final Button deleteButton;

    @NonNull
    public final ImageButton editFoodFlag;

    @NonNull
    public final ProgressBar editFoodProgressView;

    @NonNull
    public final EditText fatInputText;

    @NonNull
    public final LinearLayout macrosInputView;

    @NonNull
    public final EditText proteinInputText;

    @NonNull
    public final EditText servingSizeInputText;

    @NonNull
    public final Spinner servingSpinner;

    @NonNull
    public final EditText titleInputText;

    @NonNull
    public final TextView titleTextView;

    /**
     * The included view shares the view_diet_macros id with the diet plan screen but is typed here
     * as ViewDietMacrosBinding, so the two fields of the same name have different types.
     */
    @NonNull
    public final ViewDietMacrosBinding viewDietMacros;

    /**
     * Private, so instances come only from bind, after all seventeen child views and the nested
     * binding have been confirmed present.
     */
    private FragmentEditFoodBinding(@NonNull LinearLayout rootView, @NonNull Button addButton,
                                    @NonNull EditText amountInputText, @NonNull TextView amountUnitTextView,
                                    @NonNull EditText caloriesInputText, @NonNull Button cancelButton,
                                    @NonNull EditText carbsInputText, @NonNull Button deleteButton,
                                    @NonNull ImageButton editFoodFlag, @NonNull ProgressBar editFoodProgressView,
                                    @NonNull EditText fatInputText, @NonNull LinearLayout macrosInputView,
                                    @NonNull EditText proteinInputText, @NonNull EditText servingSizeInputText,
                                    @NonNull Spinner servingSpinner, @NonNull EditText titleInputText,
                                    @NonNull TextView titleTextView, @NonNull ViewDietMacrosBinding viewDietMacros) {
        this.rootView = rootView;
        this.addButton = addButton;
        this.amountInputText = amountInputText;
        this.amountUnitTextView = amountUnitTextView;
        this.caloriesInputText = caloriesInputText;
        this.cancelButton = cancelButton;
        this.carbsInputText = carbsInputText;
        this.deleteButton = deleteButton;
        this.editFoodFlag = editFoodFlag;
        this.editFoodProgressView = editFoodProgressView;
        this.fatInputText = fatInputText;
        this.macrosInputView = macrosInputView;
        this.proteinInputText = proteinInputText;
        this.servingSizeInputText = servingSizeInputText;
        this.servingSpinner = servingSpinner;
        this.titleInputText = titleInputText;
        this.titleTextView = titleTextView;
        this.viewDietMacros = viewDietMacros;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentEditFoodBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a container, so the root gets no layout parameters from a parent until
        // a caller adds it to one.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentEditFoodBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false returns the form's own LinearLayout root for bind
        // while still letting the parent shape its layout parameters. When attachToParent is true,
        // addView then attaches it, which fails if parent is null.
        View root = inflater.inflate(R.layout.fragment_edit_food, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentEditFoodBinding bind(@NonNull View rootView) {
        int id;
        // Every lookup that returns null exits this labelled block with id still holding the
        // missing id. The order decides what is reported: if both delete_button and fat_input_text
        // are absent, delete_button, checked seventh, is named and fat_input_text is never looked
        // up.
        missingId: {
            id = R.id.add_button;
            Button addButton = ViewBindings.findChildViewById(rootView, id);
            if (addButton == null) {
                break missingId;
            }

            id = R.id.amount_input_text;
            EditText amountInputText = ViewBindings.findChildViewById(rootView, id);
            if (amountInputText == null) {
                break missingId;
            }

            id = R.id.amount_unit_text_view;
            TextView amountUnitTextView = ViewBindings.findChildViewById(rootView, id);
            if (amountUnitTextView == null) {
                break missingId;
            }

            id = R.id.calories_input_text;
            EditText caloriesInputText = ViewBindings.findChildViewById(rootView, id);
            if (caloriesInputText == null) {
                break missingId;
            }

            id = R.id.cancel_button;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.carbs_input_text;
            EditText carbsInputText = ViewBindings.findChildViewById(rootView, id);
            if (carbsInputText == null) {
                break missingId;
            }

            id = R.id.delete_button;
            Button deleteButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }

            id = R.id.edit_food_flag;
            ImageButton editFoodFlag = ViewBindings.findChildViewById(rootView, id);
            if (editFoodFlag == null) {
                break missingId;
            }

            id = R.id.edit_food_progress_view;
            ProgressBar editFoodProgressView = ViewBindings.findChildViewById(rootView, id);
            if (editFoodProgressView == null) {
                break missingId;
            }

            id = R.id.fat_input_text;
            EditText fatInputText = ViewBindings.findChildViewById(rootView, id);
            if (fatInputText == null) {
                break missingId;
            }

            id = R.id.macros_input_view;
            LinearLayout macrosInputView = ViewBindings.findChildViewById(rootView, id);
            if (macrosInputView == null) {
                break missingId;
            }

            id = R.id.protein_input_text;
            EditText proteinInputText = ViewBindings.findChildViewById(rootView, id);
            if (proteinInputText == null) {
                break missingId;
            }

            id = R.id.serving_size_input_text;
            EditText servingSizeInputText = ViewBindings.findChildViewById(rootView, id);
            if (servingSizeInputText == null) {
                break missingId;
            }

            id = R.id.serving_spinner;
            Spinner servingSpinner = ViewBindings.findChildViewById(rootView, id);
            if (servingSpinner == null) {
                break missingId;
            }

            id = R.id.title_input_text;
            EditText titleInputText = ViewBindings.findChildViewById(rootView, id);
            if (titleInputText == null) {
                break missingId;
            }

            id = R.id.title_text_view;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            id = R.id.view_diet_macros;
            // Looked up as a plain View, since it is the root of an included layout whose children
            // are typed by the nested binding.
            View viewDietMacros = ViewBindings.findChildViewById(rootView, id);
            if (viewDietMacros == null) {
                break missingId;
            }
            // The nested binding is created last, so it only runs once every other view of the
            // form has been found.
            ViewDietMacrosBinding binding_viewDietMacros = ViewDietMacrosBinding.bind(viewDietMacros);

            // The cast needs the layout's top element to be a LinearLayout, and fails with
            // ClassCastException otherwise, after all lookups have passed.
            return new FragmentEditFoodBinding((LinearLayout) rootView, addButton, amountInputText,
                    amountUnitTextView, caloriesInputText, cancelButton, carbsInputText, deleteButton,
                    editFoodFlag, editFoodProgressView, fatInputText, macrosInputView, proteinInputText,
                    servingSizeInputText, servingSpinner, titleInputText, titleTextView,
                    binding_viewDietMacros);
        }
        // Reached only through a break; getResourceName turns the failed id into its resource name
        // so the error says which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        // The missing view is reported as a NullPointerException, and no binding with absent views
        // is ever returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
