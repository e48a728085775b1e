/*
 * Fills each row of a schedule list from a list of Response records and deletes a schedule when
 * its row's delete icon is tapped. getView decodes the row's hex fields into a start time, an end
 * time, a duration, a temperature and a weekday mask. The decoding depends on the adapter's mode
 * string and on the type of the device that the hosting ViewSchedule screen returns. A confirmed
 * delete builds a hex command packet and sends it either to a REST service or through
 * TcpSocketConnection to the device. On the REST path a progress dialog stays up until a delayed
 * status check answers. Packet fields and the MAC pass through static ConstantUtils fields, so
 * values set during a delete are the ones that check reads later.
 */
package com.lorvivio.droidgeyser.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.activities.ViewSchedule;
import com.lorvivio.droidgeyser.activities.scheduler;
import com.lorvivio.droidgeyser.model.Device;
import com.lorvivio.droidgeyser.rest.ApiServices;
import com.lorvivio.droidgeyser.rest.GetStatusPacket;
import com.lorvivio.droidgeyser.rest.GeyserStatusResponse;
import com.lorvivio.droidgeyser.rest.Response;
import com.lorvivio.droidgeyser.rest.RestClient;
import com.lorvivio.droidgeyser.rest.SendRequestPacket;
import com.lorvivio.droidgeyser.utils.CheckWifiAndMobileData;
import com.lorvivio.droidgeyser.utils.ConstantUtils;
import com.lorvivio.droidgeyser.utils.TcpSocketConnection;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Custom Adapter that extends the BaseAdapter class
 */
public class ScheduleAdapter extends BaseAdapter {
    private static final String TAG = "ScheduleAdapter";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Null until setArrayList is called; getCount and getView index into it directly.
     */
    private List<Response> mArray;
    private Context mContext;
    /**
     * Replaced on every getView call by a holder for the row being drawn; it is not attached to
     * the row view, so nothing is reused between calls.
     */
    private ViewHolder viewHolder;
    /**
     * Compared case-insensitively with "Cloud" and "station_mode"; any other value takes the
     * soft-AP branch in deleteSchedule and the non-cloud parsing in getView.
     */
    String mode = "station_mode";
    private ApiServices mApiServices;
    /**
     * Fields of the row being deleted in Cloud mode, joined in upper case; reset to empty once the
     * status check answers or fails.
     */
    String deleteScheduleData = "";
    /**
     * One dialog for the whole delete flow: showDialog shows it and the response and status
     * callbacks dismiss it.
     */
    private ProgressDialog mProgress;
    /**
     * Slot number that goes into the delete packet; deleteSchedule starts it at the row position
     * and then replaces it.
     */
    int deletePosition;

    /**
     * Refreshed from the hosting ViewSchedule on each getView call; deleteSchedule uses whatever
     * was stored last for the MAC, IP address and mode.
     */
    private Device device;

    /**
     * The context must be the hosting ViewSchedule activity, since getView and both status
     * callbacks cast it to that class. mArray is always null at this point, so setArrayList must
     * be called before the list asks for rows.
     */
    public ScheduleAdapter(Context context) {
        mContext = context;
        mApiServices = new RestClient().getApiService();
        mProgress = new ProgressDialog(mContext);
        if (mArray != null) {
            mArray.clear();
        }


    }

    /**
     * Pass a fresh list each time: the previous list is cleared in place before the new one is
     * kept, so handing back the same instance leaves it empty. The list is not copied, and nothing
     * here redraws the rows.
     */
    public void setArrayList(List<Response> responses) {
        if (mArray != null) {
            mArray.clear();
        }

        mArray = responses;
    }


    /**
     * Applies to rows drawn and deletes started after this call; the method itself does not redraw
     * anything.
     */
    public void changeMode(String mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return mArray.size();
    }

    /**
     * Returns the whole backing list for any position, not the single Response at that position.
     */
    @Override
    public List<Response> getItem(int position) {
        return mArray;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they change whenever rows shift.
        return position;
    }

