/*
 * Binds one shopping-list day item: a ConstraintLayout root with a day name text, an EditText, a
 * NumberPicker and a Guideline. inflate passes the inflated root to bind, which finds the four
 * views by id, all of them required, and builds an immutable binding. A missing view makes bind
 * throw instead.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;
import com.shawnlin.numberpicker.NumberPicker;

public final class ShoppingListDaysSingleItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText dayEdittext;

  @NonNull
  public final TextView dayName;

  @NonNull
  public final NumberPicker dayNumberPicker;

  /**
   * Required even though a Guideline is only a layout helper: removing it from the layout makes
   * bind throw.
   */
  @NonNull
  public final Guideline guideline;

  private ShoppingListDaysSingleItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText dayEdittext, @NonNull TextView dayName,
      @NonNull NumberPicker dayNumberPicker, @NonNull Guideline guideline) {
    this.rootView = rootView;
    this.dayEdittext = dayEdittext;
    this.dayName = dayName;
    this.dayNumberPicker = dayNumberPicker;
    this.guideline = guideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShoppingListDaysSingleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShoppingListDaysSingleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the item root, not parent, is returned, while parent still
    // supplies layout params. attachToParent true needs a non-null parent, because addView is
    // called on it.
    View root = inflater.inflate(R.layout.shopping_list_days_single_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShoppingListDaysSingleItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.day_edittext;
      EditText dayEdittext = ViewBindings.findChildViewById(rootView, id);
      if (dayEdittext == null) {
        break missingId;
      }

      id = R.id.day_name;
      TextView dayName = ViewBindings.findChildViewById(rootView, id);
      if (dayName == null) {
        break missingId;
      }

      id = R.id.day_number_picker;
      NumberPicker dayNumberPicker = ViewBindings.findChildViewById(rootView, id);
      if (dayNumberPicker == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      return new ShoppingListDaysSingleItemBinding((ConstraintLayout) rootView, dayEdittext,
          dayName, dayNumberPicker, guideline);
    }
    // Reached only through a break; it converts the recorded id into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
