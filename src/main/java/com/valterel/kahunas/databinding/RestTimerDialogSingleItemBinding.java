/*
 * Wraps an inflated rest_timer_dialog_single_item layout so callers get its root LinearLayout and
 * two TextViews as typed fields. Both inflate overloads build the view tree and pass it to bind.
 * bind looks up each required child by ID and builds the binding only when every lookup succeeds;
 * otherwise it throws, naming the first ID it could not find. The parent-container field and the
 * root are one and the same view object.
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

/** Binding for rest_timer_dialog_single_item: one preset rest value ("2:00") and its "min" label. */
public final class RestTimerDialogSingleItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same object as rootView, because bind casts the root instead of searching for a
   * child.
   */
  @NonNull
  public final LinearLayout restTimerSingleItemParentContainer;

  @NonNull
  public final TextView restTimerSingleItemValue;

  @NonNull
  public final TextView restTimerSingleItemMinutes;

  /**
   * Private, so instances come only from bind, after every lookup has found its view.
   */
  private RestTimerDialogSingleItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout restTimerSingleItemParentContainer,
      @NonNull TextView restTimerSingleItemValue, @NonNull TextView restTimerSingleItemMinutes) {
    this.rootView = rootView;
    this.restTimerSingleItemParentContainer = restTimerSingleItemParentContainer;
    this.restTimerSingleItemValue = restTimerSingleItemValue;
    this.restTimerSingleItemMinutes = restTimerSingleItemMinutes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RestTimerDialogSingleItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RestTimerDialogSingleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that inflate returns the layout's own root, which bind
    // needs; with true it would return the parent instead. The parent is still used to build
    // layout params, and the view is then added by hand.
    View root = inflater.inflate(R.layout.rest_timer_dialog_single_item, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RestTimerDialogSingleItemBinding bind(@NonNull View rootView) {
    int id;
    // id names the first missing view for the error message.
    missingId: {
      // The parent container is the root itself.
      LinearLayout restTimerSingleItemParentContainer = (LinearLayout) rootView;

      // A root that is not a LinearLayout has already thrown ClassCastException at the container
      // cast, before this first lookup.
      id = R.id.rest_timer_single_item_value;
      // Searches the views below rootView and gives null when none has this ID, which sends
      // control to the throw below.
      TextView restTimerSingleItemValue = ViewBindings.findChildViewById(rootView, id);
      if (restTimerSingleItemValue == null) {
        break missingId;
      }

      id = R.id.rest_timer_single_item_minutes;
      TextView restTimerSingleItemMinutes = ViewBindings.findChildViewById(rootView, id);
      if (restTimerSingleItemMinutes == null) {
        break missingId;
      }

      return new RestTimerDialogSingleItemBinding((LinearLayout) rootView,
          restTimerSingleItemParentContainer, restTimerSingleItemValue, restTimerSingleItemMinutes);
    }
    // Reached only through break missingId; getResourceName turns the int into the full name
    // (package:id/entry) for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout missing a required view surfaces as a NullPointerException, never as a null
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
