/*
 * Wraps the item_graph layout, exposing twelve required children under a LinearLayout root,
 * including a LineChart from the MPAndroidChart library. The inflate overloads create the tree and
 * pass it to bind. bind finds each child in a fixed order and either builds the binding or throws
 * with the first missing id's name. Callers drive the chart, date label, navigation cards and the
 * two type buttons through these fields, and this class adds no behaviour of its own.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;
import com.github.mikephil.charting.charts.LineChart;

/**
 * Instances come only from bind, because the constructor is private, and the fields are final, so
 * they always refer to the views found at bind time.
 */
public final class ItemGraphBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView arrowImage;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final LinearLayout graphView;

  /**
   * A chart view from the charting library. This binding only locates it, and data and styling are
   * left to the caller.
   */
  @NonNull
  public final LineChart lineChart;

  @NonNull
  public final Button monthTypeButton;

  /**
   * Typed as CardView, so a click listener or other CardView methods apply to the card. The image
   * inside it is held separately in nextDateImageView.
   */
  @NonNull
  public final CardView nextDateButton;

  @NonNull
  public final ImageView nextDateImageView;

  /**
   * A CardView like nextDateButton, with its image held separately in prevDateImageView.
   */
  @NonNull
  public final CardView prevDateButton;

  @NonNull
  public final ImageView prevDateImageView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final LinearLayout titleView;

  @NonNull
  public final Button weekTypeButton;

  /**
   * Stores the views bind found, with no checks of its own, because bind has already rejected any
   * null.
   */
  private ItemGraphBinding(@NonNull LinearLayout rootView, @NonNull ImageView arrowImage,
      @NonNull TextView dateTextView, @NonNull LinearLayout graphView,
      @NonNull LineChart lineChart, @NonNull Button monthTypeButton,
      @NonNull CardView nextDateButton, @NonNull ImageView nextDateImageView,
      @NonNull CardView prevDateButton, @NonNull ImageView prevDateImageView,
      @NonNull TextView titleTextView, @NonNull LinearLayout titleView,
      @NonNull Button weekTypeButton) {
    this.rootView = rootView;
    this.arrowImage = arrowImage;
    this.dateTextView = dateTextView;
    this.graphView = graphView;
    this.lineChart = lineChart;
    this.monthTypeButton = monthTypeButton;
    this.nextDateButton = nextDateButton;
    this.nextDateImageView = nextDateImageView;
    this.prevDateButton = prevDateButton;
    this.prevDateImageView = prevDateImageView;
    this.titleTextView = titleTextView;
    this.titleView = titleView;
    this.weekTypeButton = weekTypeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGraphBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so the result is the item's own root, not parent. Then addView runs
   * only when attachToParent is true, which requires a non-null parent or it throws
   * NullPointerException.
   */
  @NonNull
  public static ItemGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_graph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout with all twelve ids beneath it. For example, if line_chart and
   * week_type_button are both missing, the message names line_chart, since it is checked fourth
   * and week_type_button last.
   */
  @NonNull
  public static ItemGraphBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out
    // so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.arrow_image;
      ImageView arrowImage = ViewBindings.findChildViewById(rootView, id);
      if (arrowImage == null) {
        break missingId;
      }

      id = R.id.date_text_view;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.graph_view;
      LinearLayout graphView = ViewBindings.findChildViewById(rootView, id);
      if (graphView == null) {
        break missingId;
      }

      id = R.id.line_chart;
      LineChart lineChart = ViewBindings.findChildViewById(rootView, id);
      if (lineChart == null) {
        break missingId;
      }

      id = R.id.month_type_button;
      Button monthTypeButton = ViewBindings.findChildViewById(rootView, id);
      if (monthTypeButton == null) {
        break missingId;
      }

      id = R.id.next_date_button;
      CardView nextDateButton = ViewBindings.findChildViewById(rootView, id);
      if (nextDateButton == null) {
        break missingId;
      }

      id = R.id.next_date_image_view;
      ImageView nextDateImageView = ViewBindings.findChildViewById(rootView, id);
      if (nextDateImageView == null) {
        break missingId;
      }

      id = R.id.prev_date_button;
      CardView prevDateButton = ViewBindings.findChildViewById(rootView, id);
      if (prevDateButton == null) {
        break missingId;
      }

      id = R.id.prev_date_image_view;
      ImageView prevDateImageView = ViewBindings.findChildViewById(rootView, id);
      if (prevDateImageView == null) {
        break missingId;
      }

      // The same title_text_view id is used by other layouts too, but the search is limited to
      // views under this rootView.
      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.title_view;
      LinearLayout titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.week_type_button;
      Button weekTypeButton = ViewBindings.findChildViewById(rootView, id);
      if (weekTypeButton == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new ItemGraphBinding((LinearLayout) rootView, arrowImage, dateTextView, graphView,
          lineChart, monthTypeButton, nextDateButton, nextDateImageView, prevDateButton,
          prevDateImageView, titleTextView, titleView, weekTypeButton);
    }
    // Turns the id that failed into its package:type/name resource string so the error identifies
    // the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
