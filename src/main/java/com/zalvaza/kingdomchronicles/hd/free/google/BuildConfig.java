package com.zalvaza.kingdomchronicles.hd.free.google;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
