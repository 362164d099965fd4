/*
 * Builds an in-memory tree of assets read from a zip archive. Directory nodes keep their children
 * in a map sorted by name, and file nodes keep the archive and entry so open() can return a Reader
 * that streams that entry. Nodes come from zip entries or bare directory paths, are linked with
 * attach() and are looked up one name at a time with get(). Two nodes are equal when their
 * relative paths match, whatever their kind. Each Reader owns one input stream until the caller
 * closes it.
 */
package com.melviria;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Asset {
	private static final String TAG = "rb-app";
	/**
	 * Removed by length when a node comes from the APK. For example, "assets/fonts/a.ttf" becomes
	 * path "fonts/a.ttf" with name "a.ttf".
	 */
	private static final String asset_root = "assets/";
	
	private final boolean isDirectory;
	
	private final String path;
	private final String name;

	private final ZipFile zip;
	private final ZipEntry zentry;
	
	/**
	 * Keyed by child name, and the TreeMap keeps the keys sorted, so list() returns names in
	 * ascending order. It stays empty for file nodes.
	 */
	private TreeMap<String, Asset> childs = new TreeMap<String, Asset>();
	
	public Asset(String _path, boolean _in_apk) {
		isDirectory = true;
		zip = null;
		zentry = null;
		
		if (_in_apk) {
			// Assumes _path begins with the asset root, since only that many leading characters
			// are dropped.
			path = _path.substring(Asset.asset_root.length());
		} else {
			path = _path;
		}
		int idx = path.lastIndexOf('/');
		if (idx == -1) {
			name = path;
		} else {
			name = path.substring(idx + 1);
		}
	}
	
	public Asset(ZipEntry _z, ZipFile _f, boolean _in_apk) {
		if (_z.isDirectory()) {
			isDirectory = true;
			zip = null;
			zentry = null;
		} else {
			isDirectory = false;
			zip = _f;
			zentry = _z;
		}
		
		if (_in_apk) {
			path = _z.getName().substring(Asset.asset_root.length());
		} else {
			path = _z.getName();
		}
		// A zip directory entry's name ends with a slash, so its path keeps the slash. lastIndexOf
		// then finds that final character, which leaves name empty.
		int idx = path.lastIndexOf('/');
		if (idx == -1) {
			name = path;
		} else {
			name = path.substring(idx + 1);
		}
	}
	
	@Override
	public boolean equals (Object o) {
		return (this == o) || ((o instanceof Asset) && path.equals(((Asset)o).path));
	}

	@Override
	public int hashCode () {
		return path.hashCode();
	}
	
	@Override
	public String toString () {
		return "[" + path + (isDirectory ? "/]" : "]");
	}
	
	public String getPath () {
		return path;
	}
	
	public String getName () {
		return name;
	}
	
	public boolean isDirectory () {
		return isDirectory;
	}
	
	public String[] list () throws UnsupportedOperationException {
		if (!isDirectory) {
			String msg = "Can't list nondirectory asset: " + toString();
			Log.e(TAG, msg);
			throw new UnsupportedOperationException(msg);
		}
		
		// An empty directory yields an empty array, not null.
		String ls[] = new String[childs.size()];
		int i = 0;
		for (String e : childs.keySet()) {
			ls[i] = e;
			++i;
		}
		
		return ls;
	}
	
	public void attach (Asset a) throws UnsupportedOperationException {
		if (!isDirectory) {
			String msg = "Can't attach asset to nondirectory asset: " + toString();
			Log.e(TAG, msg);
			throw new UnsupportedOperationException(msg);
		}
		
		// An already attached directory is kept, so its children stay
		if (a.isDirectory()
			&& (childs.containsKey(a.name))) {
			return;
		} else {
			// A file, or a directory not yet present, is stored under its name and replaces
			// whatever was held under that name.
			childs.put(a.name, a);
		}
	}
	
	public Asset get (String _name) throws UnsupportedOperationException {
		if (!isDirectory) {
			String msg = "Can't get from nondirectory asset: " + toString();
			Log.e(TAG, msg);
			throw new UnsupportedOperationException(msg);
		}
		
		// Returns null when no child has that name.
		return childs.get(_name);
	}

	public Reader open () throws UnsupportedOperationException, IOException {
		if (isDirectory) {
			String msg = "Can't open directory asset: " + toString();
			Log.e(TAG, msg);
			throw new UnsupportedOperationException(msg);
		}
		
		 // The stream is opened in the Reader constructor, so an unreadable entry fails here with
		 // an IOException.
		 return new Reader(path, zip, zentry);
	}
	
	public class Reader {
		private static final String TAG = "rb-app";
		
		private final String path;
		
		private final ZipFile zip;
		private final ZipEntry zentry;
		private InputStream stream = null;
		
		public Reader(String _p, ZipFile _z, ZipEntry _e) throws IOException {
			path = _p;
			zentry = _e;
			zip = _z;
			stream = zip.getInputStream(zentry);
		}
		
		@Override
		protected void finalize() throws Throwable {
			// A non-null stream here means close() was never called, so the open reader is logged
			// when it is collected.
			if (stream != null) {
				String msg = "Finalize opened asset reader: " + toString();
				Log.e(TAG, msg);
			}
			
			super.finalize();
		}
		
		public void close () throws IOException {
			stream.close();
			// Clearing the stream marks the reader as closed, so later read and skip calls throw.
			stream = null;
		};
		
		public int read(byte [] _to, int _offset_in, int _count) throws IOException {
			if (stream == null) {
				String msg = "Can't read closed asset: " + toString();
				Log.e(TAG, msg);
				throw new IOException(msg);
			}
			
			return stream.read(_to, _offset_in, _count);
		};
		
		public int skip(int _count) throws IOException {
			if (stream == null) {
				String msg = "Can't skip in closed asset: " + toString();
				Log.e(TAG, msg);
				throw new IOException(msg);
			}
			
			// Returns the count actually skipped, which may be fewer than requested, narrowed to
			// int.
			return (int) stream.skip(_count);
		};
		
		public void reset() throws IOException {
			stream.close();
			// Reopening from the zip restarts at the entry's first byte, because the entry stream
			// has no rewind of its own.
			stream = zip.getInputStream(zentry);
		};
		
		public int length () {
			// The uncompressed size, narrowed to int. ZipEntry reports -1 when the size is not
			// known.
			return (int) zentry.getSize();
		}
		
		@Override
		public int hashCode () {
			return path.hashCode();
		}
		
		public String toString () {
			return "[" + path + "]";
		}
	}
}
