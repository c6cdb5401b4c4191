/*
 * Wraps the add-food form in an object with one final field per view. Its LinearLayout root holds
 * title, amount, serving-size and four macro EditText fields, a serving Spinner, add and cancel
 * buttons, a flag ImageButton, a ProgressBar, two TextViews, a LinearLayout and an included diet
 * macros section. The inflate overloads build the hierarchy and hand the root to bind. bind
 * resolves sixteen ids in a fixed order, then wraps the last view it finds in a
 * ViewDietMacrosBinding. The private constructor runs only after every lookup succeeds, so no
 * instance is created with a missing view.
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

public final class FragmentAddFoodBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button addButton;

  @NonNull
  public final ImageButton addFoodFlag;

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
  public final ProgressBar progressView;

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
   * Holds the nested binding rather than a View, so views inside the included section are reached
   * through this object.
   */
  @NonNull
  public final ViewDietMacrosBinding viewDietMacros;

  /**
   * The arguments follow the field order one for one. Adding or removing a view means changing the
   * fields, this signature and the constructor call in bind together.
   */
  private FragmentAddFoodBinding(@NonNull LinearLayout rootView, @NonNull Button addButton,
      @NonNull ImageButton addFoodFlag, @NonNull EditText amountInputText,
      @NonNull TextView amountUnitTextView, @NonNull EditText caloriesInputText,
      @NonNull Button cancelButton, @NonNull EditText carbsInputText,
      @NonNull EditText fatInputText, @NonNull LinearLayout macrosInputView,
      @NonNull ProgressBar progressView, @NonNull EditText proteinInputText,
      @NonNull EditText servingSizeInputText, @NonNull Spinner servingSpinner,
      @NonNull EditText titleInputText, @NonNull TextView titleTextView,
      @NonNull ViewDietMacrosBinding viewDietMacros) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.addFoodFlag = addFoodFlag;
    this.amountInputText = amountInputText;
    this.amountUnitTextView = amountUnitTextView;
    this.caloriesInputText = caloriesInputText;
    this.cancelButton = cancelButton;
    this.carbsInputText = carbsInputText;
    this.fatInputText = fatInputText;
    this.macrosInputView = macrosInputView;
    this.progressView = progressView;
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
  public static FragmentAddFoodBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to calling the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddFoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets parent supply layout params; addView below
    // attaches only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_add_food, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddFoodBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order written. id always holds the id being searched, so a break reports
    // the first missing view in this order.
    missingId: {
      id = R.id.add_button;
      Button addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.add_food_flag;
      ImageButton addFoodFlag = ViewBindings.findChildViewById(rootView, id);
      if (addFoodFlag == null) {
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

      id = R.id.progress_view;
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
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
      // Fetched as a plain View because only ViewDietMacrosBinding.bind, called next, works with
      // its contents.
      View viewDietMacros = ViewBindings.findChildViewById(rootView, id);
      if (viewDietMacros == null) {
        break missingId;
      }
      // The nested bind runs only after the id check passes. Any exception it throws propagates
      // directly instead of going through the missing-id path below.
      ViewDietMacrosBinding binding_viewDietMacros = ViewDietMacrosBinding.bind(viewDietMacros);

      // rootView must be a LinearLayout; the nested binding is passed where a plain view would be.
      return new FragmentAddFoodBinding((LinearLayout) rootView, addButton, addFoodFlag,
          amountInputText, amountUnitTextView, caloriesInputText, cancelButton, carbsInputText,
          fatInputText, macrosInputView, progressView, proteinInputText, servingSizeInputText,
          servingSpinner, titleInputText, titleTextView, binding_viewDietMacros);
    }
    // After a break, id is the last id assigned, which is the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
