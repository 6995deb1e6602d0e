// Stand-in for the IndicatorSeekBar library (com.warkiz.widget): the value an IndicatorSeekBar reports while seeking.
package com.warkiz.widget;

public class SeekParams {

    public final int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
