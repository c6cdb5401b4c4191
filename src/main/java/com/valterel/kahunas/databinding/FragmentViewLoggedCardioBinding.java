/*
 * Holds typed references to the views of the logged-cardio layout, obtained either by inflating
 * that layout or by binding a root that is already inflated. Both inflate overloads end in bind.
 * bind looks up each required child id in a fixed order, stops at the first id that has no
 * matching view, and throws with that id's resource name. When every lookup succeeds, the private
 * constructor stores the views in final fields, so a binding instance never holds a missing view.
 * The views cover HIIT and LISS groups, calories, time, type, notes and a progress bar.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

/**
 * Instances exist only through bind, called directly or via inflate, because the constructor is
 * private; each field is set once and never reassigned.
 */
public final class FragmentViewLoggedCardioBinding implements ViewBinding {
  /**
   * The layout's top-level view, returned by getRoot; it is the same object as the list field.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView caloriesText;

  @NonNull
  public final LinearLayout caloriesView;

  @NonNull
  public final TextView hiitActiveHeartRateText;

  /**
   * Each HIIT time (active, rest and total) is split over four text views: minutes value, minutes
   * unit, seconds value and seconds unit, and bind looks up each one separately.
   */
  @NonNull
  public final TextView hiitActiveTimeMinText;

  @NonNull
  public final TextView hiitActiveTimeMinUnitText;

  @NonNull
  public final TextView hiitActiveTimeSecText;

  @NonNull
  public final TextView hiitActiveTimeSecUnitText;

  @NonNull
  public final TextView hiitRestHeartRateText;

  @NonNull
  public final TextView hiitRestTimeMinText;

  @NonNull
  public final TextView hiitRestTimeMinUnitText;

  @NonNull
  public final TextView hiitRestTimeSecText;

  @NonNull
  public final TextView hiitRestTimeSecUnitText;

  @NonNull
  public final TextView hiitRoundsText;

  @NonNull
  public final TextView hiitTotalTimeMinText;

  @NonNull
  public final TextView hiitTotalTimeMinUnitText;

  @NonNull
  public final TextView hiitTotalTimeSecText;

  @NonNull
  public final TextView hiitTotalTimeSecUnitText;

  @NonNull
  public final LinearLayout hiitView;

  @NonNull
  public final TextView lissHeartRateText;

  @NonNull
  public final LinearLayout lissHeartRateView;

  @NonNull
  public final TextView lissTimeText;

  @NonNull
  public final LinearLayout lissView;

  /**
   * Not found by a child lookup: bind assigns the root itself here, so list and getRoot() refer to
   * the same LinearLayout.
   */
  @NonNull
  public final LinearLayout list;

  @NonNull
  public final TextView notesTextView;

  @NonNull
  public final LinearLayout notesView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView timeTextView;

  @NonNull
  public final LinearLayout timeView;

  @NonNull
  public final TextView typeTextView;

  /**
   * Receives views that bind has already checked for null and stores them unchanged; the argument
   * order must match bind's final call, since many parameters share the TextView type and a swap
   * would still compile.
   */
  private FragmentViewLoggedCardioBinding(@NonNull LinearLayout rootView,
      @NonNull TextView caloriesText, @NonNull LinearLayout caloriesView,
      @NonNull TextView hiitActiveHeartRateText, @NonNull TextView hiitActiveTimeMinText,
      @NonNull TextView hiitActiveTimeMinUnitText, @NonNull TextView hiitActiveTimeSecText,
      @NonNull TextView hiitActiveTimeSecUnitText, @NonNull TextView hiitRestHeartRateText,
      @NonNull TextView hiitRestTimeMinText, @NonNull TextView hiitRestTimeMinUnitText,
      @NonNull TextView hiitRestTimeSecText, @NonNull TextView hiitRestTimeSecUnitText,
      @NonNull TextView hiitRoundsText, @NonNull TextView hiitTotalTimeMinText,
      @NonNull TextView hiitTotalTimeMinUnitText, @NonNull TextView hiitTotalTimeSecText,
      @NonNull TextView hiitTotalTimeSecUnitText, @NonNull LinearLayout hiitView,
      @NonNull TextView lissHeartRateText, @NonNull LinearLayout lissHeartRateView,
      @NonNull TextView lissTimeText, @NonNull LinearLayout lissView, @NonNull LinearLayout list,
      @NonNull TextView notesTextView, @NonNull LinearLayout notesView,
      @NonNull ProgressBar progressBar, @NonNull TextView timeTextView,
      @NonNull LinearLayout timeView, @NonNull TextView typeTextView) {
    this.rootView = rootView;
    this.caloriesText = caloriesText;
    this.caloriesView = caloriesView;
    this.hiitActiveHeartRateText = hiitActiveHeartRateText;
    this.hiitActiveTimeMinText = hiitActiveTimeMinText;
    this.hiitActiveTimeMinUnitText = hiitActiveTimeMinUnitText;
    this.hiitActiveTimeSecText = hiitActiveTimeSecText;
    this.hiitActiveTimeSecUnitText = hiitActiveTimeSecUnitText;
    this.hiitRestHeartRateText = hiitRestHeartRateText;
    this.hiitRestTimeMinText = hiitRestTimeMinText;
    this.hiitRestTimeMinUnitText = hiitRestTimeMinUnitText;
    this.hiitRestTimeSecText = hiitRestTimeSecText;
    this.hiitRestTimeSecUnitText = hiitRestTimeSecUnitText;
    this.hiitRoundsText = hiitRoundsText;
    this.hiitTotalTimeMinText = hiitTotalTimeMinText;
    this.hiitTotalTimeMinUnitText = hiitTotalTimeMinUnitText;
    this.hiitTotalTimeSecText = hiitTotalTimeSecText;
    this.hiitTotalTimeSecUnitText = hiitTotalTimeSecUnitText;
    this.hiitView = hiitView;
    this.lissHeartRateText = lissHeartRateText;
    this.lissHeartRateView = lissHeartRateView;
    this.lissTimeText = lissTimeText;
    this.lissView = lissView;
    this.list = list;
    this.notesTextView = notesTextView;
    this.notesView = notesView;
    this.progressBar = progressBar;
    this.timeTextView = timeTextView;
    this.timeView = timeView;
    this.typeTextView = typeTextView;
  }

