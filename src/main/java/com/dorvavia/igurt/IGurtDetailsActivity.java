/*
 * Shows one device in detail: its ID, battery, signal, target and current tension, a
 * state-coloured header and background, a bar graph and a product-type symbol. The device ID
 * arrives as an intent extra. The screen observes the shared device list, refreshes the summary
 * counts on each change, and redraws the details from the matching entry. If the device is no
 * longer in the list, the activity closes itself.
 */
package com.dorvavia.igurt;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import java.util.Objects;

public class IGurtDetailsActivity extends AppCompatActivity
{
    /**
     * Intent extra key under which the caller passes the ID of the device to show.
     */
    static final String ARG_CURRENT_DEVICE_ID = "argCurrentDeviceId";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_igurt_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull fails at once if no action bar was set from the toolbar; the title is
        // hidden and the up arrow is shown.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Bound to this activity, so the count views it fills must be part of this layout.
        final IGurtGeneralInfo iGurtGeneralInfo = new IGurtGeneralInfo(this);

        // Null when the extra is missing; getPositionOfItemWithId then finds no match and the
        // screen closes.
        final String deviceId = getIntent().getStringExtra(ARG_CURRENT_DEVICE_ID);
        IGurtViewModel iGurtViewModel = IGurtViewModel.getInstance();
        // The observer is tied to this activity's lifecycle. It receives the current list, if one
        // is set, once the activity is started, and again on each change.
        iGurtViewModel.getIGurtList().observe(this, new Observer<IGurtArrayList>()
        {
            @Override
            public void onChanged(IGurtArrayList iGurts)
            {
                iGurtGeneralInfo.updateDisplayDevicesOk(iGurts);
                int position = iGurts.getPositionOfItemWithId(deviceId);
                if (position >= 0)
                {
                    setDetailValues(iGurts.get(position));
                }
                else
                {
                    // The device has left the list, so there is nothing to show and the screen
                    // closes.
                    finish();
                }
            }
        });
    }

    /**
     * Looks the views up again on every call and rewrites each of them, so every list change
     * redraws the whole screen from one device.
     */
    void setDetailValues(IGurt iGurt)
    {
    // Header
        ConstraintLayout header = findViewById(R.id.header);
        ConstraintLayout subheader = findViewById(R.id.subheader);
    // ID, Batterie, Signal
        TextView tvId = findViewById(R.id.num_id);
        TextView tvBattery = findViewById(R.id.battery_value);
        ImageView ivSignal = findViewById(R.id.signal);
        ImageView ivBattery = findViewById(R.id.battery);
        ImageView ivBatteryWarning = findViewById(R.id.battery_warning);
    // Werte und Hintergrundbild
        TextView tvTargetValue = findViewById(R.id.start_value);
        TextView tvCurrentValue = findViewById(R.id.current_value);
        ImageView backgroundImage = findViewById(R.id.details_background);
    // Bargraph
        IGurtProgressBar iGurtProgressBar = findViewById(R.id.graphic);
        // The bar graph is switched to its detail look before any value is passed to it.
        iGurtProgressBar.setViewType(this, IGurtProgressBar.ViewType.DETAIL);
    // Infotext
        TextView infoText = findViewById(R.id.text_info);
        ImageView infoSymbol = findViewById(R.id.info_symbol);
    // Symbole
        ImageView carSymbol = findViewById(R.id.car);
        ImageView truckSymbol = findViewById(R.id.truck);

    // ID
        String deviceId = getString(R.string.igurt_id, iGurt.getDeviceId());         // ganze ID
       // Zeichen 9 und 10 fett
        SpannableStringBuilder stringBuilderBold = new SpannableStringBuilder(deviceId);
        // End index 11 is exclusive. The formatted ID text must be at least 11 characters long, or
        // setSpan throws IndexOutOfBoundsException.
        stringBuilderBold.setSpan(new StyleSpan(Typeface.BOLD), 9, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvId.setText(stringBuilderBold);
    // Batteriewert der IGurt
        int batteryValue = iGurt.getBatteryPercentage();
        String batteryText = getString(R.string.battery_percentage, batteryValue);
        tvBattery.setText(batteryText);
    // Batterieniveau der IGurt
        switch (iGurt.getBatteryLevel())
        {
            case 0: ivBattery.setImageResource(R.drawable.battery_0);
                ivBattery.setTag(R.drawable.battery_0);
                break;
            case 1: ivBattery.setImageResource(R.drawable.battery_1);
                ivBattery.setTag(R.drawable.battery_1);
            break;
            case 2: ivBattery.setImageResource(R.drawable.battery_2);
                ivBattery.setTag(R.drawable.battery_2);
            break;
            case 3: ivBattery.setImageResource(R.drawable.battery_3);
                ivBattery.setTag(R.drawable.battery_3);
            break;
            case 4: ivBattery.setImageResource(R.drawable.battery_4);
                ivBattery.setTag(R.drawable.battery_4);
            break;
            case 5: ivBattery.setImageResource(R.drawable.battery_5);
                ivBattery.setTag(R.drawable.battery_5);
            break;
            default: ivBattery.setImageResource(R.drawable.battery_0);
                ivBattery.setTag(R.drawable.battery_0);
        }
    // Batteriewarnung der IGurt?
        if (!iGurt.getBatteryAlarm())
        {
            ivBatteryWarning.setVisibility(View.INVISIBLE);
            // getColor with a theme argument needs API 23 or later. White is the normal text
            // colour; yellow marks a battery warning.
            tvBattery.setTextColor(getResources().getColor(R.color.white, null));
        }
        else
        {
            ivBatteryWarning.setImageResource(R.drawable.battery_alarm);
            ivBatteryWarning.setVisibility(View.VISIBLE);
            tvBattery.setTextColor(getResources().getColor(R.color.yellow, null));
        }
    // Signalstärke der IGurt
        switch (iGurt.getSignalBars())
        {
            case 0: ivSignal.setImageResource(R.drawable.ic_signal_cellular_0_bar_white_24dp);
                ivSignal.setTag(R.drawable.ic_signal_cellular_0_bar_white_24dp);
                break;
            case 1: ivSignal.setImageResource(R.drawable.ic_signal_cellular_1_bar_white_24dp);
                ivSignal.setTag(R.drawable.ic_signal_cellular_1_bar_white_24dp);
                break;
            case 2: ivSignal.setImageResource(R.drawable.ic_signal_cellular_2_bar_white_24dp);
                ivSignal.setTag(R.drawable.ic_signal_cellular_2_bar_white_24dp);
                break;
            case 3: ivSignal.setImageResource(R.drawable.ic_signal_cellular_3_bar_white_24dp);
                ivSignal.setTag(R.drawable.ic_signal_cellular_3_bar_white_24dp);
                break;
            case 4: ivSignal.setImageResource(R.drawable.ic_signal_cellular_4_bar_white_24dp);
                ivSignal.setTag(R.drawable.ic_signal_cellular_4_bar_white_24dp);
                break;
            default: ivSignal.setImageResource(R.drawable.ic_signal_cellular_0_bar_white_24dp);
                ivSignal.setTag(R.drawable.ic_signal_cellular_0_bar_white_24dp);
                break;
        }
    // Sollwert
        String targetValue = getString(R.string.start_value, iGurt.getTargetTension());
        // With the max flag set, the text gets a leading "> " and the bar graph gets the same
        // flag. The else branch clears the flag, because the same bar view is reused on every
        // redraw.
        if (iGurt.getMaxTargetTensionFlag())
        {
            targetValue = "> " + targetValue;
            iGurtProgressBar.setMaxTargetTensionFlag(true);
        }
        else iGurtProgressBar.setMaxTargetTensionFlag(false);
        tvTargetValue.setText(targetValue);
        // The bar receives the raw tension value, not the formatted text.
        iGurtProgressBar.setTargetValue(iGurt.getTargetTension());
    // Istwert
        String currentValue = getString(R.string.current_value, iGurt.getCurrentTension());
        // The current value follows the same pattern as the target, with prefix and flag set or
        // cleared together.
        if (iGurt.getMaxCurrentTensionFlag())
        {
            currentValue = "> " + currentValue;
            iGurtProgressBar.setMaxCurrentTensionFlag(true);
        }
        else iGurtProgressBar.setMaxCurrentTensionFlag(false);
        tvCurrentValue.setText(currentValue);
        iGurtProgressBar.setCurrentValue(iGurt.getCurrentTension());

    // in den einzelnen Case werden dann die Farben der Fläche, des Hintergrundbilds, des Bargraphen, des Infotextes gesetzt
            if (iGurt.getState() == IGurt.State.ALARM)
            {
                header.setBackgroundResource(R.drawable.area_up_red);
                subheader.setBackgroundResource(R.drawable.area_up_red);
                backgroundImage.setBackgroundResource(R.drawable.details_background_red);
                iGurtProgressBar.setState(this, IGurtProgressBar.State.ALARM);
                infoText.setText(R.string.info_text_alarm);
                infoSymbol.setVisibility(View.VISIBLE);
            }
            else if (iGurt.getState() == IGurt.State.WARNING)
            {
                header.setBackgroundResource(R.drawable.area_up_yellow);
                subheader.setBackgroundResource(R.drawable.area_up_yellow);
                backgroundImage.setBackgroundResource(R.drawable.details_background_yellow);
                iGurtProgressBar.setState(this, IGurtProgressBar.State.WARNING);
                infoText.setText(R.string.info_text_normal);
                infoSymbol.setVisibility(View.VISIBLE);
            }
            else if (iGurt.getState() == IGurt.State.NORMAL)
            {
                header.setBackgroundResource(R.drawable.area_up_green);
                subheader.setBackgroundResource(R.drawable.area_up_green);
                backgroundImage.setBackgroundResource(R.drawable.details_background_green);
                iGurtProgressBar.setState(this, IGurtProgressBar.State.NORMAL);
                infoText.setText(R.string.info_text_normal);
                infoSymbol.setVisibility(View.VISIBLE);
            }
            else if (iGurt.getState() == IGurt.State.INACTIVE)
            {
                header.setBackgroundResource(R.drawable.area_up_gray);
                subheader.setBackgroundResource(R.drawable.area_up_gray);
                backgroundImage.setBackgroundResource(R.drawable.details_background_gray);
                iGurtProgressBar.setState(this, IGurtProgressBar.State.INACTIVE);
                infoText.setText(R.string.info_text_inactive);
                infoSymbol.setVisibility(View.VISIBLE);
            }

    // Produkttyp-Symbole
        if (iGurt.getProductType() == 0)
        {
            carSymbol.setVisibility(View.INVISIBLE);
            truckSymbol.setVisibility(View.INVISIBLE);
        }

        if (iGurt.getProductType() == 1)
        {
            carSymbol.setVisibility(View.VISIBLE);
            truckSymbol.setVisibility(View.INVISIBLE);
        }

        if (iGurt.getProductType() == 2)
        {
            carSymbol.setVisibility(View.INVISIBLE);
            truckSymbol.setVisibility(View.VISIBLE);
        }
    }
}
