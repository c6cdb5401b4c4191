/*
 * Wraps the item_form_input_text layout and exposes its five children as typed final fields under
 * a LinearLayout root. inflate creates the tree and hands it to bind, which finds each child in a
 * fixed order. bind then either builds the binding or throws an exception naming the first absent
 * id. Callers read or change the input field and its labels through these fields.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

/**
 * Built only by bind through the private constructor, so every field is non-null once an instance
 * exists.
 */
public final class ItemFormInputTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText inputText;

  @NonNull
  public final TextView requiredTextView;

  @NonNull
  public final TextView titleTextView;

  /**
   * Held as a FrameLayout, so callers see only FrameLayout methods on it, such as changing
   * visibility.
   */
  @NonNull
  public final FrameLayout unitSeparator;

  @NonNull
  public final TextView unitTextView;

  private ItemFormInputTextBinding(@NonNull LinearLayout rootView, @NonNull EditText inputText,
      @NonNull TextView requiredTextView, @NonNull TextView titleTextView,
      @NonNull FrameLayout unitSeparator, @NonNull TextView unitTextView) {
    this.rootView = rootView;
    this.inputText = inputText;
    this.requiredTextView = requiredTextView;
    this.titleTextView = titleTextView;
    this.unitSeparator = unitSeparator;
    this.unitTextView = unitTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFormInputTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachment off so the returned view is the item root, then adds it to parent
   * only when asked. attachToParent true with a null parent throws NullPointerException at
   * addView.
   */
  @NonNull
  public static ItemFormInputTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_form_input_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a view already inflated from this layout. For example, if unit_separator and
   * unit_text_view are both absent, the message names unit_separator, because it is checked before
   * unit_text_view.
   */
  @NonNull
  public static ItemFormInputTextBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out
    // so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.input_text;
      EditText inputText = ViewBindings.findChildViewById(rootView, id);
      if (inputText == null) {
        break missingId;
      }

      id = R.id.required_text_view;
      TextView requiredTextView = ViewBindings.findChildViewById(rootView, id);
      if (requiredTextView == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.unit_separator;
      FrameLayout unitSeparator = ViewBindings.findChildViewById(rootView, id);
      if (unitSeparator == null) {
        break missingId;
      }

      id = R.id.unit_text_view;
      TextView unitTextView = ViewBindings.findChildViewById(rootView, id);
      if (unitTextView == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed. The root must be a LinearLayout, or the cast
      // throws ClassCastException.
      return new ItemFormInputTextBinding((LinearLayout) rootView, inputText, requiredTextView,
          titleTextView, unitSeparator, unitTextView);
    }
    // id holds the failing lookup's id at this point, since each step sets it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
