/*
 * Binds the food-editing form layout to typed fields. It holds text inputs for title, amount,
 * serving size, calories, carbs, fat and protein, plus a serving spinner, add and cancel buttons,
 * labels, and an included macros block wrapped in a ViewDietMacrosBinding. Both inflate overloads
 * inflate the layout and call bind, which finds the thirteen plain views by id in field order. It
 * then finds the included block's root and binds it with ViewDietMacrosBinding.bind. The binding
 * is constructed only when every lookup succeeds; the first missing id ends binding with a
 * NullPointerException that names it.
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

public final class FragmentUpdateFoodBinding implements ViewBinding {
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
   * Unlike the other fields, this is a nested binding object rather than a view, built in bind
   * from the included block's root.
   */
  @NonNull
  public final ViewDietMacrosBinding viewDietMacros;

  /**
   * Private, so instances exist only through bind; the parameters follow field order and bind
   * passes them positionally, with the nested binding last.
   */
  private FragmentUpdateFoodBinding(@NonNull LinearLayout rootView, @NonNull Button addButton,
      @NonNull EditText amountInputText, @NonNull TextView amountUnitTextView,
      @NonNull EditText caloriesInputText, @NonNull Button cancelButton,
      @NonNull EditText carbsInputText, @NonNull EditText fatInputText,
      @NonNull LinearLayout macrosInputView, @NonNull EditText proteinInputText,
      @NonNull EditText servingSizeInputText, @NonNull Spinner servingSpinner,
      @NonNull EditText titleInputText, @NonNull TextView titleTextView,
      @NonNull ViewDietMacrosBinding viewDietMacros) {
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
    this.viewDietMacros = viewDietMacros;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpdateFoodBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater drops the root's XML layout params and the root stays detached
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpdateFoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's own root, which bind needs;
    // attaching is then done by addView, so a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_update_food, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUpdateFoodBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id before searching, so a break leaves id naming the view that failed;
    // when several are missing, only the earliest in this order is reported.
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

      id = R.id.view_diet_macros;
      // Found as a plain View because it is not kept itself; only its presence is checked here
      // before it is handed to the nested bind.
      View viewDietMacros = ViewBindings.findChildViewById(rootView, id);
      if (viewDietMacros == null) {
        break missingId;
      }
      // Any exception ViewDietMacrosBinding.bind raises propagates straight out of this method
      // rather than through the missingId path below.
      ViewDietMacrosBinding binding_viewDietMacros = ViewDietMacrosBinding.bind(viewDietMacros);

      // The root cast requires a LinearLayout at the top of the layout; otherwise
      // ClassCastException is thrown here, after all lookups have succeeded.
      return new FragmentUpdateFoodBinding((LinearLayout) rootView, addButton, amountInputText,
          amountUnitTextView, caloriesInputText, cancelButton, carbsInputText, fatInputText,
          macrosInputView, proteinInputText, servingSizeInputText, servingSpinner, titleInputText,
          titleTextView, binding_viewDietMacros);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins a fixed prefix with the name from getResourceName, for example one ending
    // in id/serving_spinner when the spinner is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
