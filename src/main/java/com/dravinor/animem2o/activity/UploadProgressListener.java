/*
 * Converts the byte counts reported during an upload into a percentage and posts it to the
 * profile's progress text on the main thread.
 */
package com.dravinor.animem2o.activity;

import com.dravinor.animem2o.helpers.CountingFileRequestBody;

import java.util.Locale;

public class UploadProgressListener implements CountingFileRequestBody.ProgressListener {
    public final Profile profile;
    public final float totalSize;

    public UploadProgressListener(Profile profile, float totalSize) {
        this.profile = profile;
        this.totalSize = totalSize;
    }

    @Override
    public void transferred(final long transferred) {
        final float progress;
        // For example, 512,000 of 1,024,000 bytes gives 50.0, shown as "50.00 %".
        progress = (transferred / totalSize) * 100;
        Profile.getHandler(profile).post(new Runnable() {
            @Override
            public void run() {
                Profile.getProgressText(profile).setText(String.format(Locale.US, "%.2f %%", progress));
            }
        });

    }
}
