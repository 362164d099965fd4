/*
 * Lists the expected expansion files as a single main file, version 3, of 4096 bytes. AssetsTest
 * requires a pack to match that size exactly.
 */
package com.zalvaza.kingdomchronicles.hd.free.google;

public class Downloader {
	public static class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	public static final XAPKFile[] xAPKS = {
			new XAPKFile(true, 3, 4096L) };
}
