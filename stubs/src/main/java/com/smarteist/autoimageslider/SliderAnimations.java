// Stand-in for the Android-Image-Slider library (com.smarteist.autoimageslider): how SliderView moves between pages.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    /** Pages slide side by side with no further effect. */
    SIMPLETRANSFORMATION
}
