/*
 * Wraps the item_diet_plan_meal layout so callers reach its sixteen child views through typed
 * final fields instead of repeated id lookups. Both inflate overloads build the view tree and pass
 * its root to bind. Callers holding a tree already inflated from this layout can call bind
 * directly. bind confirms every required child exists before the private constructor runs, so a
 * finished instance never holds a null field, and getRoot hands back the outer LinearLayout that
 * contains them all.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

/**
 * Holds the views of one item_diet_plan_meal tree. The constructor is private, so bind is the only
 * way to get an instance, and the final fields never change after binding.
 */
public final class ItemDietPlanMealBinding implements ViewBinding {
  /**
   * Outer view of the layout. bind casts the given root to LinearLayout, so a root of any other
   * type fails with ClassCastException before this field is set.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addFoodTextView;

  @NonNull
  public final LinearLayout addfoodcontainer;

  @NonNull
  public final TextView caloriesView;

  @NonNull
  public final TextView carbsView;

  @NonNull
  public final TextView completeTextView;

  @NonNull
  public final ImageView completedIcon;

  @NonNull
  public final ImageView copyImageView;

  /**
   * A RecyclerView nested inside this item. The binding only locates it, so any adapter or layout
   * manager must be set by the caller.
   */
  @NonNull
  public final RecyclerView dietFoodsRecyclerView;

  @NonNull
  public final TextView fatView;

  @NonNull
  public final ImageView imgDelete;

  @NonNull
  public final ImageView imgEdit;

  @NonNull
  public final LinearLayout mealnutrientscontainer;

  @NonNull
  public final ImageView notesImageView;

  @NonNull
  public final TextView proteinView;

  @NonNull
  public final ImageView refreshImageView;

  @NonNull
  public final TextView tvMealName;

  /**
   * Only stores references. All null checks happen in bind, which is its sole caller.
   */
  private ItemDietPlanMealBinding(@NonNull LinearLayout rootView,
      @NonNull TextView addFoodTextView, @NonNull LinearLayout addfoodcontainer,
      @NonNull TextView caloriesView, @NonNull TextView carbsView,
      @NonNull TextView completeTextView, @NonNull ImageView completedIcon,
      @NonNull ImageView copyImageView, @NonNull RecyclerView dietFoodsRecyclerView,
      @NonNull TextView fatView, @NonNull ImageView imgDelete, @NonNull ImageView imgEdit,
      @NonNull LinearLayout mealnutrientscontainer, @NonNull ImageView notesImageView,
      @NonNull TextView proteinView, @NonNull ImageView refreshImageView,
      @NonNull TextView tvMealName) {
    this.rootView = rootView;
    this.addFoodTextView = addFoodTextView;
    this.addfoodcontainer = addfoodcontainer;
    this.caloriesView = caloriesView;
    this.carbsView = carbsView;
    this.completeTextView = completeTextView;
    this.completedIcon = completedIcon;
    this.copyImageView = copyImageView;
    this.dietFoodsRecyclerView = dietFoodsRecyclerView;
    this.fatView = fatView;
    this.imgDelete = imgDelete;
    this.imgEdit = imgEdit;
    this.mealnutrientscontainer = mealnutrientscontainer;
    this.notesImageView = notesImageView;
    this.proteinView = proteinView;
    this.refreshImageView = refreshImageView;
    this.tvMealName = tvMealName;
  }

  /**
   * Returns the same LinearLayout that was passed to bind, typed narrower than the interface's
   * View so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has nothing to build layout params against, so the root's layout_
   * attributes from the XML are not applied, and the view stays detached.
   */
  @NonNull
  public static ItemDietPlanMealBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent lets the inflater build layout params suited to that parent type, while
   * attaching is done separately by addView. That way bind always receives the layout's own root.
   * attachToParent true needs a non-null parent, or addView throws NullPointerException.
   */
  @NonNull
  public static ItemDietPlanMealBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value as the inflated root. With true the inflater would return
    // parent instead, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.item_diet_plan_meal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Child lookups search only the views beneath rootView. For example, if both carbs_view and
   * fat_view are absent, carbs_view comes earlier in the sequence, so the exception names it and
   * fat_view is never looked up.
   */
  @NonNull
  public static ItemDietPlanMealBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out
    // so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.add_food_text_view;
      TextView addFoodTextView = ViewBindings.findChildViewById(rootView, id);
      if (addFoodTextView == null) {
        break missingId;
      }

      id = R.id.addfoodcontainer;
      LinearLayout addfoodcontainer = ViewBindings.findChildViewById(rootView, id);
      if (addfoodcontainer == null) {
        break missingId;
      }

      id = R.id.calories_view;
      TextView caloriesView = ViewBindings.findChildViewById(rootView, id);
      if (caloriesView == null) {
        break missingId;
      }

      id = R.id.carbs_view;
      TextView carbsView = ViewBindings.findChildViewById(rootView, id);
      if (carbsView == null) {
        break missingId;
      }

      id = R.id.complete_text_view;
      TextView completeTextView = ViewBindings.findChildViewById(rootView, id);
      if (completeTextView == null) {
        break missingId;
      }

      id = R.id.completed_icon;
      ImageView completedIcon = ViewBindings.findChildViewById(rootView, id);
      if (completedIcon == null) {
        break missingId;
      }

      id = R.id.copy_image_view;
      ImageView copyImageView = ViewBindings.findChildViewById(rootView, id);
      if (copyImageView == null) {
        break missingId;
      }

      id = R.id.diet_foods_recycler_view;
      RecyclerView dietFoodsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (dietFoodsRecyclerView == null) {
        break missingId;
      }

      id = R.id.fat_view;
      TextView fatView = ViewBindings.findChildViewById(rootView, id);
      if (fatView == null) {
        break missingId;
      }

      id = R.id.img_delete;
      ImageView imgDelete = ViewBindings.findChildViewById(rootView, id);
      if (imgDelete == null) {
        break missingId;
      }

      id = R.id.img_edit;
      ImageView imgEdit = ViewBindings.findChildViewById(rootView, id);
      if (imgEdit == null) {
        break missingId;
      }

      id = R.id.mealnutrientscontainer;
      LinearLayout mealnutrientscontainer = ViewBindings.findChildViewById(rootView, id);
      if (mealnutrientscontainer == null) {
        break missingId;
      }

      id = R.id.notes_image_view;
      ImageView notesImageView = ViewBindings.findChildViewById(rootView, id);
      if (notesImageView == null) {
        break missingId;
      }

      id = R.id.protein_view;
      TextView proteinView = ViewBindings.findChildViewById(rootView, id);
      if (proteinView == null) {
        break missingId;
      }

      id = R.id.refresh_image_view;
      ImageView refreshImageView = ViewBindings.findChildViewById(rootView, id);
      if (refreshImageView == null) {
        break missingId;
      }

      id = R.id.tvMealName;
      TextView tvMealName = ViewBindings.findChildViewById(rootView, id);
      if (tvMealName == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded.
      return new ItemDietPlanMealBinding((LinearLayout) rootView, addFoodTextView, addfoodcontainer,
          caloriesView, carbsView, completeTextView, completedIcon, copyImageView,
          dietFoodsRecyclerView, fatView, imgDelete, imgEdit, mealnutrientscontainer, notesImageView,
          proteinView, refreshImageView, tvMealName);
    }
    // id still holds the id whose lookup failed, because each step assigns it just before
    // searching. getResourceName turns it into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null keeps bind's @NonNull result contract.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
