package app.common.session.helper;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class SessionHelper {

    /** The host activity's extras (null when it has none). */
    public static Bundle getSession(Fragment fragment) {
        return fragment.getActivity().getIntent().getExtras();
    }

    /** Copies the host activity's extras into the intent. */
    public static void putSession(Fragment fragment, Intent intent) {
        intent.putExtras(getSession(fragment));
    }
}
