// Stand-in for an AdColony ad and the outcome of showing it.
package com.jirbo.adcolony;

public class AdColonyAd {
	boolean shown = false;

	public boolean shown() {
		return shown;
	}

	public boolean canceled() {
		// Always false here, unlike AdColony.
		return false;
	}

	public boolean skipped() {
		return false;
	}
}
