// Stand-in for Supersonic's factory: one Supersonic for the process.
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {
	private static final Supersonic instance = new Supersonic();

	public static Supersonic getInstance() {
		return instance;
	}
}
