/*
 * Adds analytics sessions and events on top of the ad activity. A session key set on the UI thread
 * by StartSession starts a session, which is ended in onPause and onStop and restarted in onResume
 * once the key exists. Event parameters arrive as one string and are turned into a map.
 */
package com.melviria;

import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class RB5FlurryActivity extends RB5ChartboostActivity {
	private native void PlatformInitStatistics(Class native_class);
	private String m_key= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlatformInitStatistics(getClass());
	}

	@Override
	protected void onStop() {
		if (m_key!=null)
			FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	protected void StartSession(String _key) {
		final String key= _key;
		final RB5FlurryActivity act= this;
		runOnUiThread(new Runnable() {
			public void run() {
				m_key= key;
				FlurryAgent.onStartSession(act, m_key);
			}
		});
	}
	
    @Override
    protected void onPause() {
		if (m_key!=null)
			FlurryAgent.onEndSession(this);
        super.onPause();
	}
	  
    @Override
    protected void onResume() {
        super.onResume();
		if (m_key!=null)
			FlurryAgent.onStartSession(this, m_key);
	}

	protected void StartEvent(String _name, String _params, boolean _timed) {
		if (_params==null)
			FlurryAgent.logEvent(_name, _timed);
		else
			FlurryAgent.logEvent(_name, convertParams(_params), _timed);
	}
	
	protected void EndEvent(String _name, String _params) {
		if (_params==null)
			FlurryAgent.logEvent(_name);
		else
			FlurryAgent.logEvent(_name, convertParams(_params));
	}
	
	private Map<String, String> convertParams(String _params) {
		Map<String, String> ret= new HashMap<String, String>();
		// Fields alternate key and value, so "level;;5;;mode;;hard" gives level=5 and mode=hard;
		// the -1 limit keeps empty trailing fields, and an odd field count such as "a;;b;;c" gives
		// an empty map.
		String[] fields= _params.split(";;", -1);
		for (int idx=0, sz=fields.length; idx<sz && sz%2==0;) {
			String key= fields[idx++];
			String val= fields[idx++];
			ret.put(key, val);
		}
		return ret;
	}
	
    /**
     * Always reports no banner, and ShowBannerFlurry does nothing.
     */
    public boolean CanShowBannerFlurry() {
        return false;
    }
    
    public void ShowBannerFlurry() {
    }
}
