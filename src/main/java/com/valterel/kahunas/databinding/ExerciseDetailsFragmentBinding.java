/*
 * Wraps the exercise details layout in an object with one final field per view. Its LinearLayout
 * root holds a LineChart, a RecyclerView, a title TextView, an inner LinearLayout and two
 * SegmentedControlGroup selectors. Both inflate overloads funnel into bind. bind resolves the six
 * ids in a fixed order and either builds the instance with all of them or throws, naming the first
 * id it could not find. getRoot returns the same LinearLayout that was passed to bind.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alanvan.segmented_control.SegmentedControlGroup;
import com.valterel.kahunas.R;
import com.github.mikephil.charting.charts.LineChart;

public final class ExerciseDetailsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LineChart lineChart;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView setsTitle;

  @NonNull
  public final SegmentedControlGroup termSelectionGroup;

  @NonNull
  public final LinearLayout titlesView;

  @NonNull
  public final SegmentedControlGroup typeSelectionGroup;

  private ExerciseDetailsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LineChart lineChart, @NonNull RecyclerView recyclerView,
      @NonNull TextView setsTitle, @NonNull SegmentedControlGroup termSelectionGroup,
      @NonNull LinearLayout titlesView, @NonNull SegmentedControlGroup typeSelectionGroup) {
    this.rootView = rootView;
    this.lineChart = lineChart;
    this.recyclerView = recyclerView;
    this.setsTitle = setsTitle;
    this.termSelectionGroup = termSelectionGroup;
    this.titlesView = titlesView;
    this.typeSelectionGroup = typeSelectionGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExerciseDetailsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExerciseDetailsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params that suit parent;
    // addView below attaches only when asked.
    View root = inflater.inflate(R.layout.exercise_details_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExerciseDetailsFragmentBinding bind(@NonNull View rootView) {
    int id;
    // A break skips the constructor call and lands on the error path with id still set. For
    // example, if line_chart exists but recycler_view does not, the message names recycler_view,
    // whatever later ids are also missing.
    missingId: {
      id = R.id.line_chart;
      LineChart lineChart = ViewBindings.findChildViewById(rootView, id);
      if (lineChart == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.sets_title;
      TextView setsTitle = ViewBindings.findChildViewById(rootView, id);
      if (setsTitle == null) {
        break missingId;
      }

      id = R.id.term_selection_group;
      // The two SegmentedControlGroup fields share a type, so only their ids keep them apart, and
      // both must be present.
      SegmentedControlGroup termSelectionGroup = ViewBindings.findChildViewById(rootView, id);
      if (termSelectionGroup == null) {
        break missingId;
      }

      id = R.id.titles_view;
      LinearLayout titlesView = ViewBindings.findChildViewById(rootView, id);
      if (titlesView == null) {
        break missingId;
      }

      id = R.id.type_selection_group;
      SegmentedControlGroup typeSelectionGroup = ViewBindings.findChildViewById(rootView, id);
      if (typeSelectionGroup == null) {
        break missingId;
      }

      // The cast needs rootView to be a LinearLayout, or it throws ClassCastException.
      return new ExerciseDetailsFragmentBinding((LinearLayout) rootView, lineChart, recyclerView,
          setsTitle, termSelectionGroup, titlesView, typeSelectionGroup);
    }
    // getResourceName turns the int id into its package:type/name form; it throws
    // Resources.NotFoundException if the resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
