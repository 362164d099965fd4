/*
 * Builds an in-memory tree of the entries in zip packages, so each entry can be found by full path
 * or by walking down from the root node. The constructor registers the root under the empty path
 * and loads the APK, taking only entries under "assets/", while add() takes every entry of another
 * package.
 */
package com.melviria;

import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class RBAssets {
    private static final String TAG = "rb-app";
    private static final String asset_root = "assets/";

    private Asset root;
    /**
     * Maps each full path and each intermediate directory prefix to its node; a later entry with
     * the same path replaces the earlier one here.
     */
    private TreeMap<String, Asset> assets;

    public RBAssets(String _apk) {
        root = dirOf("", false);
        NativeInit(this.getClass(), root.getClass(), Asset.Reader.class);
        assets = new TreeMap<>();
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
        // An unknown name makes get return null, so this throws NullPointerException.
        return get(_name).list();
    }

    private native void NativeInit(final Class assets, final Class asset, final Class reader);

    private Asset dirOf(final String _filename, final boolean _in_apk) {
        final int idx = _filename.lastIndexOf('/');
        return (idx == -1)
            ? new Asset("", false)
            : new Asset(_filename.substring(idx + 1), _in_apk);
    }

    private void addFS(final String _filename, final boolean _apk) {
        try {
            Log.i(TAG, "Add zip package to FS: " + _filename);
            final ZipFile zfp = new ZipFile(_filename);
            for (final ZipEntry z : Collections.list(zfp.entries())) {
                if ((!_apk) || (z.getName().startsWith(asset_root))) {
                    addAsset(new Asset(z, zfp, _apk));
                }
            }
            Log.i(TAG, "Complete");
        } catch (final IOException ioe) {
            // A package that cannot be opened or read is logged and skipped; entries added before
            // the failure stay.
            ioe.printStackTrace();
        }
    }

    private void addAsset(final Asset a) {
        Asset parent = root;
        final String path = a.getPath();
        int start = 0;
        while (true) {
            // For a path of "assets/img/x.png" this finds segments "assets" and "img", reusing or
            // creating nodes keyed "assets" and "assets/img", then attaches x.png under
            // "assets/img" and maps the full path.
            final int end = path.indexOf('/', start);
            if (end == -1) {
                parent.attach(a);
                assets.put(path, a);
                return;
            } else {
                final String name = path.substring(start, end);
                Asset child = parent.get(name);
                if (child == null) {
                    child = new Asset(path.substring(0, end), false);
                    parent.attach(child);
                    assets.put(path.substring(0, end), child);
                }
                parent = child;
                start = end + 1;
            }
        }
    }
}
