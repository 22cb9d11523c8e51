/*
 * Wraps the activation screen layout, giving typed references to its back button, four action
 * buttons, status card, icon, container and three text views, so callers avoid repeated lookups.
 * Callers go through inflate, which inflates the layout and then hands the new view to bind, or
 * call bind directly on a view tree that already exists. bind searches for each required child in
 * a fixed order and constructs the binding only when all eleven are found; otherwise it throws an
 * exception naming the first missing ID. getRoot returns the view that was passed to bind.
 */
package com.galrelio.printbluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.galrelio.printbluetooth.R;

public final class ActivityActivationBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot; it is the same view that bind casts to
     * CoordinatorLayout.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final ImageButton btnBack;

    @NonNull
    public final MaterialButton btnContactAdmin;

    @NonNull
    public final MaterialButton btnCopyDeviceId;

    @NonNull
    public final MaterialButton btnEnterCode;

    @NonNull
    public final MaterialButton btnRestoreLicense;

    @NonNull
    public final MaterialCardView cardStatus;

    @NonNull
    public final ImageView ivStatusIcon;

    @NonNull
    public final LinearLayout layoutStatusContainer;

    @NonNull
    public final TextView tvDeviceId;

    @NonNull
    public final TextView tvStatusSubtitle;

    @NonNull
    public final TextView tvStatusTitle;

    /**
     * Private, so bind is the only place instances are created, and only after every child view
     * has been found non-null.
     */
    private ActivityActivationBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageButton btnBack,
            @NonNull MaterialButton btnContactAdmin, @NonNull MaterialButton btnCopyDeviceId,
            @NonNull MaterialButton btnEnterCode, @NonNull MaterialButton btnRestoreLicense,
            @NonNull MaterialCardView cardStatus, @NonNull ImageView ivStatusIcon,
            @NonNull LinearLayout layoutStatusContainer, @NonNull TextView tvDeviceId,
            @NonNull TextView tvStatusSubtitle, @NonNull TextView tvStatusTitle) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnContactAdmin = btnContactAdmin;
        this.btnCopyDeviceId = btnCopyDeviceId;
        this.btnEnterCode = btnEnterCode;
        this.btnRestoreLicense = btnRestoreLicense;
        this.cardStatus = cardStatus;
        this.ivStatusIcon = ivStatusIcon;
        this.layoutStatusContainer = layoutStatusContainer;
        this.tvDeviceId = tvDeviceId;
        this.tvStatusSubtitle = tvStatusSubtitle;
        this.tvStatusTitle = tvStatusTitle;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityActivationBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and no attaching, the returned root belongs to no view group until the
        // caller adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityActivationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        // Always inflates with attach set to false and adds the view by hand below, because
        // inflating with attach set to true would return the parent instead of the layout root
        // that bind needs.
        View root = inflater.inflate(R.layout.activity_activation, parent, false);
        // When attachToParent is true, parent must not be null, or the addView call fails with a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityActivationBinding bind(@NonNull View rootView) {
        // Holds the ID currently being searched for, so the exception after the block can name the
        // view that was not found.
        int id;
        // Each break leaves this labelled block, skipping the constructor and falling through to
        // the throw.
        missingId: {
            id = R.id.btnBack;
            ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btnContactAdmin;
            MaterialButton btnContactAdmin = ViewBindings.findChildViewById(rootView, id);
            if (btnContactAdmin == null) {
                break missingId;
            }

            id = R.id.btnCopyDeviceId;
            MaterialButton btnCopyDeviceId = ViewBindings.findChildViewById(rootView, id);
            if (btnCopyDeviceId == null) {
                break missingId;
            }

            id = R.id.btnEnterCode;
            MaterialButton btnEnterCode = ViewBindings.findChildViewById(rootView, id);
            if (btnEnterCode == null) {
                break missingId;
            }

            id = R.id.btnRestoreLicense;
            MaterialButton btnRestoreLicense = ViewBindings.findChildViewById(rootView, id);
            if (btnRestoreLicense == null) {
                break missingId;
            }

            id = R.id.cardStatus;
            MaterialCardView cardStatus = ViewBindings.findChildViewById(rootView, id);
            if (cardStatus == null) {
                break missingId;
            }

            id = R.id.ivStatusIcon;
            ImageView ivStatusIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivStatusIcon == null) {
                break missingId;
            }

            id = R.id.layoutStatusContainer;
            LinearLayout layoutStatusContainer = ViewBindings.findChildViewById(rootView, id);
            if (layoutStatusContainer == null) {
                break missingId;
            }

            id = R.id.tvDeviceId;
            TextView tvDeviceId = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceId == null) {
                break missingId;
            }

            id = R.id.tvStatusSubtitle;
            TextView tvStatusSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (tvStatusSubtitle == null) {
                break missingId;
            }

            id = R.id.tvStatusTitle;
            TextView tvStatusTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvStatusTitle == null) {
                break missingId;
            }

            // The cast requires the bound root to be a CoordinatorLayout; a root of any other type
            // throws a ClassCastException here.
            return new ActivityActivationBinding((CoordinatorLayout) rootView, btnBack, btnContactAdmin, btnCopyDeviceId,
                    btnEnterCode, btnRestoreLicense, cardStatus, ivStatusIcon, layoutStatusContainer, tvDeviceId,
                    tvStatusSubtitle, tvStatusTitle);
        }
        // Reached only through a break, so id holds the first missing view. For example, if
        // tvDeviceId is absent, the message gives the resource name of R.id.tvDeviceId.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
