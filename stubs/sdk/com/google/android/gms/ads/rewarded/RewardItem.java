// Stand-in for Google Mobile Ads: the reward a rewarded ad earns; the app's server credits its amount.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
