/*
 * Binds the coach diet plan layout, rooted in a CoordinatorLayout, to typed fields. bind looks up
 * six ids in turn under the root. Five of them become plain TextView or RecyclerView fields; the
 * view with id include is handed to HeaderViewBinding.bind, and that nested binding is stored
 * instead. The private constructor receives everything only after every lookup has succeeded, and
 * the first id not found is named in a NullPointerException.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class FragmentCoachDietPlanBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as CoordinatorLayout; bind's cast fails with ClassCastException for
   * any other root type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView carbsTextView;

  @NonNull
  public final RecyclerView dietMealsCoachrecycler;

  @NonNull
  public final TextView fatTextView;

  /**
   * A nested HeaderViewBinding built from the view whose id is include; the field name follows
   * that id.
   */
  @NonNull
  public final HeaderViewBinding include;

  @NonNull
  public final TextView tvfromdate;

  @NonNull
  public final TextView tvtodate;

  private FragmentCoachDietPlanBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView carbsTextView, @NonNull RecyclerView dietMealsCoachrecycler,
      @NonNull TextView fatTextView, @NonNull HeaderViewBinding include,
      @NonNull TextView tvfromdate, @NonNull TextView tvtodate) {
    this.rootView = rootView;
    this.carbsTextView = carbsTextView;
    this.dietMealsCoachrecycler = dietMealsCoachrecycler;
    this.fatTextView = fatTextView;
    this.include = include;
    this.tvfromdate = tvfromdate;
    this.tvtodate = tvtodate;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCoachDietPlanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCoachDietPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; a true attachToParent needs it to
    // be non-null, since addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_coach_diet_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCoachDietPlanBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it.
    int id;
    missingId: {
      // The lookup order fixes which id is reported when several are missing; carbs_text_view is
      // checked first and tvtodate last.
      id = R.id.carbs_text_view;
      TextView carbsTextView = ViewBindings.findChildViewById(rootView, id);
      if (carbsTextView == null) {
        break missingId;
      }

      id = R.id.diet_meals_coachrecycler;
      RecyclerView dietMealsCoachrecycler = ViewBindings.findChildViewById(rootView, id);
      if (dietMealsCoachrecycler == null) {
        break missingId;
      }

      id = R.id.fat_text_view;
      TextView fatTextView = ViewBindings.findChildViewById(rootView, id);
      if (fatTextView == null) {
        break missingId;
      }

      id = R.id.include;
      // Kept as a plain View because only the nested binding made from it on the next step is
      // stored.
      View include = ViewBindings.findChildViewById(rootView, id);
      if (include == null) {
        break missingId;
      }
      // Runs before tvfromdate and tvtodate are checked, so any exception it raises comes before a
      // missing-id report for those two.
      HeaderViewBinding binding_include = HeaderViewBinding.bind(include);

      id = R.id.tvfromdate;
      TextView tvfromdate = ViewBindings.findChildViewById(rootView, id);
      if (tvfromdate == null) {
        break missingId;
      }

      id = R.id.tvtodate;
      TextView tvtodate = ViewBindings.findChildViewById(rootView, id);
      if (tvtodate == null) {
        break missingId;
      }

      // Hands over the nested binding, not the raw include view, matching the type of the include
      // field.
      return new FragmentCoachDietPlanBinding((CoordinatorLayout) rootView, carbsTextView,
          dietMealsCoachrecycler, fatTextView, binding_include, tvfromdate, tvtodate);
    }
    // getResourceName gives a package:type/entry name, so a missing header gives a message ending
    // in id/include.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
