/*
 * Wraps the activity_player layout, holding its ConstraintLayout root together with three children
 * found by id: a PlayerSurface, a WebView and a YouTubePlayerView. Both inflate overloads inflate
 * the layout and call bind. bind looks the children up in a fixed order. It either builds the
 * object or throws an error naming the first id it could not find.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;
import com.valterel.kahunas.uiUtils.player.PlayerSurface;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public final class ActivityPlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PlayerSurface playerView;

  @NonNull
  public final WebView webView;

  @NonNull
  public final YouTubePlayerView youtubePlayerView;

  private ActivityPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull PlayerSurface playerView, @NonNull WebView webView,
      @NonNull YouTubePlayerView youtubePlayerView) {
    this.rootView = rootView;
    this.playerView = playerView;
    this.webView = webView;
    this.youtubePlayerView = youtubePlayerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params for the root without attaching it, and attaching is left
    // to the step below.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // Any break out of this labeled block skips the constructor call and falls through to the
    // error code, with id still holding the lookup that failed.
    missingId: {
      id = R.id.player_view;
      // The result is assigned as the declared type, so a view with this id but a different class
      // fails with ClassCastException rather than the missing-view error.
      PlayerSurface playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.youtube_player_view;
      YouTubePlayerView youtubePlayerView = ViewBindings.findChildViewById(rootView, id);
      if (youtubePlayerView == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed, and the root itself must be a
      // ConstraintLayout for the cast to work.
      return new ActivityPlayerBinding((ConstraintLayout) rootView, playerView, webView,
          youtubePlayerView);
    }
    // getResourceName gives the full "package:type/entry" name, so a missing web_view produces
    // "Missing required view with ID: <package>:id/web_view".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
