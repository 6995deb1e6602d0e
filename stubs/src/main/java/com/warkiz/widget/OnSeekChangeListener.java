// Stand-in for the IndicatorSeekBar library (com.warkiz.widget): what an IndicatorSeekBar tells while it is moved.
package com.warkiz.widget;

public interface OnSeekChangeListener {

    /** The value changed, by the user or by setProgress. */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
