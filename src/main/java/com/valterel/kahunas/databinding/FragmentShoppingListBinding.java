/*
 * Binds the shopping-list layout to typed fields: a LinearLayout root with two recycler views, one
 * for days and one for food data. inflate inflates the layout and calls bind, which looks up the
 * days list first and then the food list. A failed lookup throws a NullPointerException naming the
 * first id not found; otherwise bind wraps both lists and the root.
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

public final class FragmentShoppingListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView daysRecyclerView;

  @NonNull
  public final RecyclerView foodDataRecyclerView;

  private FragmentShoppingListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView daysRecyclerView, @NonNull RecyclerView foodDataRecyclerView) {
    this.rootView = rootView;
    this.daysRecyclerView = daysRecyclerView;
    this.foodDataRecyclerView = foodDataRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShoppingListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShoppingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the layout root itself is returned; attaching is left to the flag below
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_shopping_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShoppingListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order matters only for error reporting: if both lists are missing, the message names
      // the days list's id.
      id = R.id.days_recycler_view;
      RecyclerView daysRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (daysRecyclerView == null) {
        break missingId;
      }

      id = R.id.food_data_recycler_view;
      RecyclerView foodDataRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (foodDataRecyclerView == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast, and it is stored as the value getRoot
      // returns.
      return new FragmentShoppingListBinding((LinearLayout) rootView, daysRecyclerView,
          foodDataRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
