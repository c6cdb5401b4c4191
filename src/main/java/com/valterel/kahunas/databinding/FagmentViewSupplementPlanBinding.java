/*
 * Wraps the supplement plan layout, rooted in a NestedScrollView, in an object with one final
 * field per view. It exposes a notes TextView, its LinearLayout container and a RecyclerView. Both
 * inflate overloads end in bind. bind checks the three ids in order and throws on the first that
 * is missing. Otherwise the instance holds all three views, plus the root that getRoot returns.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class FagmentViewSupplementPlanBinding implements ViewBinding {
  /**
   * The root is private and reachable only through getRoot, which returns it typed as
   * NestedScrollView rather than a plain View.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView notesTextView;

  @NonNull
  public final LinearLayout notesView;

  @NonNull
  public final RecyclerView recyclerView;

  private FagmentViewSupplementPlanBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView notesTextView, @NonNull LinearLayout notesView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.notesTextView = notesTextView;
    this.notesView = notesView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FagmentViewSupplementPlanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FagmentViewSupplementPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only to build layout params here; attaching happens below when
    // attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.fagment_view_supplement_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FagmentViewSupplementPlanBinding bind(@NonNull View rootView) {
    int id;
    // The ids are checked as notes_text_view, then notes_view, then recycler_view. The first one
    // missing is the one reported.
    missingId: {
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

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Requires the inflated root to be a NestedScrollView; another root type throws
      // ClassCastException here.
      return new FagmentViewSupplementPlanBinding((NestedScrollView) rootView, notesTextView,
          notesView, recyclerView);
    }
    // The exception reports the resource name rather than the raw int, for example
    // "com.valterel.kahunas:id/notes_view".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
