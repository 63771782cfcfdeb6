// Stand-in for the StartApp ad SDK: an empty banner that shows no ads and never calls its listener.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBannerListener(BannerListener listener) {
	}

	public void hideBanner() {
	}
}
