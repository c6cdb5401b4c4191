/*
 * Binds the document-plan editing layout, a scrolling screen with a title input, an item list, an
 * add-item button and a save button. inflate creates the tree and hands its root to bind. bind
 * checks the four children by id in order before constructing the binding, and throws with the
 * id's resource name if any is missing.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class FragmentEditDocumentPlanBinding implements ViewBinding {
    /**
     * Unlike the other form layouts, the top element here is a NestedScrollView, so getRoot
     * returns the scroll container and the whole screen scrolls as one.
     */
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final Button addItemButton;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final Button saveButton;

    @NonNull
    public final EditText titleInputText;

    private FragmentEditDocumentPlanBinding(@NonNull NestedScrollView rootView,
                                            @NonNull Button addItemButton, @NonNull RecyclerView recyclerView,
                                            @NonNull Button saveButton, @NonNull EditText titleInputText) {
        this.rootView = rootView;
        this.addItemButton = addItemButton;
        this.recyclerView = recyclerView;
        this.saveButton = saveButton;
        this.titleInputText = titleInputText;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentEditDocumentPlanBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentEditDocumentPlanBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout parameters here; attaching is left to addView so that
        // the inflated root, not the parent, is what bind receives. A null parent combined with
        // attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.fragment_edit_document_plan, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentEditDocumentPlanBinding bind(@NonNull View rootView) {
        int id;
        // When a lookup returns null, control leaves this block with id still set to that view's
        // id. For example, if save_button is missing, the first two lookups succeed, the third
        // breaks, and the error names save_button.
        missingId: {
            id = R.id.add_item_button;
            Button addItemButton = ViewBindings.findChildViewById(rootView, id);
            if (addItemButton == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.save_button;
            Button saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            id = R.id.title_input_text;
            EditText titleInputText = ViewBindings.findChildViewById(rootView, id);
            if (titleInputText == null) {
                break missingId;
            }

            // Succeeds only when the layout's top element is a NestedScrollView; another root type
            // fails with ClassCastException here, even though every child was found.
            return new FragmentEditDocumentPlanBinding((NestedScrollView) rootView, addItemButton,
                    recyclerView, saveButton, titleInputText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
