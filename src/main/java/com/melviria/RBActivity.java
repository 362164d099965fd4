/*
 * Connects the Android activity lifecycle and input to a native library loaded as "game". onCreate
 * records the instance in inst and passes the class to NativeInit, and onStart starts one worker
 * thread that runs the native Run loop. Lifecycle, focus, memory, network, key, touch and
 * typed-text events are then forwarded through native methods. The methods after the
 * native-callbacks comment serve native code: they drive the soft keyboard, create the GL view on
 * the UI thread, and report device, app and network facts. Extra asset pack paths are added to an
 * RBAssets built from the APK path.
 */
package com.melviria;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.UUID;

public class RBActivity extends Activity implements TextWatcher, View.OnKeyListener {
	public static final String TAG = "rb-app";
	static { System.loadLibrary("game"); }
	
	/**
	 * The current activity. It is set before NativeInit and cleared after onDestroy, the network
	 * receiver checks it for null, and showGL hands it to the new view.
	 */
	public static RBActivity inst = null;

	private EditText edittext = null;
	/**
	 * Set after typed text is forwarded and the field is cleared, so that the afterTextChanged
	 * call caused by the clearing is ignored.
	 */
	private boolean skip_next_sym = false;
	
	protected Thread   worker = null;
	private   RBView   view = null;
	private   RBAssets assets = null;
	private   BroadcastReceiver net_receiver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.currentThread().setName("main");
		
		inst = this;
		// Runs before super.onCreate, so the native side is initialised before the rest of
		// onCreate here and in subclasses.
		NativeInit(getClass());
		
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, and subclasses add their
		// layout only after this method returns.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		assets = new RBAssets(getApplicationInfo().sourceDir);
		
