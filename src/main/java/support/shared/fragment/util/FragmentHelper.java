package support.shared.fragment.util;

import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

public class FragmentHelper {

    public static void startAnimation(Fragment fragment, int animRes, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(fragment.getContext(), animRes));
    }
}
