/*
 * Fullscreen ad video activity that takes its resources from the base context, looked up by
 * reflection, and hides or shows a PopUtils window as the activity pauses and resumes.
 */
package com.jirbo.adcolony;

import android.content.Context;
import android.content.res.Resources;

import com.muzhiwan.embed.sdk.PopUtils;

import java.lang.reflect.Method;

public class AdColonyFullscreen extends ADCVideo {
    @Override
    public Resources getResources() {
        Resources r;
        try {
            Method m= getClass().getMethod("getBaseContext");
            Context c= (Context) m.invoke(this);
            r= c.getResources();
        } catch (Exception e) {
            // If the reflective lookup or call throws, the inherited resources are used instead.
            e.printStackTrace();
            r= super.getResources();
        }
        return r;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        PopUtils.hideWindow(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        PopUtils.showWindow(this);
    }
}