    /**
     * Decodes the row at position into its views. Duration and temperature are hex. The start time
     * is hex-coded characters in Cloud mode and plain text in other modes. The end time is the
     * start plus the duration, with a rule that depends on the device type.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A reused row view keeps the texts, colours and visibility it already had; anything not
        // set again below stays as it was.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.schedule_list_new, parent, false);
        }
        // Fetched for each row, so the next redraw picks up a device change on the host screen;
        // its type selects the duration unit and the end-time rule below.
        device = ((ViewSchedule) mContext).getDevice();

        // A new holder binds this row's views on every call, whether convertView was reused or
        // just inflated.
        viewHolder = new ViewHolder(convertView);
        if (mArray != null) {
            // A global written for each row drawn, so after a pass it holds the day of whichever
            // row getView ran for last.
            ConstantUtils.SCHEDULE_DAY = mArray.get(position).getDay();
            String time = mArray.get(position).getStartTime();
            String duration = mArray.get(position).getDuration();
            int time_minutes = 0;
            // Duration is hex, and DROID devices count it in tens of minutes. Example: "0C" is 12,
            // shown as "120 min," on a DROID device and "12 min," otherwise. A non-hex value
            // throws here, outside any try.
            if (device.getDeviceType().contains("DROID")) {
                time_minutes = Integer.parseInt(duration, 16) * 10;
            } else {
                time_minutes = Integer.parseInt(duration, 16);
            }

            // Looked up by id directly, since ViewHolder has no field for the duration view.
            TextView textView = convertView.findViewById(R.id.duration);

            textView.setText(time_minutes + " min,");
            String temp = mArray.get(position).getTemperature();
            String day = "";
            // Cloud rows carry the weekday mask in getDay and the others, as deleteSchedule reads
            // them, in getId.
            if (mode.equalsIgnoreCase("Cloud")) {
                day = mArray.get(position).getDay();
            } else {
                day = mArray.get(position).getId();
            }
            // Temperature is hex read as degrees Celsius: "3C" shows "60°C", and "ff" in any case
            // shows a fixed "25°C". A non-hex value throws NumberFormatException here.
            if (!temp.equalsIgnoreCase("ff")) {
                temp = Integer.valueOf(temp, 16) + "\u00B0C";
                viewHolder.mTemp.setText(temp);
            } else {
                viewHolder.mTemp.setText("25\u00B0C");
            }

            // This fixed end time shows only if the end-time code below throws before it sets the
            // text again.
            if (duration.equalsIgnoreCase("ff")) {
                viewHolder.mToTime.setText("01:00");
            }

            // to get the binary representation of decimal value hex
            if (day != null) {
                // Index 0 of the padded mask is not read; indices 1 to 7 map in order to Monday
                // through Sunday. Example: "7F" is 127, padded to "01111111", so all seven days
                // are marked.
                String binary = HexToBinary(day);
                String m = binary.substring(1, 2);
                String tu = binary.substring(2, 3);
                String w = binary.substring(3, 4);
                String th = binary.substring(4, 5);
                String f = binary.substring(5, 6);
                String sa = binary.substring(6, 7);
                String s = binary.substring(7, 8);

                // A "1" digit colours the day white and any other digit colours it
                // schedule_selected; every branch below follows the same pattern.
                if (m != null) {
                    if (m.equals("1")) {
                        viewHolder.mMonday.setTextColor(mContext.getResources().getColor(R.color.white));
                    } else {
                        viewHolder.mMonday.setTextColor(mContext.getResources().getColor(R.color.schedule_selected));
                    }

                }

                if (tu != null) {
                    if (tu.equals("1")) {
                        viewHolder.mTuesDay.setTextColor(mContext.getResources().getColor(R.color.white));
                    } else {
                        viewHolder.mTuesDay.setTextColor(mContext.getResources().getColor(R.color.schedule_selected));
                    }
                }
                if (w != null) {
                    if (w.equals("1")) {
                        viewHolder.mWednesDay.setTextColor(mContext.getResources().getColor(R.color.white));
                    } else {
                        viewHolder.mWednesDay.setTextColor(mContext.getResources().getColor(R.color.schedule_selected));
                    }
                }
                if (th != null) {
                    if (th.equals("1")) {
                        viewHolder.mThursDay.setTextColor(mContext.getResources().getColor(R.color.white));
                    } else {
                        viewHolder.mThursDay.setTextColor(mContext.getResources().getColor(R.color.schedule_selected));
                    }
                }
                if (f != null) {
                    if (f.equals("1")) {
                        viewHolder.mFriday.setTextColor(mContext.getResources().getColor(R.color.white));
                    } else {
                        viewHolder.mFriday.setTextColor(mContext.getResources().getColor(R.color.schedule_selected));
                    }
                }
                if (sa != null) {
                    if (sa.equals("1")) {
                        viewHolder.mSaturday.setTextColor(mContext.getResources().getColor(R.color.white));
                    } else {
                        viewHolder.mSaturday.setTextColor(mContext.getResources().getColor(R.color.schedule_selected));
                    }
                }
                if (s != null) {
                    if (s.equals("1")) {
                        viewHolder.mSunday.setTextColor(mContext.getResources().getColor(R.color.white));
                    } else {
                        viewHolder.mSunday.setTextColor(mContext.getResources().getColor(R.color.schedule_selected));
                    }
                }

            }
            // In both modes these end up as the start hour and minute in text form, and the
            // end-time code parses them as decimal.
            String hh = "";
            String mm = "";


            String strHourTo = "";
            String strHourFrom = "";
            // Cloud start times are eight hex digits encoding four character codes. Example:
            // "30373530" gives the characters '0', '7', '5', '0', so hh is "07" and mm is "50".
            if (mode.equalsIgnoreCase("Cloud")) {
                // to get the time in hh:mm format
                String hourTensHex = time.substring(0, 2);
                String hourUnitsHex = time.substring(2, 4);
                String minuteTensHex = time.substring(4, 6);
                String minuteUnitsHex = time.substring(6, 8);

                hh = convertHexToString(hourTensHex) + convertHexToString(hourUnitsHex);
                mm = convertHexToString(minuteTensHex) + convertHexToString(minuteUnitsHex);

                // The start is shown as decoded, e.g. "07:50", keeping the hour's leading zero.
                strHourFrom = hh + ":" + mm;

                try {
                    int time_min = 0;
                    int durationMinutePart = 0;
                    int durationHourPart = 0;
                    // Start minute plus duration. Only the non-DROID branches use this sum; the
                    // DROID branches split the duration on its own.
                    time_min = Integer.parseInt(mm) + time_minutes;
                    if (!String.valueOf(time_min).equals("FF")) {
                        // Splits the duration into hours and minutes and carries one hour when the
                        // minutes pass 59. Example: 07:50 plus 130 minutes is 2 h 10 min, and 50 +
                        // 10 = 60 carries, giving "10:00". The hour is not zero-padded, and wraps
                        // past midnight.
                        if (device.getDeviceType().contains("DROID")) {
                            durationHourPart = time_minutes / 60;
                            durationMinutePart = time_minutes % 60;
                            int i_to_min = 0;
                            if (Integer.parseInt(mm) + durationMinutePart >= 60) {
                                durationHourPart = durationHourPart + 1;
                                i_to_min = (Integer.parseInt(mm) + durationMinutePart) % 60;
                            } else {
                                i_to_min = Integer.parseInt(mm) + durationMinutePart;
                            }
                            int i_to_hour = (Integer.parseInt(hh) + durationHourPart) % 24;

                            if (i_to_min < 10) {
                                strHourTo = i_to_hour + ":" + "0" + i_to_min;
                                viewHolder.mToTime.setText(strHourTo);
                            } else {
                                strHourTo = i_to_hour + ":" + i_to_min;
                                viewHolder.mToTime.setText(strHourTo);
                            }
                        } else {
                            // Takes whole hours off the summed minutes, with one branch per hour
                            // and the last for four hours or more. Example: start 08:45 with 30
                            // minutes sums to 75, so the end is "9:15" with no padding on the hour.
                            if (time_min >= 240) {

                                // From four hours on, hours and minutes come from division and
                                // remainder. Example: 22:30 plus 300 minutes sums to 330, so the
                                // end is (22 + 5) % 24 = 3 and 30, shown as "3:30".
                                int time_min2 = time_min % 60;
                                int hh2 = (Integer.parseInt(hh) + time_min / 60) % 24;
                                if (time_min2 < 10) {
                                    strHourTo = hh2 + ":" + "0" + time_min2;
                                    viewHolder.mToTime.setText(strHourTo);

                                } else {
                                    strHourTo = hh2 + ":" + time_min2;
                                    viewHolder.mToTime.setText(strHourTo);

                                }

                            } else if (time_min >= 180) {

                                // Here 180 <= time_min < 240, so subtracting 180 leaves the
                                // minutes directly. Example: 08:50 plus 150 sums to 200, giving
                                // "11:20".
                                int time_min2 = time_min - 180;
                                int hh2 = (Integer.parseInt(hh) + 3) % 24;
                                if (time_min2 < 10) {
                                    strHourTo = hh2 + ":" + "0" + time_min2;
                                    viewHolder.mToTime.setText(strHourTo);

                                } else {
                                    strHourTo = hh2 + ":" + time_min2;
                                    viewHolder.mToTime.setText(strHourTo);

                                }
                            } else if (time_min >= 120) {
                                int time_min2 = time_min - 120;
                                int hh2 = (Integer.parseInt(hh) + 2) % 24;
                                if (time_min2 < 10) {
                                    strHourTo = hh2 + ":" + "0" + time_min2;
                                    viewHolder.mToTime.setText(strHourTo);

                                } else {
                                    strHourTo = hh2 + ":" + time_min2;
                                    viewHolder.mToTime.setText(strHourTo);

                                }
                            } else if (time_min >= 60) {
                                int time_min2 = time_min - 60;
                                int hh2 = (Integer.parseInt(hh) + 1) % 24;

                                if (time_min2 < 10) {
                                    strHourTo = hh2 + ":" + "0" + time_min2;
                                    viewHolder.mToTime.setText(strHourTo);

                                } else {
                                    strHourTo = hh2 + ":" + time_min2;
                                    viewHolder.mToTime.setText(strHourTo);

                                }

                            } else {
                                // Under an hour the decoded hh text is reused as it is, so this
                                // end time keeps a leading zero. Example: 08:45 plus 10 gives
                                // "08:55".
                                if (time_min < 10) {
                                    viewHolder.mToTime.setText(hh + ":" + "0" + time_min);
                                    strHourTo = hh + ":" + "0" + time_min;

                                } else {
                                    viewHolder.mToTime.setText(hh + ":" + time_min);
                                    strHourTo = hh + ":" + time_min;
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // to get the time in hh:mm format
                hh = time.substring(0, 2);
                mm = time.substring(5, 7);

                try {
                    int time_min = 0;
                    int durationMinutePart = 0;
                    int durationHourPart = 0;
                    time_min = Integer.parseInt(mm) + time_minutes;
                    if (!String.valueOf(time_min).equals("FF")) {
                        // Same split-and-carry rule as the Cloud DROID branch, again with no
                        // padding on the hour.
                        if (device.getDeviceType().contains("DROID")) {
                            durationHourPart = time_minutes / 60;
                            durationMinutePart = time_minutes % 60;
                            int i_to_min = 0;
                            if (Integer.parseInt(mm) + durationMinutePart >= 60) {
                                durationHourPart = durationHourPart + 1;
                                i_to_min = (Integer.parseInt(mm) + durationMinutePart) % 60;
                            } else {
                                i_to_min = Integer.parseInt(mm) + durationMinutePart;
                            }
                            int i_to_hour = (Integer.parseInt(hh) + durationHourPart) % 24;

                            if (i_to_min < 10) {
                                strHourTo = i_to_hour + ":" + "0" + i_to_min;
                                viewHolder.mToTime.setText(strHourTo);
                            } else {
                                strHourTo = i_to_hour + ":" + i_to_min;
                                viewHolder.mToTime.setText(strHourTo);
                            }
                        } else {
                            // Unlike the Cloud branches, these pad the hour to two digits.
                            // Example: 23:10 plus 240 sums to 250, which is 4 h 10, and (23 + 4) %
                            // 24 = 3 gives "03:10".
                            if (time_min >= 240) {

                                int time_min2 = time_min % 60;
                                int hh2 = (Integer.parseInt(hh) + time_min / 60) % 24;
                                if (time_min2 < 10) {
                                    if (hh2 < 10) {
                                        strHourTo = "0" + hh2 + ":" + "0" + time_min2;
                                        viewHolder.mToTime.setText(strHourTo);
                                    } else {
                                        strHourTo = hh2 + ":" + "0" + time_min2;
                                        viewHolder.mToTime.setText(strHourTo);
                                    }

                                } else {
                                    if (hh2 < 10) {
                                        strHourTo = "0" + hh2 + ":" + time_min2;
                                        viewHolder.mToTime.setText(strHourTo);
                                    } else {
                                        strHourTo = hh2 + ":" + time_min2;
                                        viewHolder.mToTime.setText(strHourTo);
                                    }
                                }

                            } else if (time_min >= 180) {

                                int time_min2 = time_min - 180;
                                int hh2 = (Integer.parseInt(hh) + 3) % 24;
                                if (time_min2 < 10) {
                                    if (hh2 < 10) {
                                        strHourTo = "0" + hh2 + ":" + "0" + time_min2;
                                        viewHolder.mToTime.setText(strHourTo);
                                    } else {
                                        strHourTo = hh2 + ":" + "0" + time_min2;
                                        viewHolder.mToTime.setText(strHourTo);
                                    }

                                } else {
                                    if (hh2 < 10) {
                                        strHourTo = "0" + hh2 + ":" + time_min2;
                                        viewHolder.mToTime.setText(strHourTo);
                                    } else {
                                        strHourTo = hh2 + ":" + time_min2;
                                        viewHolder.mToTime.setText(strHourTo);
                                    }
                                }
                            } else if (time_min >= 120) {
                                int time_min2 = time_min - 120;
                                int hh2 = (Integer.parseInt(hh) + 2) % 24;
                                if (time_min2 < 10) {
                                    if (hh2 < 10) {
                                        strHourTo = "0" + hh2 + ":" + "0" + time_min2;
                                        viewHolder.mToTime.setText(strHourTo);
                                    } else {
                                        strHourTo = hh2 + ":" + "0" + time_min2;
                                        viewHolder.mToTime.setText(strHourTo);
                                    }

                                } else {
                                    if (hh2 < 10) {
                                        strHourTo = "0" + hh2 + ":" + time_min2;
                                        viewHolder.mToTime.setText(strHourTo);
                                    } else {
                                        strHourTo = hh2 + ":" + time_min2;
                                        viewHolder.mToTime.setText(strHourTo);
                                    }
                                }
                            } else if (time_min >= 60) {
                                int time_min2 = time_min - 60;
                                int hh2 = (Integer.parseInt(hh) + 1) % 24;
                                if (time_min2 < 10) {
                                    if (hh2 < 10) {
                                        strHourTo = "0" + hh2 + ":" + "0" + time_min2;
                                        viewHolder.mToTime.setText(strHourTo);
                                    } else {
                                        strHourTo = hh2 + ":" + "0" + time_min2;
                                        viewHolder.mToTime.setText(strHourTo);
                                    }

                                } else {
                                    if (hh2 < 10) {
                                        strHourTo = "0" + hh2 + ":" + time_min2;
                                        viewHolder.mToTime.setText(strHourTo);
                                    } else {
                                        strHourTo = hh2 + ":" + time_min2;
                                        viewHolder.mToTime.setText(strHourTo);
                                    }
                                }

                            } else {
                                if (hh.length() < 2) {
                                    hh = "0" + hh;
                                }
                                if (time_min < 10) {
                                    viewHolder.mToTime.setText(hh + ":" + "0" + time_min);
                                    strHourTo = hh + ":" + "0" + time_min;

                                } else {
                                    viewHolder.mToTime.setText(hh + ":" + time_min);
                                    strHourTo = hh + ":" + time_min;
                                }
                            }
                        }
                    }
                    // The start is shown exactly as received, not rebuilt from hh and mm.
                    strHourFrom = time;

                } catch (Exception e) {
                    e.printStackTrace();
                    // On a parse failure the start still shows the raw text, and the end time
                    // keeps whatever was set earlier in this call or left in the reused view.
                    strHourFrom = time;
                }

            }
            // An all-zero start is shown as "00:00" in place of strHourFrom, in either mode.
            if (time.equalsIgnoreCase("00000000")) {
                viewHolder.mFromTime.setText("00:00");
            } else {
                viewHolder.mFromTime.setText(strHourFrom);
            }

            // A day value of "00" hides the row's main layout; a null or empty value leaves its
            // visibility as the reused view had it.
            if (day != null && day.length() > 0) {
                if (day.equals("00")) {
                    convertView.findViewById(R.id.ll_main).setVisibility(View.GONE);
                } else {
                    convertView.findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
                }

            }

            Log.d("ScheduleAdapter", "hh and mm" + hh + mm);

            // Each call sets a new listener, replacing the one a reused view carried, and the
            // listener captures this row's position.
            viewHolder.mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDeleteSchedule(position);
                }
            });
        }

        return convertView;
    }


    /**
     * Yes runs deleteSchedule for the row and closes the dialog; No only closes it.
     */
    private void showConfirmDeleteSchedule(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.delete_schedule);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteSchedule(position);
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the delete command for the row at position and sends it according to mode. The row's
     * mask (Cloud) or id (other modes) goes in as the day field, followed by the slot number as a
     * hex id.
     */
    private void deleteSchedule(int position) {
        deletePosition = position;
        // These are written to static ConstantUtils fields before the packet reads them back, so
        // other code reading those fields later sees this delete's length, sequence number and
        // operation.
        ConstantUtils.PACKET_LENGTH = "000f";
        ConstantUtils.SEQUENCE_NUM = "00000002";
        ConstantUtils.OPERATION = "00";
        String day = "";
        String sceduleId = "";
        if (mode.equalsIgnoreCase("Cloud")) {
            day = mArray.get(position).getDay();
        } else {
            day = mArray.get(position).getId();
        }

        // In other modes the slot is the row position plus one: row 0 becomes slot 1, and row 10
        // becomes slot 11, sent as "0b".
        deletePosition = deletePosition + 1;
        // Cloud rows hold only the filled slots (ViewSchedule drops the empty ones), so there the
        // slot is the row's own id, given in hex.
        if (mode.equalsIgnoreCase("Cloud")) {
            deletePosition = Integer.parseInt(mArray.get(position).getId(), 16);
        }
        sceduleId = String.valueOf(deletePosition);

        if (sceduleId != null) {
            // A slot of 0 is sent as 1.
            if (sceduleId.equals("0")) {
                sceduleId = "1";
            }
            // Example: Cloud id "0C" parses to 12 and comes back out as "c", padded to "0c";
            // toHexString writes lower-case digits, and slots above 255 give three or more digits.
            sceduleId = Integer.toHexString(Integer.parseInt(sceduleId));
            if (sceduleId.length() == 1) {
                sceduleId = "0" + sceduleId;
            }
        }

        // Stored globally before the packet is built; the adapter's waitandSend reads it back when
        // its timer fires.
        ConstantUtils.MAC_ID = device.getMacId();
        // The packet is the plain concatenation of hex text: "7E", the length, the MAC, the
        // sequence number, the type "1001", the operation, then the day field and the slot id.
        String packet = "7E" + ConstantUtils.PACKET_LENGTH +
                ConstantUtils.MAC_ID + ConstantUtils.SEQUENCE_NUM +
                "1001" +
                ConstantUtils.OPERATION
                + day +
                sceduleId;

        Log.v(">>>ScheduleAdapter", "Delete schedule packet !!" + packet + "\nDELIMETER:"
                + "7E" + "\nPACKET_LENGTH:" + ConstantUtils.PACKET_LENGTH + "\n" +
                "MAC_ID:" + ConstantUtils.MAC_ID + "\nSEQUENCE_NUM:" + ConstantUtils.SEQUENCE_NUM + "\n" +
                "SCHEDULE_PACKET_TYPE:" + "1001" + "\n" +
                "OPERATION:" + ConstantUtils.OPERATION + "\nday:" + day + "\n" +
                "SCHEDULER_ID:" + sceduleId);

        //send to the cloud

        if (mode.equalsIgnoreCase("Cloud")) {
            // Cloud mode accepts any connection, Wi-Fi or mobile, while the other modes below
            // require Wi-Fi.
            if (!CheckWifiAndMobileData.IsConnected(mContext)) {
                Toast.makeText(mContext, mContext.getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
            } else {

                // Joined in the order day, start time, duration, temperature, each upper-cased;
                // any of these being null makes this line throw.
                deleteScheduleData = mArray.get(position).getDay().toUpperCase()
                        + mArray.get(position).getStartTime().toUpperCase()
                        + mArray.get(position).getDuration().toUpperCase()
                        + mArray.get(position).getTemperature().toUpperCase();
                SendRequestPacket sendRequestPacket = new SendRequestPacket();
                sendRequestPacket.setPacket(packet);
                ApiServices service = new RestClient().getApiService();
                showDialog();
                // The request runs on a new thread and its result arrives on the main thread,
                // where the toast and dialog calls are allowed. Only a "success" message goes on
                // to the delayed status check, which then dismisses the dialog; any other closes it.
                service.packetRequest(sendRequestPacket, "").subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject jsonObject) {
                        Log.i(">>>ScheduleAdapter", "Delte-jsonObject" + jsonObject.toString());
                        if (jsonObject != null) {

                            String status = jsonObject.get("message").getAsString();


                            if (status.equalsIgnoreCase("success")) {
                                // The id in the response is what the status check asks about. This
                                // waitandSend is the adapter's own, with its 8-second delay,
                                // because the callback belongs to the adapter and not to
                                // ViewHolder.
                                String id = jsonObject.get("id").getAsString();
                                waitandSend(id);
                            } else {
                                mProgress.dismiss();
                                Toast.makeText(mContext, R.string.network_problem, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    // On a request error the dialog closes and the trace is printed; no toast is
                    // shown.
                    @Override
                    public void call(Throwable throwable) {
                        if (mProgress != null) {
                            mProgress.dismiss();
                        }

                        throwable.printStackTrace();
                    }
                });
            }

        } else if (mode.equalsIgnoreCase("station_mode")) {
            // Station mode sends to the device's own IP address, stored in ConstantUtils.SERVERIP
            // before the Wi-Fi check; without Wi-Fi only a toast appears.
            ConstantUtils.SERVERIP = device.getIpAddress();
            if (CheckWifiAndMobileData.IsWiFiConnected(mContext)) {
                new TcpSocketConnection(mContext, device.getMacId(), device.getMode()).execute(ConstantUtils.SERVERIP, ConstantUtils.PORT, packet);
            } else {

                Toast.makeText(mContext, mContext.getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any other mode sends to the fixed ConstantUtils.SOFTAP_IP, which is stored only
            // after Wi-Fi is confirmed.
            if (CheckWifiAndMobileData.IsWiFiConnected(mContext)) {
                ConstantUtils.SERVERIP = ConstantUtils.SOFTAP_IP;
                new TcpSocketConnection(mContext, device.getMacId(), device.getMode()).execute(ConstantUtils.SERVERIP, ConstantUtils.PORT, packet);
            } else {

                Toast.makeText(mContext, mContext.getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
            }
        }


    }


    /**
     * Holds the views of one row; ButterKnife.bind in the constructor fills the fields through
     * ScheduleAdapter$ViewHolder_ViewBinding.
     */
    class ViewHolder {

        @BindView(R.id.from_time)
        TextView mFromTime;
        @BindView(R.id.to_time)
        TextView mToTime;
        @BindView(R.id.temp)
        TextView mTemp;
        @BindView(R.id.txt_monday)
        TextView mMonday;
        @BindView(R.id.txt_tuesday)
        TextView mTuesDay;
        @BindView(R.id.txt_wednesday)
        TextView mWednesDay;
        @BindView(R.id.txt_thursday)
        TextView mThursDay;
        @BindView(R.id.txt_friday)
        TextView mFriday;
        @BindView(R.id.txt_saturday)
        TextView mSaturday;
        @BindView(R.id.txt_sunday)
        TextView mSunday;

        @BindView(R.id.delete)
        ImageView mDelete;

        /**
         * The Unbinder that bind returns is not kept, so the fields stay set for the holder's
         * whole life.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Same delayed status check as the adapter's waitandSend, with three differences: it waits
         * 30 seconds, treats "success" as done, and then opens the scheduler activity instead of
         * reloading the list.
         */
        private void waitandSend(final String id) {

            Timer timer1 = new Timer();

            timer1.schedule(new TimerTask() {
                public void run() {
                    String macId = ConstantUtils.MAC_ID;
                    ApiServices service = new RestClient().getApiService();
                    GetStatusPacket statusPacket = new GetStatusPacket();
                    statusPacket.setId(id);
                    statusPacket.setMacAddress(macId);
                    service.getStatusGeyser(statusPacket, "")
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<GeyserStatusResponse>() {
                                           @Override
                                           public void call(GeyserStatusResponse statusResponse) {
                                               if (mProgress != null) {
                                                   mProgress.dismiss();
                                               }
                                               if (statusResponse != null && statusResponse.getPktStatus().equalsIgnoreCase("success")) {
                                                   Toast.makeText(mContext, R.string.schedule_deleted, Toast.LENGTH_SHORT).show();
                                                   Intent intent = new Intent(mContext, scheduler.class);
                                                   mContext.startActivity(intent);
                                               }
                                           }
                                       },
                                    new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            if (mProgress != null) {
                                                mProgress.dismiss();
                                            }
                                            throwable.printStackTrace();
                                        }
                                    });

                }
            }, 30000);
        }
    }


    /**
     * Parses value as a base-10 int, so "12" gives 12, and text containing hex letters throws
     * NumberFormatException.
     */
    private int hexToIntValue(String value) {
        return Integer.valueOf(value);
    }


    /**
     * Waits 8 seconds on a Timer thread, then asks the REST service for the status of request id.
     * The answer arrives on the main thread, and the progress dialog closes on both success and
     * error.
     */
    private void waitandSend(final String id) {

        final Timer timer1 = new Timer();

        timer1.schedule(new TimerTask() {
            public void run() {
                // The one task has run, so the timer's thread is let go.
                timer1.cancel();
                // Read when the timer fires, so this is the MAC stored by the most recent
                // deleteSchedule call.
                String macId = ConstantUtils.MAC_ID;
                ApiServices service = new RestClient().getApiService();
                GetStatusPacket statusPacket = new GetStatusPacket();
                statusPacket.setId(id);
                statusPacket.setMacAddress(macId);
                service.getStatusGeyser(statusPacket, "")
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<GeyserStatusResponse>() {
                                       @Override
                                       public void call(GeyserStatusResponse statusResponse) {
                                           if (mProgress != null) {
                                               mProgress.dismiss();
                                           }
                                           if (statusResponse != null) {
                                               String status = statusResponse.getPktStatus();
                                               // Only a packet status of "00" counts as deleted: it
                                               // shows a toast and asks the hosting ViewSchedule to
                                               // fetch the day's schedules again. Any other status,
                                               // or a null response, closes the dialog with no
                                               // message.
                                               if (status.equalsIgnoreCase("00")) {

                                                   Toast.makeText(mContext, R.string.schedule_deleted, Toast.LENGTH_SHORT).show();
                                                   ((ViewSchedule) mContext).getScheduleforday();

                                               }
                                           }
                                           // Cleared after any answer, whatever the status.
                                           deleteScheduleData = "";


                                       }
                                   },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        if (mProgress != null) {
                                            mProgress.dismiss();
                                        }
                                        deleteScheduleData = "";
                                        throwable.printStackTrace();
                                    }
                                });

            }
        }, 8000);
    }

    /*
    * Used to ShowDialog for mProgress.
    * */
    private void showDialog() {
        // Reuses the adapter's single dialog and creates one only when it is null, so the dismiss
        // calls in the callbacks close this same instance.
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }

        mProgress.setMessage(mContext.getString(R.string.please_wait));
        mProgress.show();
    }

    /**
     * Turns each pair of hex digits into the character with that code, e.g. "3037" into "07". A
     * trailing odd digit is skipped, and an empty string gives "". A non-hex pair throws
     * NumberFormatException, and getView calls this before its try.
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

    /**
     * Throws on a null or empty mask; getView checks day for null before calling. Masks above "FF"
     * give more than eight digits, and getView reads only indices 1 to 7 of the result.
     */
    String HexToBinary(String hex) {

        // The hex mask is turned into binary digits, and that digit string is read back as a
        // decimal int so %08d can left-pad it to eight characters. Example: "41" is 65, binary
        // "1000001", padded to "01000001". Masks up to "3FF" still fit in an int this way; larger
        // ones make parseInt throw. Latin digits whatever the phone's locale, as the callers
        // compare with "1".
        int i = Integer.parseInt(new BigInteger(hex, 16).toString(2));
        return String.format(Locale.US, "%08d", i);
    }



}
