/*
 * Feeds found Bluetooth devices into a RecyclerView and marks the row whose address is selected. A
 * row click first moves the mark to that row and then hands the device to the owner's callback.
 * ListAdapter diffs each new list by address, but the selection is kept outside the items.
 */
package com.galrelio.printbluetooth.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galrelio.printbluetooth.bluetooth.BluetoothDeviceItem
import com.galrelio.printbluetooth.databinding.ItemBluetoothDeviceBinding

/**
 * The printer list. Rows are keyed by address, and the row of the selected address is marked.
 */
class DeviceAdapter(
    private val onClick: (BluetoothDeviceItem) -> Unit
) : ListAdapter<BluetoothDeviceItem, DeviceAdapter.ViewHolder>(DIFF) {

    private var selectedAddress: String? = null

    /**
     * The selection is not part of any item, so a list diff cannot see it change.
     * notifyDataSetChanged rebinds every row, which clears the old mark and sets the new one. A
     * null address marks no row.
     */
    fun setSelectedAddress(address: String?) {
        selectedAddress = address
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemBluetoothDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = getItem(position)
        val binding = holder.binding
        binding.tvDeviceName.text = device.name
        binding.tvDeviceAddress.text = device.address
        // Paired devices get the paired tag, and every other device is tagged as new.
        binding.tvDeviceTag.text = if (device.isPaired) "Tersanding" else "Baru"
        binding.containerDeviceItem.isSelected = device.address == selectedAddress
        // The listener is set again on each bind, so it always holds the device now at this
        // position. The mark is updated before the callback runs.
        binding.containerDeviceItem.setOnClickListener {
            setSelectedAddress(device.address)
            onClick(device)
        }
    }

    class ViewHolder(val binding: ItemBluetoothDeviceBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<BluetoothDeviceItem>() {
            // Rows match by address, so a device whose name changes is updated in place rather
            // than removed and added again.
            override fun areItemsTheSame(oldItem: BluetoothDeviceItem, newItem: BluetoothDeviceItem) =
                oldItem.address == newItem.address

            override fun areContentsTheSame(oldItem: BluetoothDeviceItem, newItem: BluetoothDeviceItem) =
                oldItem == newItem
        }
    }
}