		// Registered only between onResume and onPause. Each connectivity broadcast just calls
		// NetworkChanged.
		net_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (inst != null) {
					inst.NetworkChanged();
				}
			}
		};
		
		Log.i(TAG, "Configuration: " + getResources().getConfiguration().toString());
	}
	
	@Override
	protected void onDestroy() {
		DestroyEvent();
		super.onDestroy();
		inst = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A key flagged as having woken the device is not forwarded. Both branches return false,
		// so every key also gets default handling.
		if ((event.getFlags() & KeyEvent.FLAG_WOKE_HERE) == 0) {
			Key(event); return false;
		} else {
			return false;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((event.getFlags() & KeyEvent.FLAG_WOKE_HERE) == 0) {
			Key(event); return false;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only Enter and Delete from the edit text are forwarded and consumed. Printable
		// characters reach native code through afterTextChanged instead.
		final boolean process = 
			((event.getFlags() & KeyEvent.FLAG_WOKE_HERE) == 0)
			&& ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DEL));
		
		if (process) {
			Key(event);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that arrive while another window covers this one are dropped.
		if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) == 0) {
			Touch(event);
			if (view != null) {
				view.SetupViewParams(view.getClass());
			}
			return false;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The worker is created once, so later onStart calls after onStop reuse the running thread
		// instead of calling Run again.
		if (worker == null) {
			worker = new Thread() {
				public void run() {
					Run(); 
				}
			};
			worker.start();
		}
	}
	
	@Override
	protected void onPause() {
		PauseEvent();
		unregisterReceiver(net_receiver);
		// The native loop keeps running while the activity is paused, but at minimum priority.
		// onResume restores normal priority.
		worker.setPriority(Thread.MIN_PRIORITY);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		worker.setPriority(Thread.NORM_PRIORITY);
		ResumeEvent();
		registerReceiver(net_receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")); 
		// Reports the current state right away, because broadcasts sent while paused were never
		// received.
		NetworkChanged();
		super.onResume();
	}
	
	@Override
	public void onLowMemory() {
		LowMemoryEvent();
		super.onLowMemory();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		FocusEvent(hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(TAG, "Configuration changed. " + newConfig.toString());
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (skip_next_sym) {
			skip_next_sym = false;
		} else {
			// Trace for typing "a": s is "a", so 'a' goes to PutChar, the flag is set and the
			// field is cleared. The clearing calls back with "", and that call only resets the
			// flag.
			String sym = s.toString();			
			if (!sym.isEmpty()) {
				skip_next_sym = true;
				for (int i = 0; i < sym.length(); i++) {
					PutChar(sym.charAt(i));
				}
				edittext.setText("");
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	
	// Native callbacks
	public void showKeyboard() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// With a null handler the result arrives on an arbitrary thread. Only RESULT_SHOWN and
		// RESULT_HIDDEN are passed on, so the unchanged result codes tell native code nothing.
		mgr.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT, new ResultReceiver(null) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						switch (resultCode) {
						case InputMethodManager.RESULT_SHOWN:
							KeyboardChanged(true);
							break;
						case InputMethodManager.RESULT_HIDDEN:
							KeyboardChanged(false);
							break;
						}
					}
				});
	}

	public void hideKeyboard() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(edittext.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY, new ResultReceiver(null) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						switch (resultCode) {
						case InputMethodManager.RESULT_SHOWN:
							KeyboardChanged(true);
							break;
						case InputMethodManager.RESULT_HIDDEN:
							KeyboardChanged(false);
							break;
						}
					}
				});
	}
	
	public void showGL() {
		// Views must be built on the UI thread, and this method may be called from another thread.
		// The null check keeps repeat calls from adding a second view.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (view == null) {
					view = new RBView(inst);
					addContentView(view, 
							       new ViewGroup.LayoutParams(
							    		   ViewGroup.LayoutParams.MATCH_PARENT, 
							    		   ViewGroup.LayoutParams.MATCH_PARENT));
					view.SetupViewParams(view.getClass());
				}

			}
		});
	}
	
	public void setEditText(View view) {
		// Only the first view passed in is used. IME_FLAG_NO_EXTRACT_UI stops the keyboard from
		// showing its full-screen editor in landscape.
		if (edittext == null) {
			edittext = (EditText) view;
			edittext.addTextChangedListener(this);
			edittext.setOnKeyListener(this);
			edittext.setImeOptions(edittext.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		}
	}
	
	public String getCmd() {
		// Joins the intent extras as space-separated key=value pairs in key-set order. For
		// example, {level: "3", demo: null} gives "level=3 demo". A key whose value reads as null
		// appears bare, and no extras gives an empty string.
		String s = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			StringBuilder ret = new StringBuilder();
			
			for (String key : extras.keySet()) {
				try {
					String val = extras.getString(key); 
					if (ret.length() > 0) {
						ret.append(' ');
					}
					ret.append(key);
					if (val != null) {
						ret.append('=');
						ret.append(val);
					}
				} catch(Exception e) { /* skip value */ }
			}
			
			s = ret.toString();
		}
		return s;
	}
	
	/**
	 * The diagonal in inches above which isTablet reports a tablet. Subclasses may override it.
	 */
	public double getPhoneMaxScreenSize() {
		return 6.5;
	}

	public boolean isTablet() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Dividing pixels by the mean dpi gives inches. For example, 1920x1080 at 400 dpi is 4.8
		// by 2.7 inches, a diagonal of about 5.51, so it is not a tablet at 6.5.
		double x = (double) dm.widthPixels/getDpi();
		double y = (double) dm.heightPixels/getDpi();

		double diag = Math.sqrt(x*x + y*y);
		return (diag > getPhoneMaxScreenSize());
	}

	public String getOSVer() {
		return Build.VERSION.RELEASE;
	}
	
	public int getSDKVer() {
		return Build.VERSION.SDK_INT;
	}
	
	public String getUUID () {
		// A name-based UUID built from model, serial and manufacturer, so the same device gets the
		// same value on every call. getBytes uses the platform's default charset.
		String src = Build.MODEL + Build.SERIAL + Build.MANUFACTURER;
		return UUID.nameUUIDFromBytes(src.getBytes()).toString();
	}
	
	public float getDpi() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The mean of the horizontal and vertical densities. For example, 400 and 402 give 401.
		return (float) (0.5*(dm.xdpi + dm.ydpi));
	}
	
	public int getNativeMemory () {
		// Bytes allocated on the native heap, narrowed to int, so values above Integer.MAX_VALUE
		// wrap.
		return (int) Debug.getNativeHeapAllocatedSize();
	}
	
	public String getAppVersion() {
		// Returned unchanged when the package lookup throws.
		String version = "1.0.0.0";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return version;
	}
	
	public void openUrl(String url) {
		final Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			// A failure, such as no app that can handle the URL, is printed and swallowed, so the
			// caller sees no error.
			startActivity(browser);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void addAssetsPack(String _path) {
		assets.add(_path);
	}
	
	public int getInternetConnectionState () {
		// 0 when there is no connection or the network type is not listed, 1 for mobile, and 2 for
		// Wi-Fi, Ethernet, WiMAX or Bluetooth.
		int connection_state = 0;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		final boolean isConnected = (activeNetwork != null) && (activeNetwork.isConnected());
		if (isConnected) {
			if ((activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)      ||
				(activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET)  ||
				(activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX)     ||
				(activeNetwork.getType() == ConnectivityManager.TYPE_BLUETOOTH)) 
			{
				// high-speed network
				connection_state = 2;
			} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				// low-speed network
				connection_state = 1;
			}
		}
		
		return connection_state;
	}
	
	/**
	 * Implemented in the library loaded by the static block. Run is called only from the worker
	 * thread started in onStart.
	 */
	private native void Run();
	private native void PutChar(char ch); 
	private native void Key(KeyEvent event);
	private native void Touch(MotionEvent event);
	private native void NativeInit(Class cls);
	private native void DestroyEvent();
	private native void PauseEvent();
	private native void ResumeEvent();
	private native void LowMemoryEvent();
	private native void FocusEvent(boolean has_focus);
	private native void KeyboardChanged(boolean shown);
	private native void NetworkChanged();
}
