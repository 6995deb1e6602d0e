// Stand-in for the material-stepper library (com.stepstone.stepper): the Next/Complete button on the right of the stepper's bar.
package com.stepstone.stepper.internal.widget;

import android.content.Context;
import android.widget.Button;

public class RightNavigationButton extends Button {

    public RightNavigationButton(Context context) {
        super(context);
    }
}
