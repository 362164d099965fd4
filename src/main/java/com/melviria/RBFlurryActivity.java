/*
 * Adds Flurry analytics sessions and event logging on top of the Chartboost activity. StartSession
 * initializes Flurry on the UI thread and only then stores the key, so the pause, resume and stop
 * hooks start or end sessions only after that. Event parameters arrive as one string of
 * alternating keys and values separated by ";;".
 */
package com.melviria;

import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class RBFlurryActivity extends RBChartboostActivity {

    private String m_key = null;

    private native void PlatformInitStatistics(Class activity);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformInitStatistics(this.getClass());
    }

    @Override
    protected void onStop() {
        if (m_key != null)
            FlurryAgent.onEndSession(this);
        super.onStop();
    }

    protected void StartSession(final String _key) {
        final String key = _key;
        final RBFlurryActivity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FlurryAgent.init(activity, key);
                m_key = key;
            }
        });
    }

    @Override
    protected void onPause() {
        if (m_key != null) FlurryAgent.onEndSession(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_key != null) FlurryAgent.onStartSession(this);
    }

    protected void StartEvent(final String _name, String _params, final boolean _timed) {
        if (_params == null)
            FlurryAgent.logEvent(_name, _timed);
        else
            FlurryAgent.logEvent(_name, convertParams(_params), _timed);
    }

    protected void EndEvent(final String _name, String _params) {
        if (_params == null)
            FlurryAgent.logEvent(_name);
        else
            FlurryAgent.logEvent(_name, convertParams(_params));
    }

    private Map<String, String> convertParams(final String _params) {
        final Map<String, String> ret = new HashMap<>();
        // The -1 limit keeps trailing empty fields, so "mode;;" gives ["mode", ""] and maps mode
        // to an empty value.
        final String[] fields = _params.split(";;", -1);
        final int sz = fields.length;
        // An odd field count yields an empty map; "a;;b;;c" has three fields, and "" splits into
        // one empty field, so neither logs any parameters. A repeated key keeps its last value.
        if ((sz % 2) == 0) {
            for (int idx = 0; idx < sz;) {
                final String key = fields[idx++];
                final String val = fields[idx++];
                ret.put(key, val);
            }
        }
        return ret;
    }

    public void ShowBannerFlurry(){
    }

    public boolean CanShowBannerFlurry() {
        return false;
    }
}
