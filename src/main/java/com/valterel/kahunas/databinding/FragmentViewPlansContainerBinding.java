/*
 * Holds typed references to the views of the plans container layout: a TabLayout and ViewPager2, a
 * scrollable content text, document and video attachment rows, a documents RecyclerView and
 * several buttons. Either inflate overload inflates the layout without attaching it, optionally
 * adds it to a parent, then passes the root to bind. bind looks up each required child id in order
 * and throws with the first id it cannot find, so a constructed binding holds a non-null view in
 * every field.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.valterel.kahunas.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Only bind creates instances, since the constructor is private; no field is reassigned after
 * construction, so the references stay tied to the one hierarchy that was bound.
 */
public final class FragmentViewPlansContainerBinding implements ViewBinding {
  /**
   * Top-level LinearLayout of the layout; bind requires the root to be this type and casts it when
   * constructing.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contentTextView;

  @NonNull
  public final ScrollView contentTextViewContainer;

  @NonNull
  public final LinearLayout docAttachedView;

  @NonNull
  public final ImageView docIcon;

  @NonNull
  public final TextView docTitle;

  @NonNull
  public final RecyclerView docsRecyclerView;

  @NonNull
  public final Button logWorkoutButton;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final ImageButton shoppingListButton;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final LinearLayout videoAttachedView;

  @NonNull
  public final ImageView videoIcon;

  @NonNull
  public final TextView videoTitle;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final ImageButton workoutLogbookButton;

  /**
   * Stores the checked views; several parameters share types such as TextView, ImageView and
   * ImageButton, so the positional order here and in bind's final call must stay aligned.
   */
  private FragmentViewPlansContainerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contentTextView, @NonNull ScrollView contentTextViewContainer,
      @NonNull LinearLayout docAttachedView, @NonNull ImageView docIcon,
      @NonNull TextView docTitle, @NonNull RecyclerView docsRecyclerView,
      @NonNull Button logWorkoutButton, @NonNull ImageButton menuButton,
      @NonNull ImageButton shoppingListButton, @NonNull TabLayout tabLayout,
      @NonNull LinearLayout videoAttachedView, @NonNull ImageView videoIcon,
      @NonNull TextView videoTitle, @NonNull ViewPager2 viewPager,
      @NonNull ImageButton workoutLogbookButton) {
    this.rootView = rootView;
    this.contentTextView = contentTextView;
    this.contentTextViewContainer = contentTextViewContainer;
    this.docAttachedView = docAttachedView;
    this.docIcon = docIcon;
    this.docTitle = docTitle;
    this.docsRecyclerView = docsRecyclerView;
    this.logWorkoutButton = logWorkoutButton;
    this.menuButton = menuButton;
    this.shoppingListButton = shoppingListButton;
    this.tabLayout = tabLayout;
    this.videoAttachedView = videoAttachedView;
    this.videoIcon = videoIcon;
    this.videoTitle = videoTitle;
    this.viewPager = viewPager;
    this.workoutLogbookButton = workoutLogbookButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewPlansContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only while attachToParent is false; when it is true, parent is dereferenced
   * to add the root.
   */
  @NonNull
  public static FragmentViewPlansContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout's own root rather than the parent,
    // which bind depends on for its cast; parent, if given, only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_view_plans_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches only the descendants of rootView, not rootView itself, and requires rootView to be a
   * LinearLayout.
   */
  @NonNull
  public static FragmentViewPlansContainerBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this labeled block, skipping the return and reaching the
    // throw, with id still holding the id that failed.
    missingId: {
      id = R.id.content_text_view;
      TextView contentTextView = ViewBindings.findChildViewById(rootView, id);
      if (contentTextView == null) {
        break missingId;
      }

      id = R.id.content_text_view_container;
      ScrollView contentTextViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentTextViewContainer == null) {
        break missingId;
      }

      id = R.id.doc_attached_view;
      LinearLayout docAttachedView = ViewBindings.findChildViewById(rootView, id);
      if (docAttachedView == null) {
        break missingId;
      }

      id = R.id.doc_icon;
      ImageView docIcon = ViewBindings.findChildViewById(rootView, id);
      if (docIcon == null) {
        break missingId;
      }

      id = R.id.doc_title;
      TextView docTitle = ViewBindings.findChildViewById(rootView, id);
      if (docTitle == null) {
        break missingId;
      }

      id = R.id.docs_recycler_view;
      RecyclerView docsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (docsRecyclerView == null) {
        break missingId;
      }

      id = R.id.log_workout_button;
      Button logWorkoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logWorkoutButton == null) {
        break missingId;
      }

      id = R.id.menu_button;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.shopping_list_button;
      ImageButton shoppingListButton = ViewBindings.findChildViewById(rootView, id);
      if (shoppingListButton == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.video_attached_view;
      LinearLayout videoAttachedView = ViewBindings.findChildViewById(rootView, id);
      if (videoAttachedView == null) {
        break missingId;
      }

      id = R.id.video_icon;
      ImageView videoIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoIcon == null) {
        break missingId;
      }

      id = R.id.video_title;
      TextView videoTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoTitle == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.workout_logbook_button;
      ImageButton workoutLogbookButton = ViewBindings.findChildViewById(rootView, id);
      if (workoutLogbookButton == null) {
        break missingId;
      }

      // Reached only when no lookup returned null; the root is cast here, so a root that is not a
      // LinearLayout fails with ClassCastException only after all lookups have passed.
      return new FragmentViewPlansContainerBinding((LinearLayout) rootView, contentTextView,
          contentTextViewContainer, docAttachedView, docIcon, docTitle, docsRecyclerView,
          logWorkoutButton, menuButton, shoppingListButton, tabLayout, videoAttachedView, videoIcon,
          videoTitle, viewPager, workoutLogbookButton);
    }
    // Reports only the first missing id in lookup order; for example, if doc_icon and video_icon
    // are both absent, the message ends with id/doc_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
