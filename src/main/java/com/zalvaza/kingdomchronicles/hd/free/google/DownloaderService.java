/*
 * Supplies the values the expansion-file downloader base service requests through these overrides:
 * the licensing public key, the salt for license data and the alarm receiver class name.
 */
package com.zalvaza.kingdomchronicles.hd.free.google;

public class DownloaderService extends
		com.google.android.vending.expansion.downloader.impl.DownloaderService {
	// Licensing public key of the application
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// Salt for the license data obfuscator
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		return DownloaderReceiver.class.getName();
	}
}
