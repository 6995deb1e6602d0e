/*
 * Creates a Material alert dialog builder in the given theme with its title set from a string
 * resource, leaving the rest to the caller.
 */
package common.ui.dialog.util;

import android.content.Context;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DialogBuilderFactory {

    public static MaterialAlertDialogBuilder create(Context context, int themeResId, int titleId) {
        return new MaterialAlertDialogBuilder(context, themeResId).setTitle(titleId);
    }
}
