/*
 * Builds a path-keyed tree of zip entries from the application package and from added packs. The
 * tree is shared with native code, which NativeInit points at the asset classes. Each entry is
 * hung under its parent directories, which are created as needed, and is also stored in a flat map
 * for direct lookup.
 */
package com.melviria;

import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class RB5Assets {
	private final static String asset_root= "assets/";
	private final static String TAG= "rb5-java";
	
	public RB5Assets(String _apk) {
		// The field initializer of root runs before this body, so root is set when its class is
		// passed here.
		NativeInit(getClass(), root.getClass(), Asset.Reader.class);

		assets= new TreeMap<String, Asset>();
		assets.put("", root);
		
		addFS(_apk, true);
	}
	
	public Asset root() {
		return root;
	}
	
	public void add(String _pack) {
		addFS(_pack, false);
	}
	
	public Asset get(String _name) {
		return assets.get(_name);
	}
	
	public String[] list(String _name) {
		return get(_name).list();
	}
	
	private native void NativeInit(Class native_class, Class asset, Class asset_reader);
	
	private Asset root= dirOf("", false);
	private TreeMap<String, Asset> assets;

	private Asset dirOf(String _filename, boolean _in_apk) {
		int idx= _filename.lastIndexOf('/');
		return (idx==-1)? new Asset("", false): new Asset(_filename.substring(idx+1), _in_apk);
	}
	
	private void addFS(String _filename, boolean _apk) {
		try {
			Log.i(TAG, "Add zip package to FS: "+_filename);
			ZipFile zfp= new ZipFile(_filename);
			for (ZipEntry entry: Collections.list(zfp.entries())) {
				// Only entries under "assets/" are taken from the application package, while added
				// packs are indexed whole; an IOException is logged and ends that package.
				if (_apk && !entry.getName().startsWith(asset_root))
					continue;
				addAsset(new Asset(entry, zfp, _apk));
			}
			Log.i(TAG, "Complete");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	private void addAsset(Asset a) {
		Asset parent= root;
		String path= a.getPath();
		// Walks the path's '/' segments, creating missing directories; "assets/a/b.png" registers
		// "assets" and "assets/a", then attaches the file under "assets/a".
		for (int start= 0;;) {
			int end= path.indexOf('/', start);
			if (end==-1) {
				parent.attach(a);
				assets.put(path, a);
				break;
			}
			String name= path.substring(start, end);
			Asset child= parent.get(name);
			if (child==null) {
				child= new Asset(path.substring(0, end), false);
				parent.attach(child);
				assets.put(path.substring(0, end), child);
			}
			parent= child;
			start= end+1;
		}
	}
}
