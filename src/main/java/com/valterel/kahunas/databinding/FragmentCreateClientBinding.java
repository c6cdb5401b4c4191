/*
 * Holds typed references to the views of the client-creation layout, so callers avoid repeated id
 * lookups. Both inflate overloads build the view tree and pass its root to bind. bind finds each
 * required child by id in a fixed order and builds the instance only when all of them are present;
 * otherwise it throws, naming the first missing id.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class FragmentCreateClientBinding implements ViewBinding {
    /**
     * Root of the inflated tree, which getRoot returns as its concrete LinearLayout type instead
     * of a plain View.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final Button submitButton;

    private FragmentCreateClientBinding(@NonNull LinearLayout rootView,
                                        @NonNull RecyclerView recyclerView, @NonNull NestedScrollView scrollView,
                                        @NonNull Button submitButton) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.scrollView = scrollView;
        this.submitButton = submitButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCreateClientBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCreateClientBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but without attaching lets the parent supply layout parameters
        // while still returning the layout's own root, which bind needs; the view is then attached
        // by hand. When attachToParent is true, parent must not be null, or addView fails.
        View root = inflater.inflate(R.layout.fragment_create_client, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCreateClientBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup leaves this labelled block with id still holding the id that was not
        // found. For example, if scroll_view is absent, the block exits after the second lookup
        // and the error names scroll_view.
        missingId: {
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

            id = R.id.submit_button;
            Button submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            return new FragmentCreateClientBinding((LinearLayout) rootView, recyclerView, scrollView,
                    submitButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
