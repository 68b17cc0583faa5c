/*
 * Writes the number of devices in normal, warning and alarm state into three text views of the
 * screen it was built with.
 */
package com.dorvavia.igurt;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

//---------------------------
// Anzeigen der Statistik
//---------------------------

class IGurtGeneralInfo
{
    private Context mContext;

    IGurtGeneralInfo(Context context)
    {
        mContext = context;
    }

    void updateDisplayDevicesOk(IGurtArrayList iGurtArrayList)
    {
        // The context must be an AppCompatActivity whose layout holds these views, or the cast
        // fails. Inactive devices and those without a target tension are not counted.
        TextView numOk = ((AppCompatActivity) mContext).findViewById(R.id.num_ok);
        numOk.setText(String.valueOf(iGurtArrayList.getItemCountNormalState()));

        TextView numWarning = ((AppCompatActivity) mContext).findViewById(R.id.num_warning);
        numWarning.setText(String.valueOf(iGurtArrayList.getItemCountWarningState()));

        TextView numNotOk = ((AppCompatActivity) mContext).findViewById(R.id.num_not_ok);
        numNotOk.setText(String.valueOf(iGurtArrayList.getItemCountAlarmState()));
    }

    void updateDisplayDevicesInRange(IGurtArrayList iGurtArrayList)
    {
        iGurtArrayList.size();
    }
}
