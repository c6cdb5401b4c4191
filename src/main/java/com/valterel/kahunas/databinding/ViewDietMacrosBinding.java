/*
 * Gives typed access to the root LinearLayout of view_diet_macros and its four macro TextViews.
 * inflate builds the tree and hands it to bind. bind finds each TextView by ID in a fixed order
 * and returns a binding only when all four exist; otherwise it throws with the first ID that was
 * missing. No field here is ever reassigned after construction.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

/**
 * Holds the views of view_diet_macros: a food's macros for the chosen amount.
 */
public final class ViewDietMacrosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView caloriesValueText;

  @NonNull
  public final TextView carbsValueText;

  @NonNull
  public final TextView fatValueText;

  @NonNull
  public final TextView proteinValueText;

  /**
   * Private, so a binding exists only once bind has found all four views.
   */
  private ViewDietMacrosBinding(@NonNull LinearLayout rootView, @NonNull TextView caloriesValueText, @NonNull TextView carbsValueText, @NonNull TextView fatValueText, @NonNull TextView proteinValueText) {
    this.rootView = rootView;
    this.caloriesValueText = caloriesValueText;
    this.carbsValueText = carbsValueText;
    this.fatValueText = fatValueText;
    this.proteinValueText = proteinValueText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDietMacrosBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root has no container layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDietMacrosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return this layout's root rather than the parent, so bind
    // receives the right view; the parent still supplies layout params.
    View root = inflater.inflate(R.layout.view_diet_macros, parent, false);
    // Passing true with a null parent is not allowed, because addView is called on parent without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDietMacrosBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup so that, on a failed lookup, it still holds the ID that
    // was not found.
    int id;
    missingId: {
      // The lookup order is calories, carbs, fat, protein, and it decides which ID is reported.
      // For example, if carbs and fat are both absent, the message names carbs_value_text.
      id = R.id.calories_value_text;
      TextView caloriesValueText = ViewBindings.findChildViewById(rootView, id);
      if (caloriesValueText == null) {
        break missingId;
      }

      id = R.id.carbs_value_text;
      TextView carbsValueText = ViewBindings.findChildViewById(rootView, id);
      if (carbsValueText == null) {
        break missingId;
      }

      id = R.id.fat_value_text;
      TextView fatValueText = ViewBindings.findChildViewById(rootView, id);
      if (fatValueText == null) {
        break missingId;
      }

      id = R.id.protein_value_text;
      TextView proteinValueText = ViewBindings.findChildViewById(rootView, id);
      if (proteinValueText == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed, so a root of another type passes the
      // lookups and then fails here with ClassCastException.
      return new ViewDietMacrosBinding((LinearLayout) rootView, caloriesValueText, carbsValueText, fatValueText, proteinValueText);
    }
    // Reached only via break missingId; the int id becomes its package:id/entry resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
