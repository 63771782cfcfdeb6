// Stand-in for the StartApp ad SDK: the banner callbacks (never called, no ads are shown).
package com.startapp.android.publish.ads.banner;

import android.view.View;

public interface BannerListener {

	void onReceiveAd(View view);

	void onFailedToReceiveAd(View view);

	void onClick(View view);
}
