/*
 * Counts calls to checkRate in SharedPreferences and, at chosen counts, asks the Play In-App
 * Review API to show its review dialog.
 */
package com.calretix.DefecationDiaryV2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class CRate {
	static void checkRate(Context context) {
		int c = getRateCnt(context);

		// Only count 3 and every multiple of 20 go on. For example, c=3 passes, c=4 returns
		// because 4%20=4, and c=40 passes because 40%20=0.
		if (c < 3 || (c > 3 && c % 20 > 0))
			return;

		ReviewManager manager = ReviewManagerFactory.create(context);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> {

			if (task.isSuccessful()) {
				// We can get the ReviewInfo object
				ReviewInfo reviewInfo = task.getResult();
				Task<Void> flow = manager.launchReviewFlow((Activity) context, reviewInfo);
				flow.addOnCompleteListener(task2 -> {
					// The flow has finished; continue regardless of the result.
				});
			}
		});
	}

	public static int getRateCnt(Context context) {
		SharedPreferences preference = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// The count is incremented before it is returned, so the first call gives 1. apply()
		// writes in the background.
		int c = preference.getInt("activityCount", 0) + 1;
		preference.edit().putInt("activityCount", c).apply();
		return c;
	}
}
