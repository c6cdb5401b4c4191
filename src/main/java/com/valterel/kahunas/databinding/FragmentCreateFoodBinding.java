/*
 * Holds typed references to the food-creation form: the title, amount, serving and macro inputs,
 * their labels, the spinner, and the add and cancel buttons. The inflate overloads create the view
 * tree and hand its root to bind. bind resolves all thirteen child views by id, one after another,
 * and constructs the binding only if none is missing. On the first absent view it throws, with the
 * resource name in the message. Once built, the fields never change, and the class keeps no other
 * state.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class FragmentCreateFoodBinding implements ViewBinding {
    /**
     * Top-level view of the layout, exposed through getRoot with its LinearLayout type so callers
     * can use layout-specific methods without casting.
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
     * Private, so every instance comes from bind, which has already confirmed that each argument
     * exists in the layout.
     */
    private FragmentCreateFoodBinding(@NonNull LinearLayout rootView, @NonNull Button addButton,
                                      @NonNull EditText amountInputText, @NonNull TextView amountUnitTextView,
                                      @NonNull EditText caloriesInputText, @NonNull Button cancelButton,
                                      @NonNull EditText carbsInputText, @NonNull EditText fatInputText,
                                      @NonNull LinearLayout macrosInputView, @NonNull EditText proteinInputText,
                                      @NonNull EditText servingSizeInputText, @NonNull Spinner servingSpinner,
                                      @NonNull EditText titleInputText, @NonNull TextView titleTextView) {
        this.rootView = rootView;
        this.addButton = addButton;
        this.amountInputText = amountInputText;
        this.amountUnitTextView = amountUnitTextView;
        this.caloriesInputText = caloriesInputText;
        this.cancelButton = cancelButton;
        this.carbsInputText = carbsInputText;
        this.fatInputText = fatInputText;
        this.macrosInputView = macrosInputView;
        this.proteinInputText = proteinInputText;
        this.servingSizeInputText = servingSizeInputText;
        this.servingSpinner = servingSpinner;
        this.titleInputText = titleInputText;
        this.titleTextView = titleTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCreateFoodBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent, so the root gets no layout parameters from a container until a caller
        // adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCreateFoodBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only to resolve layout parameters; attachToRoot is false so that
        // the returned view is the layout's root and not the parent. Attaching is done afterwards
        // by addView, which requires a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_create_food, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCreateFoodBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in a fixed order, and each one that returns null jumps out of this block
        // with id left at the failed id. If both cancel_button and title_text_view are missing,
        // only cancel_button is reported, because it is checked fifth and the search stops there.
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

            // The cast requires the layout's top element to be a LinearLayout; any other root type
            // fails here with ClassCastException, after every lookup has succeeded.
            return new FragmentCreateFoodBinding((LinearLayout) rootView, addButton, amountInputText,
                    amountUnitTextView, caloriesInputText, cancelButton, carbsInputText, fatInputText,
                    macrosInputView, proteinInputText, servingSizeInputText, servingSpinner, titleInputText,
                    titleTextView);
        }
        // getResourceName turns the numeric id into its readable resource name, so the message
        // identifies which view the layout lacks instead of showing a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is signalled as a NullPointerException carrying that name; no partly built
        // binding is ever returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
