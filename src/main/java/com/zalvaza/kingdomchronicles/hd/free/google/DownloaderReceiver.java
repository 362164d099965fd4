/*
 * Starts DownloaderService whenever any broadcast arrives, whatever the intent's action or extras.
 */
package com.zalvaza.kingdomchronicles.hd.free.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloaderReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, DownloaderService.class));
	}
}
