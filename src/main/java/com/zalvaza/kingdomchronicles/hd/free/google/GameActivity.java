/*
 * Sets up the game screen on top of the purchase activity. It loads the main layout, hands the
 * layout's edit text to the input handling, and adds as an asset pack each listed expansion file
 * that exists with its expected size. Screens count as tablets above 7.5 inches.
 */
package com.zalvaza.kingdomchronicles.hd.free.google;

import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.vending.expansion.downloader.Helpers;
import com.melviria.RBPurchaseActivity;

public class GameActivity extends RBPurchaseActivity {
	private static final String TAG = "rb-java";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.main);
		setEditText(findViewById(R.id.edittext));
		for (Downloader.XAPKFile xf : Downloader.xAPKS) {
			String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain,
					xf.mFileVersion);
			if (Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
				addAssetsPack(Helpers.generateSaveFileName(this, fileName));
		}
	}

	@Override
	public double getPhoneMaxScreenSize() {
		return 7.5;
	}
}
