/*
 * Adapter for schedule rows in which sectionList alone decides both the row count and each row's
 * view type, taken from the entry's getType. A type of 165 inflates the schedule item layout and
 * any other value inflates the header layout, and the holder only looks up its text views and
 * delete button. Two helpers turn hex text into a zero-padded bit string and into characters.
 */
package com.lorvivio.droidgeyser.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.model.Device;
import com.lorvivio.droidgeyser.rest.Response;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Adapter to show list of schedules
 */
public class SchedulesAdapter extends RecyclerView.Adapter<SchedulesAdapter.ScheduleViewHolder> {

    private Context mContext;

    private Device device;

    List<Response> list;
    /**
     * Must hold an entry for every position RecyclerView asks about, since getItemViewType indexes
     * it directly.
     */
    List<Response> sectionList = new ArrayList<>();
    HashMap<String, List<Response>> finalMap = new HashMap<>();
    private ProgressDialog mProgress;

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 165) {
            return new ScheduleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_item_view, parent, false));
        } else {
            return new ScheduleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_item_header, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(ScheduleViewHolder holder, int position) {

    }

    @Override
    public int getItemViewType(final int position) {
        return sectionList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return sectionList.size();
    }

    class ScheduleViewHolder extends RecyclerView.ViewHolder {
        private TextView durationTextView;
        private TextView fromTimeTextView;
        private TextView toTimeTextView;
        private TextView tempTextView;
        private ImageView deleteButton;

        public ScheduleViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View view) {
            fromTimeTextView = view.findViewById(R.id.from_time_text_view);
            toTimeTextView = view.findViewById(R.id.to_time_text_view);
            durationTextView = view.findViewById(R.id.duration_text_view);
            tempTextView = view.findViewById(R.id.temp_text_view);
            deleteButton = view.findViewById(R.id.delete_button);

        }
    }

    /**
     * Parses the hex text, writes it in base 2 and reads those digits back as a decimal int so
     * that %08d can left-pad them to eight places: "0A" gives 10, then "1010", then "00001010".
     * Values of 1024 or more give eleven or more digits, which exceed int, so parseInt throws
     * NumberFormatException.
     */
    String HexToBinary(String hex) {

        BigInteger i = new BigInteger(hex, 16);
        int x = Integer.parseInt(i.toString(2));
        return String.format(Locale.getDefault(), "%08d", x);
    }

    /**
     * Each pair of hex digits becomes one char with a code from 0 to 255. A trailing odd digit is
     * dropped because the loop stops before the last index, so "414" yields only the char for
     * 0x41.
     */
    private String convertHexToString(String hex) {

        StringBuilder sb = new StringBuilder();
        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        for (int i = 0; i < hex.length() - 1; i += 2) {
            //grab the hex in pairs
            String output = hex.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            //convert the decimal to character
            sb.append((char) decimal);
        }

        return sb.toString();
    }
}
