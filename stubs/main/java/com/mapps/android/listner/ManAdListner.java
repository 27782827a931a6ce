/*
 * Stand-in for the banner ad SDK (not served by any registry here): the listener its ad view
 * reports to.
 */
package com.mapps.android.listner;

import android.view.View;

public interface ManAdListner {

	public void onChargeableBannerType(View view, boolean chargeable);

	public void onFailedToReceive(View view, int errorCode);
}
