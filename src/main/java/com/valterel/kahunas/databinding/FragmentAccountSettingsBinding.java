/*
 * Wraps the account settings layout in an object with one final field per view: a NestedScrollView
 * holding two Spinner widgets, one for theme and one for time zone. Both inflate overloads lead to
 * bind. bind requires both spinners and throws, naming the first one missing.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class FragmentAccountSettingsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Spinner themeSpinner;

  @NonNull
  public final Spinner timezoneSpinner;

  private FragmentAccountSettingsBinding(@NonNull NestedScrollView rootView,
      @NonNull Spinner themeSpinner, @NonNull Spinner timezoneSpinner) {
    this.rootView = rootView;
    this.themeSpinner = themeSpinner;
    this.timezoneSpinner = timezoneSpinner;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent here only supplies layout params; the view is added to it below when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_account_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.theme_spinner;
      Spinner themeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (themeSpinner == null) {
        break missingId;
      }

      // Both spinners share a type, so only the ids tell them apart. If the ids were swapped in
      // the layout, the two fields would be swapped with no error.
      id = R.id.timezone_spinner;
      Spinner timezoneSpinner = ViewBindings.findChildViewById(rootView, id);
      if (timezoneSpinner == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a NestedScrollView.
      return new FragmentAccountSettingsBinding((NestedScrollView) rootView, themeSpinner,
          timezoneSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
