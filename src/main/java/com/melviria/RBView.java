/*
 * A SurfaceView whose only addition is a native method, SetupViewParams, which takes a class.
 */
package com.melviria;

import android.content.Context;
import android.view.SurfaceView;

public class RBView extends SurfaceView {
	public RBView(Context context) {
		super(context);
	}

	public native void SetupViewParams(Class cls);
}
