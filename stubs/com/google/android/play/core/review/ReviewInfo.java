// Stand-in for the app store's review request (not the real library).
package com.google.android.play.core.review;

public final class ReviewInfo {
}
