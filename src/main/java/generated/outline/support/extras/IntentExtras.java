package generated.outline.support.extras;

import android.app.Activity;
import android.content.Intent;

public class IntentExtras {

    /** Copies the extras of the activity's own intent into the given intent. */
    public static void copyExtras(Activity activity, Intent intent) {
        intent.putExtras(activity.getIntent().getExtras());
    }

    /** Stores the activity's class name under key, for the error screens to relaunch it. */
    public static void putActivityName(Activity activity, Intent intent, String key) {
        intent.putExtra(key, activity.getClass().getName());
    }
}
