/*
 * Binds the profile screen layout, whose LinearLayout root holds a tab layout, a ViewPager2, and
 * logout and support buttons. Callers either inflate the layout through inflate or pass an
 * existing root to bind; both paths end in bind. bind finds the four views by id in order and
 * throws, naming the first absent id, before any instance exists. A successful result therefore
 * holds non-null references for all four views.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.valterel.kahunas.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton logoutButton;

  @NonNull
  public final TabLayout profileTabLayout;

  @NonNull
  public final ImageButton supportButton;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentProfileBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton logoutButton, @NonNull TabLayout profileTabLayout,
      @NonNull ImageButton supportButton, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.logoutButton = logoutButton;
    this.profileTabLayout = profileTabLayout;
    this.supportButton = supportButton;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root, not the parent; when
    // attachToParent is true the root is added to parent afterwards, which requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.logout_button;
      ImageButton logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.profile_tab_layout;
      TabLayout profileTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileTabLayout == null) {
        break missingId;
      }

      id = R.id.support_button;
      ImageButton supportButton = ViewBindings.findChildViewById(rootView, id);
      if (supportButton == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new FragmentProfileBinding((LinearLayout) rootView, logoutButton, profileTabLayout,
          supportButton, viewPager);
    }
    // getResourceName turns the numeric id into its full resource name, such as one ending in
    // id/view_pager when the pager is absent, so the exception message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
