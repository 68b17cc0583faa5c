/*
 * Lets the user set the alarm threshold with a seek bar: each progress step p becomes 0.1 × p
 * passed to IGurt.setIGurtAlarmThreshold, shown as p × 10 percent with an example value of 0.1 × p
 * × 200. The chosen step lives in the static mThreshold, which getThreshold exposes and which
 * outlives the activity but not the process.
 */
package com.dorvavia.igurt;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ThresholdActivity extends AppCompatActivity {

    /**
     * Starts at step 5, shown as 50% with example value 100 until the seek bar moves.
     */
    static int mThreshold = 5;
    TextView example_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lock keeps the current orientation until onDestroy sets it back to unspecified.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        setContentView(R.layout.activity_threshold);

        TextView textView = findViewById(R.id.threshold_percent_text);
        textView.setText(Integer.toString(mThreshold * 10) + "%");

        example_text = findViewById(R.id.exampleText);
        // The example is truncated to int: step 5 gives 0.5 × 200 = 100.
        example_text.setText(getString(R.string.threshold_example, ((int) (mThreshold * 0.1 * 200))));

        final SeekBar seekBar = findViewById(R.id.seekBar);
        seekBar.setProgress(mThreshold);
        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        double threshold = 0.1 * progress;
                        // Every change, including one not made by the user, takes effect in IGurt
                        // at once; there is no confirm step.
                        IGurt.setIGurtAlarmThreshold(threshold);
                        mThreshold = progress;

                        TextView textView = findViewById(R.id.threshold_percent_text);
                        textView.setText(Integer.toString(progress * 10) + "%");

                        example_text.setText(getApplication().getString(R.string.threshold_example, ((int) (mThreshold * 0.1 * 200))));
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        getIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();  // Always call the superclass first
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    }

    public void initializeThreshold() {


    }

    public static int getThreshold()
    {
        return (mThreshold);
    }

}
