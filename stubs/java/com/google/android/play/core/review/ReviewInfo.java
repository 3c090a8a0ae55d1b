/*
 * Stand-in for the Play Store's in-app review (the store is not rebuilt here): the review flow
 * always completes.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