  /**
   * Returns the stored root typed as LinearLayout, which satisfies ViewBinding's getRoot contract
   * with a narrower return type.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent layout params and is not attached
   * anywhere; the caller must add it to a hierarchy itself.
   */
  @NonNull
  public static FragmentViewLoggedCardioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, because it is
   * dereferenced for addView.
   */
  @NonNull
  public static FragmentViewLoggedCardioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means the inflater uses parent only to build layout params, and returns the
    // layout's own root instead of the parent, which bind needs so that it can cast that root to
    // LinearLayout.
    View root = inflater.inflate(R.layout.fragment_view_logged_cardio, parent, false);
    // With attachToParent true, the root is appended as the parent's last child; for example, a
    // parent with 2 children ends up with 3, with the new view at index 2.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Takes a root that must be a LinearLayout, otherwise the cast at construction throws
   * ClassCastException; the root's descendants are searched by id in a fixed order.
   */
  @NonNull
  public static FragmentViewLoggedCardioBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so that after a break the code following the block knows
    // which view was missing.
    int id;
    // A labeled block used as a jump target: every failed lookup breaks out of it and skips the
    // return, landing on the throw below; only a full run of successful lookups reaches the
    // return.
    missingId: {
      // ViewBindings.findChildViewById searches the root's children and their descendants, not the
      // root itself, and returns null when no view has the id.
      id = R.id.calories_text;
      TextView caloriesText = ViewBindings.findChildViewById(rootView, id);
      if (caloriesText == null) {
        break missingId;
      }

      id = R.id.calories_view;
      LinearLayout caloriesView = ViewBindings.findChildViewById(rootView, id);
      if (caloriesView == null) {
        break missingId;
      }

      id = R.id.hiit_active_heart_rate_text;
      TextView hiitActiveHeartRateText = ViewBindings.findChildViewById(rootView, id);
      if (hiitActiveHeartRateText == null) {
        break missingId;
      }

      id = R.id.hiit_active_time_min_text;
      TextView hiitActiveTimeMinText = ViewBindings.findChildViewById(rootView, id);
      if (hiitActiveTimeMinText == null) {
        break missingId;
      }

      id = R.id.hiit_active_time_min_unit_text;
      TextView hiitActiveTimeMinUnitText = ViewBindings.findChildViewById(rootView, id);
      if (hiitActiveTimeMinUnitText == null) {
        break missingId;
      }

      id = R.id.hiit_active_time_sec_text;
      TextView hiitActiveTimeSecText = ViewBindings.findChildViewById(rootView, id);
      if (hiitActiveTimeSecText == null) {
        break missingId;
      }

      id = R.id.hiit_active_time_sec_unit_text;
      TextView hiitActiveTimeSecUnitText = ViewBindings.findChildViewById(rootView, id);
      if (hiitActiveTimeSecUnitText == null) {
        break missingId;
      }

      id = R.id.hiit_rest_heart_rate_text;
      TextView hiitRestHeartRateText = ViewBindings.findChildViewById(rootView, id);
      if (hiitRestHeartRateText == null) {
        break missingId;
      }

      id = R.id.hiit_rest_time_min_text;
      TextView hiitRestTimeMinText = ViewBindings.findChildViewById(rootView, id);
      if (hiitRestTimeMinText == null) {
        break missingId;
      }

      id = R.id.hiit_rest_time_min_unit_text;
      TextView hiitRestTimeMinUnitText = ViewBindings.findChildViewById(rootView, id);
      if (hiitRestTimeMinUnitText == null) {
        break missingId;
      }

      id = R.id.hiit_rest_time_sec_text;
      TextView hiitRestTimeSecText = ViewBindings.findChildViewById(rootView, id);
      if (hiitRestTimeSecText == null) {
        break missingId;
      }

      id = R.id.hiit_rest_time_sec_unit_text;
      TextView hiitRestTimeSecUnitText = ViewBindings.findChildViewById(rootView, id);
      if (hiitRestTimeSecUnitText == null) {
        break missingId;
      }

      id = R.id.hiit_rounds_text;
      TextView hiitRoundsText = ViewBindings.findChildViewById(rootView, id);
      if (hiitRoundsText == null) {
        break missingId;
      }

      id = R.id.hiit_total_time_min_text;
      TextView hiitTotalTimeMinText = ViewBindings.findChildViewById(rootView, id);
      if (hiitTotalTimeMinText == null) {
        break missingId;
      }

      id = R.id.hiit_total_time_min_unit_text;
      TextView hiitTotalTimeMinUnitText = ViewBindings.findChildViewById(rootView, id);
      if (hiitTotalTimeMinUnitText == null) {
        break missingId;
      }

      id = R.id.hiit_total_time_sec_text;
      TextView hiitTotalTimeSecText = ViewBindings.findChildViewById(rootView, id);
      if (hiitTotalTimeSecText == null) {
        break missingId;
      }

      id = R.id.hiit_total_time_sec_unit_text;
      TextView hiitTotalTimeSecUnitText = ViewBindings.findChildViewById(rootView, id);
      if (hiitTotalTimeSecUnitText == null) {
        break missingId;
      }

      id = R.id.hiit_view;
      LinearLayout hiitView = ViewBindings.findChildViewById(rootView, id);
      if (hiitView == null) {
        break missingId;
      }

      id = R.id.liss_heart_rate_text;
      TextView lissHeartRateText = ViewBindings.findChildViewById(rootView, id);
      if (lissHeartRateText == null) {
        break missingId;
      }

      id = R.id.liss_heart_rate_view;
      LinearLayout lissHeartRateView = ViewBindings.findChildViewById(rootView, id);
      if (lissHeartRateView == null) {
        break missingId;
      }

      id = R.id.liss_time_text;
      TextView lissTimeText = ViewBindings.findChildViewById(rootView, id);
      if (lissTimeText == null) {
        break missingId;
      }

      id = R.id.liss_view;
      LinearLayout lissView = ViewBindings.findChildViewById(rootView, id);
      if (lissView == null) {
        break missingId;
      }

      // A child search cannot find the root's own id, so this view is bound by casting rootView
      // instead of by lookup, and it needs no null check.
      LinearLayout list = (LinearLayout) rootView;

      id = R.id.notes_text_view;
      TextView notesTextView = ViewBindings.findChildViewById(rootView, id);
      if (notesTextView == null) {
        break missingId;
      }

      id = R.id.notes_view;
      LinearLayout notesView = ViewBindings.findChildViewById(rootView, id);
      if (notesView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.time_text_view;
      TextView timeTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeTextView == null) {
        break missingId;
      }

      id = R.id.time_view;
      LinearLayout timeView = ViewBindings.findChildViewById(rootView, id);
      if (timeView == null) {
        break missingId;
      }

      id = R.id.type_text_view;
      TextView typeTextView = ViewBindings.findChildViewById(rootView, id);
      if (typeTextView == null) {
        break missingId;
      }

      // Reached only when no lookup returned null; the same rootView is cast again here for the
      // private root field.
      return new FragmentViewLoggedCardioBinding((LinearLayout) rootView, caloriesText,
          caloriesView, hiitActiveHeartRateText, hiitActiveTimeMinText, hiitActiveTimeMinUnitText,
          hiitActiveTimeSecText, hiitActiveTimeSecUnitText, hiitRestHeartRateText,
          hiitRestTimeMinText, hiitRestTimeMinUnitText, hiitRestTimeSecText,
          hiitRestTimeSecUnitText, hiitRoundsText, hiitTotalTimeMinText, hiitTotalTimeMinUnitText,
          hiitTotalTimeSecText, hiitTotalTimeSecUnitText, hiitView, lissHeartRateText,
          lissHeartRateView, lissTimeText, lissView, list, notesTextView, notesView, progressBar,
          timeTextView, timeView, typeTextView);
    }
    // Turns the id left in id into its full resource name, in the form package:id/entry; for
    // example, a missing calories_text view gives a name ending in id/calories_text.
    String missingId = rootView.getResources().getResourceName(id);
    // Because lookups stop at the first miss, only the earliest missing id in lookup order is
    // reported, even if several views are absent; for example, if both hiit_view and notes_view
    // are missing, the message names hiit_view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
