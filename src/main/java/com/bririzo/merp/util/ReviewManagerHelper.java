/*
 * Requests the Google Play in-app review flow, but only once the app has been installed for at
 * least seven days.
 */
package com.bririzo.merp.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.concurrent.TimeUnit;

public class ReviewManagerHelper {
    public static void askReview(Activity activity) {
        if (isWeekInUsage(activity)) {
            ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // The request completes asynchronously; the flow is launched only on success, and a
            // failed request is ignored.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    manager.launchReviewFlow(activity, reviewInfo);
                }
            });
        }
    }

    /**
     * Counts whole days since first install, truncating, so 6 days and 23 hours counts as 6 and
     * gives false. If the package info cannot be found, the result stays true and the review is
     * still requested.
     */
    private static boolean isWeekInUsage(Activity activity) {
        PackageManager packageManager = activity.getApplicationContext().getPackageManager();
        String packageName = activity.getApplicationContext().getPackageName();
        boolean value = true;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            long installTimeDiff = System.currentTimeMillis() - firstInstallTime;
            long duration = TimeUnit.MILLISECONDS.toDays(installTimeDiff);
            if (duration < 7) {
                value = false;
            }
        } catch(PackageManager.NameNotFoundException ex) {
            // do nothing
        }
        return value;
    }

}
