/*
 * Binds the item_diet_macros layout, a LinearLayout root holding six TextViews, an ImageView and a
 * CustomCheckBox from the customcheckbox library. inflate reads the layout, and bind finds the
 * eight children in a fixed order. If a child is absent, bind fails on the first one with its
 * resource name. The built object exposes every child as a public final field.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

import net.igenius.customcheckbox.CustomCheckBox;

public final class ItemDietMacrosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView caloriesTextView;

  @NonNull
  public final TextView carbsTextView;

  /**
   * The layout must place this class, or a subclass, under the checkbox id; otherwise the typed
   * lookup in bind fails with ClassCastException.
   */
  @NonNull
  public final CustomCheckBox checkbox;

  @NonNull
  public final TextView fatTextView;

  @NonNull
  public final TextView proteinTextView;

  @NonNull
  public final TextView servingTextView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final ImageView verifiedCheckmarkIcon;

  /**
   * Private, so construction passes through bind and every field is known to be non-null.
   */
  private ItemDietMacrosBinding(@NonNull LinearLayout rootView,
      @NonNull TextView caloriesTextView, @NonNull TextView carbsTextView,
      @NonNull CustomCheckBox checkbox, @NonNull TextView fatTextView,
      @NonNull TextView proteinTextView, @NonNull TextView servingTextView,
      @NonNull TextView titleTextView, @NonNull ImageView verifiedCheckmarkIcon) {
    this.rootView = rootView;
    this.caloriesTextView = caloriesTextView;
    this.carbsTextView = carbsTextView;
    this.checkbox = checkbox;
    this.fatTextView = fatTextView;
    this.proteinTextView = proteinTextView;
    this.servingTextView = servingTextView;
    this.titleTextView = titleTextView;
    this.verifiedCheckmarkIcon = verifiedCheckmarkIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDietMacrosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDietMacrosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout root is returned because attach is false. With attachToParent true, addView adds
    // it to parent, so parent must be given then.
    View root = inflater.inflate(R.layout.item_diet_macros, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDietMacrosBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // Lookups run in the order of the fields: if both carbs_text_view and fat_text_view were
    // absent, the error would name carbs_text_view, the first one reached.
    missingId: {
      id = R.id.calories_text_view;
      TextView caloriesTextView = ViewBindings.findChildViewById(rootView, id);
      if (caloriesTextView == null) {
        break missingId;
      }

      id = R.id.carbs_text_view;
      TextView carbsTextView = ViewBindings.findChildViewById(rootView, id);
      if (carbsTextView == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CustomCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.fat_text_view;
      TextView fatTextView = ViewBindings.findChildViewById(rootView, id);
      if (fatTextView == null) {
        break missingId;
      }

      id = R.id.protein_text_view;
      TextView proteinTextView = ViewBindings.findChildViewById(rootView, id);
      if (proteinTextView == null) {
        break missingId;
      }

      id = R.id.serving_text_view;
      TextView servingTextView = ViewBindings.findChildViewById(rootView, id);
      if (servingTextView == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.verified_checkmark_icon;
      ImageView verifiedCheckmarkIcon = ViewBindings.findChildViewById(rootView, id);
      if (verifiedCheckmarkIcon == null) {
        break missingId;
      }

      // The order of arguments matches the constructor. With runs of TextView parameters, swapping
      // two would still compile but bind the wrong views.
      return new ItemDietMacrosBinding((LinearLayout) rootView, caloriesTextView, carbsTextView,
          checkbox, fatTextView, proteinTextView, servingTextView, titleTextView,
          verifiedCheckmarkIcon);
    }
    // The resource name of the absent id, for example com.valterel.kahunas:id/checkbox, is
    // appended to the fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
