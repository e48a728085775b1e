/*
 * Shows the SSID of each ScanResult in a RecyclerView and reports a tapped row to the
 * OnItemClickListener given at construction. The list is held by reference, so whoever changes it
 * must also notify the adapter.
 */
package com.lorvivio.droidgeyser.adapter;

import android.net.wifi.ScanResult;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvivio.droidgeyser.R;

import java.util.List;

public class WifiScanListAdapter extends RecyclerView.Adapter<WifiScanListAdapter.ViewHolder> {

    private List<ScanResult> wifiList;
    private OnItemClickListener onItemClickListener;

    public WifiScanListAdapter(List<ScanResult> wifiList, OnItemClickListener onItemClickListener) {
        this.wifiList = wifiList;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wifi_device_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // setData reads the row through getAdapterPosition rather than through the position passed
        // in.
        holder.setData();
    }

    @Override
    public int getItemCount() {
        return wifiList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView wifiDeviceName;

        public ViewHolder(View view) {
            super(view);
            initView(view);
            // Set once per holder in the constructor instead of on every bind; the row is resolved
            // from the adapter position when the click happens.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No position while the row is being removed or the list refreshed.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // The listener gets the ScanResult itself, read from wifiList at the
                        // click-time position, not an index.
                        onItemClickListener.onItemClicked(wifiList.get(position));
                    }
                }
            });
        }

        private void setData() {
            wifiDeviceName.setText(wifiList.get(getAdapterPosition()).SSID);
        }

        private void initView(View itemView) {
            wifiDeviceName = itemView.findViewById(R.id.wifi_device_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(ScanResult item);
    }

}
