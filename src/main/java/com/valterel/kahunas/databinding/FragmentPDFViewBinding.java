/*
 * Binds the PDF-viewer screen layout, a LinearLayout root holding a PDF view, a download button
 * and a progress bar, to typed fields. Both inflate overloads inflate the layout and hand its root
 * to bind. bind resolves each child by id in a fixed order and builds the object only when all
 * three are found; otherwise it throws, naming the id that failed. Fields are final, so an
 * instance stays tied to one view tree.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;
import com.pdfview.PDFView;

public final class FragmentPDFViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PDFView activityMainPdfView;

  @NonNull
  public final ImageButton downloadButton;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentPDFViewBinding(@NonNull LinearLayout rootView,
      @NonNull PDFView activityMainPdfView, @NonNull ImageButton downloadButton,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.activityMainPdfView = activityMainPdfView;
    this.downloadButton = downloadButton;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPDFViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPDFViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent,
    // while the parent still supplies layout params; attaching is then done by hand, so a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_p_d_f_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPDFViewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump to the error path with id still holding the id
    // that failed; a missing download button, for example, leaves R.id.download_button in id.
    missingId: {
      id = R.id.activity_main_pdf_view;
      PDFView activityMainPdfView = ViewBindings.findChildViewById(rootView, id);
      if (activityMainPdfView == null) {
        break missingId;
      }

      id = R.id.download_button;
      ImageButton downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new FragmentPDFViewBinding((LinearLayout) rootView, activityMainPdfView,
          downloadButton, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
