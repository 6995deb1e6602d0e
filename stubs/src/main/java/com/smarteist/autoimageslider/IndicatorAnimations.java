// Stand-in for the Android-Image-Slider library (com.smarteist.autoimageslider): how SliderView's page indicator moves.
package com.smarteist.autoimageslider;

public enum IndicatorAnimations {
    /** The selected dot stretches into a bar. */
    WORM
}
