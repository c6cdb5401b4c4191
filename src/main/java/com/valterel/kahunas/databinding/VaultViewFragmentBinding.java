/*
 * Binds the vault screen layout: a LinearLayout root with add-file, add-folder and clear-search
 * buttons, a search field, a JcPlayerView, a RecyclerView, a NestedScrollView and a
 * SwipeRefreshLayout. inflate sends the inflated root to bind, which looks up all eight views by
 * id, requires each of them and builds an immutable binding whose fields callers read directly. A
 * layout lacking any of them makes bind throw, so no partly filled binding can exist.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;
import com.example.jean.jcplayer.view.JcPlayerView;

public final class VaultViewFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton addFileButton;

  @NonNull
  public final ImageButton addFolderButton;

  @NonNull
  public final ImageButton clearSearchButton;

  /**
   * A player view from an imported library. It is required like the platform views, so the layout
   * must contain a view with this id.
   */
  @NonNull
  public final JcPlayerView jcplayer;

  /**
   * Shares the id name recycler_view with the logged-workout binding's list, but each lookup is
   * confined to its own root, so the two do not clash.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final EditText searchEditText;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private VaultViewFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton addFileButton, @NonNull ImageButton addFolderButton,
      @NonNull ImageButton clearSearchButton, @NonNull JcPlayerView jcplayer,
      @NonNull RecyclerView recyclerView, @NonNull NestedScrollView scrollView,
      @NonNull EditText searchEditText, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.addFileButton = addFileButton;
    this.addFolderButton = addFolderButton;
    this.clearSearchButton = clearSearchButton;
    this.jcplayer = jcplayer;
    this.recyclerView = recyclerView;
    this.scrollView = scrollView;
    this.searchEditText = searchEditText;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VaultViewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VaultViewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root itself. parent only supplies layout
    // params until addView attaches the root, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.vault_view_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VaultViewFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.add_file_button;
      ImageButton addFileButton = ViewBindings.findChildViewById(rootView, id);
      if (addFileButton == null) {
        break missingId;
      }

      id = R.id.add_folder_button;
      ImageButton addFolderButton = ViewBindings.findChildViewById(rootView, id);
      if (addFolderButton == null) {
        break missingId;
      }

      id = R.id.clear_search_button;
      ImageButton clearSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (clearSearchButton == null) {
        break missingId;
      }

      id = R.id.jcplayer;
      JcPlayerView jcplayer = ViewBindings.findChildViewById(rootView, id);
      if (jcplayer == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.search_edit_text;
      EditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      return new VaultViewFragmentBinding((LinearLayout) rootView, addFileButton, addFolderButton,
          clearSearchButton, jcplayer, recyclerView, scrollView, searchEditText, swipeRefreshLayout);
    }
    // Reached only through a break; it resolves the recorded id to its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
