/*
 * Wraps a layout whose LinearLayout root holds a single RecyclerView for alternate workout plans.
 * Either inflate overload inflates the layout and passes its root to bind. bind requires that one
 * RecyclerView and throws, naming its id, if it is missing.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class FragmentAlternateWorkoutPlansBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView alternateWorkoutPlansRecyclerview;

  private FragmentAlternateWorkoutPlansBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView alternateWorkoutPlansRecyclerview) {
    this.rootView = rootView;
    this.alternateWorkoutPlansRecyclerview = alternateWorkoutPlansRecyclerview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlternateWorkoutPlansBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root, since no parent is given and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlternateWorkoutPlansBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params during inflation; attaching happens below when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_alternate_workout_plans, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAlternateWorkoutPlansBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the only id that can appear in the error is
    // alternate_workout_plans_recyclerview.
    missingId: {
      id = R.id.alternate_workout_plans_recyclerview;
      RecyclerView alternateWorkoutPlansRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (alternateWorkoutPlansRecyclerview == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new FragmentAlternateWorkoutPlansBinding((LinearLayout) rootView,
          alternateWorkoutPlansRecyclerview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
