/*
 * Builds one list row per Wi-Fi network from three parallel lists indexed by position: names,
 * security strings and RSSI values. getView inflates a fresh row, sets the name and security text,
 * colors the connected network green, and then calls updateSignalIcon, which picks a secured or
 * open icon for one of four signal levels. The two methods share the signalIcon field, so getView
 * must set it before updateSignalIcon runs.
 */
package com.beltelio.launcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class WifiListAdapter extends ArrayAdapter<String> {
    private final Context context;
    /**
     * The superclass takes its row count from this list, so securityTypes and signalLevels need at
     * least as many entries.
     */
    private final List<String> networkNames;
    private final List<String> securityTypes;
    private final List<Integer> signalLevels;
    private final String connectedNetwork;
    LayoutInflater inflater;
    /**
     * Points at the icon of the row getView built most recently.
     */
    ImageView signalIcon;

    public WifiListAdapter(Context context,  List<String> networkNames,
                           List<String> securityTypes, List<Integer> signalLevels, String connectedNetwork) {
        super(context, R.layout.item_wifi, networkNames);
        this.context = context;
        this.networkNames = networkNames;
        this.securityTypes = securityTypes;
        this.signalLevels = signalLevels;
        this.connectedNetwork = connectedNetwork;
    }

    // Secured networks use the wifi_s_* icons, open networks the wifi_a_* icons.
    public void updateSignalIcon(String networkType, int rssi)
    {
        if (isSecured(networkType)) {
            // calculateSignalLevel maps rssi onto 0 to 3, so a strong reading such as -50 gives 3
            // and a very weak one gives 0.
            switch (WifiManager.calculateSignalLevel(rssi, 4))
            {
                case 0:
                default:
                    signalIcon.setBackgroundResource(R.drawable.wifi_s_0);
                    break;
                case 1:
                    signalIcon.setBackgroundResource(R.drawable.wifi_s_1);
                    break;
                case 2:
                    signalIcon.setBackgroundResource(R.drawable.wifi_s_2);
                    break;
                case 3:
                    signalIcon.setBackgroundResource(R.drawable.wifi_s_3);
                    break;
            }
        } else {
            switch (WifiManager.calculateSignalLevel(rssi, 4)) {
                case 0:
                default:
                    signalIcon.setBackgroundResource(R.drawable.wifi_a_0);
                    break;
                case 1:
                    signalIcon.setBackgroundResource(R.drawable.wifi_a_1);
                    break;
                case 2:
                    signalIcon.setBackgroundResource(R.drawable.wifi_a_2);
                    break;
                case 3:
                    signalIcon.setBackgroundResource(R.drawable.wifi_a_3);
                    break;
            }
        }
    }

    public boolean isSecured(String networkType)
    {
        // A case-insensitive substring match, so "[WPA2-PSK-CCMP][ESS]" counts as secured and
        // "[ESS]" as open, and a null type throws.
        return (networkType.toLowerCase().contains("wep")
                || networkType.toLowerCase().contains("wpa2")
                || networkType.toLowerCase().contains("wpa"));
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so convertView is never reused and signalIcon
        // always refers to this row.
        View rowView = inflater.inflate(R.layout.item_wifi, null, true);
        Typeface tffutura = Typeface.createFromAsset(context.getAssets(),"fonts/FuturaStd-Bold.ttf");
        signalIcon = rowView.findViewById(R.id.imgnivelwifi);

        TextView txtname = rowView.findViewById(R.id.nombrewifi);
        TextView txtsec= rowView.findViewById(R.id.caracteristicaswifi);
        txtname.setTypeface(tffutura);
        // An empty name leaves both text views at their layout defaults.
        if (!(networkNames.get(position)).equalsIgnoreCase(""))
        {
            if (!(networkNames.get(position)).equalsIgnoreCase(null))
            {
                txtname.setText(networkNames.get(position));
                txtsec.setText(securityTypes.get(position));
            }
        }
        // The match is case-insensitive, and a null connectedNetwork leaves every row white.
        if (networkNames.get(position).equalsIgnoreCase(connectedNetwork))
        {
            txtname.setTextColor(Color.GREEN);
        }
        else
        {
            txtname.setTextColor(Color.WHITE);
        }

        // Runs last, once signalIcon points at this row, and passes the raw RSSI for this
        // position.
        updateSignalIcon(securityTypes.get(position), signalLevels.get(position));

        return rowView;
    }
}
