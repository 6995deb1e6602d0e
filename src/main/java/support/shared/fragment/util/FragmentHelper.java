package support.shared.fragment.util;

import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

public class FragmentHelper {

    public static void startAnimation(Fragment fragment, int animRes, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(fragment.getContext(), animRes));
    }

    /** The class name of the fragment's host activity. */
    public static String getActivityName(Fragment fragment) {
        return fragment.getActivity().getClass().getName();
    }

    /** Writes the host activity's class name as the "activity" extra of the intent. */
    public static void setActivityName(Fragment fragment, Intent intent) {
        intent.putExtra("activity", getActivityName(fragment));
    }
}
