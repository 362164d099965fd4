/*
 * Base game activity that loads the native "game" library and forwards lifecycle, input, focus,
 * memory and network events to it. A worker thread started once in onStart runs the native Run
 * loop, and the GL view is added later on request through showGL. The static inst lets the network
 * receiver and the showGL runnable reach the live activity. The public helpers report device,
 * version, display and connection facts. Input reaches native code through Touch, Key and PutChar,
 * while the soft keyboard works through an EditText registered with setEditText.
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
import android.os.Bundle;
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

public class RB5Activity extends Activity implements TextWatcher, View.OnKeyListener {
	/**
	 * Set in onCreate and cleared at the end of onDestroy, so code that reads it must handle null.
	 */
	public static RB5Activity inst= null;

	static {
		System.loadLibrary("game");
	}
	
	private static final String TAG= "rb5-java";
	
	private EditText edittext= null;
	/**
	 * Set after forwarding a character so that the callback fired by clearing the field is ignored
	 * once.
	 */
	private boolean skip_next_sym= false;
	
	/**
	 * Created only once, so a later onStart after onStop reuses the running thread.
	 */
	protected Thread worker= null;
	private RB5View view= null;
	private RB5Assets assets= null;
	private BroadcastReceiver net_receiver= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.currentThread().setName("main");
		inst= this;
		// Runs before super.onCreate and gets the runtime class, which for subclasses is the
		// subclass.
		NativeInit(getClass());
		
		super.onCreate(savedInstanceState);
		// Window features have to be requested before any content is added, and showGL adds the
		// view only later.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		assets= new RB5Assets(getApplicationInfo().sourceDir);
		net_receiver= new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The broadcast can arrive after onDestroy has cleared inst, which this check
				// covers.
				if (inst!=null)
					inst.NetworkChanged();
			}
		};

		Log.i(TAG, "Configuration: "+getResources().getConfiguration().toString());
	}
	
	@Override
	protected void onDestroy() {
		// Native teardown runs before the platform teardown, and inst is cleared only after both.
		DestroyEvent();
		super.onDestroy();
		inst= null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys that woke the device are not forwarded, and returning false lets the system handle
		// every key as well.
		if ((event.getFlags()&KeyEvent.FLAG_WOKE_HERE)==0)
			Key(event);
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((event.getFlags()&KeyEvent.FLAG_WOKE_HERE)==0)
			Key(event);
		return false;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean ret= false;
		// On the EditText only ENTER and DEL are forwarded and consumed; other keys stay with the
		// field and reach native code through afterTextChanged.
		if ((event.getFlags()&KeyEvent.FLAG_WOKE_HERE)==0)
			if (keyCode==KeyEvent.KEYCODE_ENTER
			||  keyCode==KeyEvent.KEYCODE_DEL) {
				Key(event);
				ret= true;
			}
		return ret;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches flagged as obscured by another window are dropped, and each forwarded touch is
		// followed by re-applying the view parameters.
		if ((event.getFlags()&MotionEvent.FLAG_WINDOW_IS_OBSCURED)==0) {
			Touch(event);
			if (view!=null)
				view.SetupViewParams(view.getClass());
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (worker==null) {
			worker= new Thread() {
				@Override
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
		// The receiver is unregistered here and registered again in onResume, so the two calls
		// stay paired.
		unregisterReceiver(net_receiver);

		// The native worker keeps running while paused, but at minimum priority until onResume
		// restores it.
		worker.setPriority(Thread.MIN_PRIORITY);
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		worker.setPriority(Thread.NORM_PRIORITY);
		ResumeEvent();
		registerReceiver(net_receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// Reported right after registering, so native code learns of changes that happened while
		// the activity was paused.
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
        Log.i(TAG, "Configuration changed. "+newConfig.toString());
        super.onConfigurationChanged(newConfig);
    }
    
	@Override
	public void afterTextChanged(Editable s) {
		if (skip_next_sym)
			skip_next_sym= false;
		else {
			String sym= s.toString();
			if (!sym.isEmpty()) {
				// Only the first character is forwarded, so typing "ab" at once sends just 'a';
				// clearing the field fires this callback again with empty text, which the flag
				// skips.
				skip_next_sym= true;
				PutChar(sym.charAt(0));
				edittext.setText("");
			}
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	public void showKeyboard() {
		InputMethodManager mgr= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no Handler the result is delivered on whatever thread receives it; only the SHOWN
		// and HIDDEN results are reported, and UNCHANGED results are ignored.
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
		InputMethodManager mgr= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// May be requested from the worker thread; the view is created on the UI thread
				// and only once.
				if (view==null) {
					view= new RB5View(inst);
					addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					view.SetupViewParams(view.getClass());
				}
			}
		});
	}

	public void setEditText(View view) {
		// Only the first view passed in is used, and later calls are ignored; NO_EXTRACT_UI keeps
		// the IME from covering the game with its own fullscreen editor.
		if (edittext==null) {
			edittext= (EditText) view;
			edittext.addTextChangedListener(this);
			edittext.setOnKeyListener(this);
			edittext.setImeOptions(edittext.getImeOptions()|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		}
	}

	public String getCmd() {
		String ret= "";
		Bundle bundle= getIntent().getExtras();
		if (bundle!=null) {
			StringBuilder builder= new StringBuilder();
			// Intent extras become space-separated "key=value" pairs in key-set order, for example
			// "level=3 debug"; getString returns null for a null or non-String value, so such keys
			// appear bare.
			for (String key: bundle.keySet()) {
				if (builder.length()>0)
					builder.append(' ');
				builder.append(key);
				String val= bundle.getString(key);
				if (val!=null) {
					builder.append('=');
					builder.append(val);
				}
			}
			ret= builder.toString();
		}
		return ret;
	}
	
	public double getPhoneMaxScreenSize() {
		return 6.5;
	}

	public boolean isTablet() {
		DisplayMetrics dm= new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The diagonal is worked out in inches, for example 1080x1920 at 440 dpi gives about 2.45
		// by 4.36, a diagonal near 5.0, which is not above 6.5.
		double x= (double) dm.widthPixels/getDpi();
		double y= (double) dm.heightPixels/getDpi();
		double screenInches= Math.sqrt(x*x+y*y);
		return screenInches>getPhoneMaxScreenSize();
	}
	
	// 2.3, 3.0, 4.0.3 etc.
	public String getOSVer() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	// 9=Gingerbread, 10=Gingerbread etc.
	public int getSDKVer() {
		return android.os.Build.VERSION.SDK_INT;
	}
	
	public String getUUID() {
		String dev_id= android.os.Build.MODEL+android.os.Build.SERIAL+android.os.Build.MANUFACTURER;
		// A name-based UUID built from model, serial and manufacturer, so the same strings always
		// yield the same id.
		return UUID.nameUUIDFromBytes(dev_id.getBytes()).toString();
	}
	
	public float getDpi() {
		DisplayMetrics metrics= new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Averages horizontal and vertical density, for example 400 and 410 give 405.
		return (float) ((metrics.xdpi+metrics.ydpi)*0.5);
	}
	
	public int getNativeMemory() {
		return (int) android.os.Debug.getNativeHeapAllocatedSize();
	}
	
	public String getAppVersion() {
		String ver= "";
		try {
			PackageInfo pinfo= getPackageManager().getPackageInfo(getPackageName(), 0);
			ver= pinfo.versionName;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Used when the package lookup throws.
			ver= "1.0.0.0";
		}
		return ver;
	}
	
	public void openUrl(String url) {
		Intent browser_int= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			// A failure to start the view intent, such as no app handling the URL, is only logged.
			startActivity(browser_int);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void addAssetsPack(String _path) {
		assets.add(_path);
	}
	
	// 0 - none, 1 - mobile, 2 - wifi
	public int getInternetConnectionState() {
		int connection_state= 0;
		ConnectivityManager cm= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info= cm.getActiveNetworkInfo();
		// No active network or one that is not connected gives 0; Wi-Fi, WiMAX, Bluetooth and
		// Ethernet count as 2 and mobile as 1, and any other type stays 0.
		if ((info!=null) && info.isConnected())
			if ((info.getType()==ConnectivityManager.TYPE_WIFI)
			|| (info.getType()==ConnectivityManager.TYPE_WIMAX)
			|| (info.getType()==ConnectivityManager.TYPE_BLUETOOTH)
			|| (info.getType()==ConnectivityManager.TYPE_ETHERNET)
				)
				connection_state= 2;
			else
			if (info.getType()==ConnectivityManager.TYPE_MOBILE)
				connection_state= 1;
		return connection_state;
	}

	/**
	 * Implemented in the native library loaded by the static block above.
	 */
	private native void NativeInit(Class native_class);
	private native void DestroyEvent();
	private native void PauseEvent();
	private native void ResumeEvent();
	private native void LowMemoryEvent();
	private native void FocusEvent(boolean focused);
	private native void Run();
	private native void Touch(MotionEvent touch);
	private native void Key(KeyEvent key);
	private native void PutChar(char ascii);
	private native void NetworkChanged();
	private native void KeyboardChanged(boolean is_visible);
}
