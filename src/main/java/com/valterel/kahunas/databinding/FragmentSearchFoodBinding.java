/*
 * Binds the food-search screen layout to fifteen typed child views under a LinearLayout root.
 * These are a search field with clear and back buttons, a barcode-scanner image, a tab layout, a
 * results recycler view with a progress bar and a nothing-found text, several text views, a nested
 * LinearLayout and an add button. Both inflate overloads inflate the layout and delegate to bind,
 * which resolves each view by id in field order and constructs the binding only after all fifteen
 * are found. A missing view stops binding with a NullPointerException naming its id, so the layout
 * and this class must agree on ids and view types.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentSearchFoodBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button addSelectedItemsBtn;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView carbsTextView;

  @NonNull
  public final ImageButton clearSearchButton;

  /**
   * Declared as a TextView rather than a Button, so callers get only TextView behaviour from it,
   * such as text and click listeners.
   */
  @NonNull
  public final TextView createFoodButton;

  @NonNull
  public final TextView fatTextView;

  @NonNull
  public final RecyclerView foodsRecyclerView;

  @NonNull
  public final ImageView imgbarcodescanner;

  @NonNull
  public final TextView nothingFoundView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final EditText searchInputText;

  @NonNull
  public final TextView servingTextView;

  @NonNull
  public final TabLayout tablayoutfood;

  @NonNull
  public final TextView titleTextView;

  /**
   * A LinearLayout inside the layout, distinct from rootView, which is what getRoot returns.
   */
  @NonNull
  public final LinearLayout titlesView;

  /**
   * Private constructor; its fifteen parameters follow the field order and bind passes them
   * positionally, so adding a view means changing the parameter list and the call together.
   */
  private FragmentSearchFoodBinding(@NonNull LinearLayout rootView,
      @NonNull Button addSelectedItemsBtn, @NonNull ImageButton backButton,
      @NonNull TextView carbsTextView, @NonNull ImageButton clearSearchButton,
      @NonNull TextView createFoodButton, @NonNull TextView fatTextView,
      @NonNull RecyclerView foodsRecyclerView, @NonNull ImageView imgbarcodescanner,
      @NonNull TextView nothingFoundView, @NonNull ProgressBar progressBar,
      @NonNull EditText searchInputText, @NonNull TextView servingTextView,
      @NonNull TabLayout tablayoutfood, @NonNull TextView titleTextView,
      @NonNull LinearLayout titlesView) {
    this.rootView = rootView;
    this.addSelectedItemsBtn = addSelectedItemsBtn;
    this.backButton = backButton;
    this.carbsTextView = carbsTextView;
    this.clearSearchButton = clearSearchButton;
    this.createFoodButton = createFoodButton;
    this.fatTextView = fatTextView;
    this.foodsRecyclerView = foodsRecyclerView;
    this.imgbarcodescanner = imgbarcodescanner;
    this.nothingFoundView = nothingFoundView;
    this.progressBar = progressBar;
    this.searchInputText = searchInputText;
    this.servingTextView = servingTextView;
    this.tablayoutfood = tablayoutfood;
    this.titleTextView = titleTextView;
    this.titlesView = titlesView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchFoodBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflater drops the root's XML layout params and the view stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchFoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the layout's own root is returned, which is the view bind needs;
    // attaching happens below only when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_search_food, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchFoodBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives every failure a single exit, and each lookup sets id first, so a
    // break leaves id holding the failing view's id. If both the back button and the tab layout
    // are absent, for example, the back button is reported because it is checked earlier.
    missingId: {
      id = R.id.add_selected_items_btn;
      Button addSelectedItemsBtn = ViewBindings.findChildViewById(rootView, id);
      if (addSelectedItemsBtn == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.carbs_text_view;
      TextView carbsTextView = ViewBindings.findChildViewById(rootView, id);
      if (carbsTextView == null) {
        break missingId;
      }

      id = R.id.clear_search_button;
      ImageButton clearSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (clearSearchButton == null) {
        break missingId;
      }

      id = R.id.create_food_button;
      TextView createFoodButton = ViewBindings.findChildViewById(rootView, id);
      if (createFoodButton == null) {
        break missingId;
      }

      id = R.id.fat_text_view;
      TextView fatTextView = ViewBindings.findChildViewById(rootView, id);
      if (fatTextView == null) {
        break missingId;
      }

      id = R.id.foods_recycler_view;
      RecyclerView foodsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (foodsRecyclerView == null) {
        break missingId;
      }

      id = R.id.imgbarcodescanner;
      ImageView imgbarcodescanner = ViewBindings.findChildViewById(rootView, id);
      if (imgbarcodescanner == null) {
        break missingId;
      }

      id = R.id.nothing_found_view;
      TextView nothingFoundView = ViewBindings.findChildViewById(rootView, id);
      if (nothingFoundView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.search_input_text;
      EditText searchInputText = ViewBindings.findChildViewById(rootView, id);
      if (searchInputText == null) {
        break missingId;
      }

      id = R.id.serving_text_view;
      TextView servingTextView = ViewBindings.findChildViewById(rootView, id);
      if (servingTextView == null) {
        break missingId;
      }

      id = R.id.tablayoutfood;
      TabLayout tablayoutfood = ViewBindings.findChildViewById(rootView, id);
      if (tablayoutfood == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.titles_view;
      LinearLayout titlesView = ViewBindings.findChildViewById(rootView, id);
      if (titlesView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so this binding fits only a layout whose top-level view
      // is a LinearLayout; any other type fails with ClassCastException here.
      return new FragmentSearchFoodBinding((LinearLayout) rootView, addSelectedItemsBtn, backButton,
          carbsTextView, clearSearchButton, createFoodButton, fatTextView, foodsRecyclerView,
          imgbarcodescanner, nothingFoundView, progressBar, searchInputText, servingTextView,
          tablayoutfood, titleTextView, titlesView);
    }
    // The resource name lookup runs only on failure and turns the numeric id into a readable name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
