/*
 * Inflates or wraps the diet_chart_view layout and exposes a pie chart and a value text for each
 * of calories, carbs, fat and protein. Callers get a binding only through inflate or bind. bind
 * looks up the eight children in the order calories, carbs, fat, protein, with the chart before
 * the text, and throws on the first missing one, naming its id. Because bind casts the root, the
 * layout's root must be a LinearLayout.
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
import com.valterel.kahunas.pieChart.PieChartWithWorkaround;

import com.valterel.kahunas.R;

/**
 * Holds the views of diet_chart_view: the four macro rings and their texts.
 */
public final class DietChartViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PieChartWithWorkaround caloriesPieChartView;

  @NonNull
  public final TextView caloriesValueText;

  @NonNull
  public final PieChartWithWorkaround carbsPieChartView;

  @NonNull
  public final TextView carbsValueText;

  @NonNull
  public final PieChartWithWorkaround fatPieChartView;

  @NonNull
  public final TextView fatValueText;

  @NonNull
  public final PieChartWithWorkaround proteinPieChartView;

  @NonNull
  public final TextView proteinValueText;

  private DietChartViewBinding(@NonNull LinearLayout rootView, @NonNull PieChartWithWorkaround caloriesPieChartView, @NonNull TextView caloriesValueText, @NonNull PieChartWithWorkaround carbsPieChartView, @NonNull TextView carbsValueText, @NonNull PieChartWithWorkaround fatPieChartView, @NonNull TextView fatValueText, @NonNull PieChartWithWorkaround proteinPieChartView, @NonNull TextView proteinValueText) {
    this.rootView = rootView;
    this.caloriesPieChartView = caloriesPieChartView;
    this.caloriesValueText = caloriesValueText;
    this.carbsPieChartView = carbsPieChartView;
    this.carbsValueText = carbsValueText;
    this.fatPieChartView = fatPieChartView;
    this.fatValueText = fatValueText;
    this.proteinPieChartView = proteinPieChartView;
    this.proteinValueText = proteinValueText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DietChartViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes from the XML are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DietChartViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent but never attached here, so its layout params match that parent;
    // attaching is a separate addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.diet_chart_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DietChartViewBinding bind(@NonNull View rootView) {
    // Tracks the id being checked so that, after a break, the exception names the exact view that
    // was not found.
    int id;
    missingId: {
      // Checks stop at the first missing view: if the carbs chart is absent, the remaining five
      // views are never looked up.
      id = R.id.calories_pie_chart_view;
      PieChartWithWorkaround caloriesPieChartView = ViewBindings.findChildViewById(rootView, id);
      if (caloriesPieChartView == null) {
        break missingId;
      }

      id = R.id.calories_value_text;
      TextView caloriesValueText = ViewBindings.findChildViewById(rootView, id);
      if (caloriesValueText == null) {
        break missingId;
      }

      id = R.id.carbs_pie_chart_view;
      PieChartWithWorkaround carbsPieChartView = ViewBindings.findChildViewById(rootView, id);
      if (carbsPieChartView == null) {
        break missingId;
      }

      id = R.id.carbs_value_text;
      TextView carbsValueText = ViewBindings.findChildViewById(rootView, id);
      if (carbsValueText == null) {
        break missingId;
      }

      id = R.id.fat_pie_chart_view;
      PieChartWithWorkaround fatPieChartView = ViewBindings.findChildViewById(rootView, id);
      if (fatPieChartView == null) {
        break missingId;
      }

      id = R.id.fat_value_text;
      TextView fatValueText = ViewBindings.findChildViewById(rootView, id);
      if (fatValueText == null) {
        break missingId;
      }

      id = R.id.protein_pie_chart_view;
      PieChartWithWorkaround proteinPieChartView = ViewBindings.findChildViewById(rootView, id);
      if (proteinPieChartView == null) {
        break missingId;
      }

      id = R.id.protein_value_text;
      TextView proteinValueText = ViewBindings.findChildViewById(rootView, id);
      if (proteinValueText == null) {
        break missingId;
      }

      // Reached only when all eight views exist; the root cast throws if the layout root is not a
      // LinearLayout.
      return new DietChartViewBinding((LinearLayout) rootView, caloriesPieChartView, caloriesValueText, carbsPieChartView, carbsValueText, fatPieChartView, fatValueText, proteinPieChartView, proteinValueText);
    }
    // getResourceName gives the full name, such as one ending in "id/carbs_pie_chart_view", for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
