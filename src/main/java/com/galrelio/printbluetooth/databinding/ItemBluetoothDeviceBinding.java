/*
 * Wraps one inflated Bluetooth device list row and exposes its icon and three text views as
 * fields. Both inflate overloads inflate the item_bluetooth_device layout and then hand the
 * resulting root view to bind. bind looks up each required child by its ID and fails fast if any
 * one is absent. The root is cast to LinearLayout and stored twice: as the binding root and as
 * containerDeviceItem.
 */
package com.galrelio.printbluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrelio.printbluetooth.R;

/**
 * ViewBinding for item_bluetooth_device.
 */
public final class ItemBluetoothDeviceBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * This is the same object as rootView, because bind passes the cast root for both constructor
     * arguments.
     */
    @NonNull
    public final LinearLayout containerDeviceItem;
    @NonNull
    public final ImageView ivDeviceIcon;
    @NonNull
    public final TextView tvDeviceAddress;
    @NonNull
    public final TextView tvDeviceName;
    @NonNull
    public final TextView tvDeviceTag;

    private ItemBluetoothDeviceBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout containerDeviceItem,
            @NonNull ImageView ivDeviceIcon,
            @NonNull TextView tvDeviceAddress,
            @NonNull TextView tvDeviceName,
            @NonNull TextView tvDeviceTag
    ) {
        this.rootView = rootView;
        this.containerDeviceItem = containerDeviceItem;
        this.ivDeviceIcon = ivDeviceIcon;
        this.tvDeviceAddress = tvDeviceAddress;
        this.tvDeviceName = tvDeviceName;
        this.tvDeviceTag = tvDeviceTag;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemBluetoothDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        // The returned row has no parent, so the caller must add it to a container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemBluetoothDeviceBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The layout is always inflated detached and added manually, because inflating with attach
        // true returns the parent rather than the row. When attachToParent is true, parent must be
        // non-null for the addView call.
        View view = inflater.inflate(R.layout.item_bluetooth_device, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemBluetoothDeviceBinding bind(@NonNull View rootView) {
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        LinearLayout containerDeviceItem = (LinearLayout) rootView;
        // The id variable is reused so each failure message names the exact ID that was not found.
        int id = R.id.ivDeviceIcon;
        ImageView ivDeviceIcon = ViewBindings.findChildViewById(rootView, id);
        if (ivDeviceIcon == null) {
            // Lookups run in order, so only the first missing child is reported.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.tvDeviceAddress;
        TextView tvDeviceAddress = ViewBindings.findChildViewById(rootView, id);
        if (tvDeviceAddress == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.tvDeviceName;
        TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
        if (tvDeviceName == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.tvDeviceTag;
        TextView tvDeviceTag = ViewBindings.findChildViewById(rootView, id);
        if (tvDeviceTag == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return new ItemBluetoothDeviceBinding(
                containerDeviceItem, containerDeviceItem, ivDeviceIcon,
                tvDeviceAddress, tvDeviceName, tvDeviceTag
        );
    }
}
