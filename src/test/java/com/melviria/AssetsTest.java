/*
 * Robolectric tests for RBAssets, the tree of asset files the activity builds from the APK and an
 * optional expansion pack. Before each test, pointAtTestApk writes a small zip and points the
 * application's sourceDir at it, so the launched activity reads that zip as its APK.
 * launchAndGetAssets then reads RBActivity's private assets field by reflection. Only entries
 * under assets/ appear, with that prefix removed, and directories are inferred from entry paths. A
 * pack in external storage joins the tree only when its size equals Downloader's expected size,
 * which zipOfSize reaches by padding the zip comment.
 */
package com.melviria;

import static com.melviria.Game.PACKAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;

import com.zalvaza.kingdomchronicles.hd.free.google.Downloader;
import com.zalvaza.kingdomchronicles.hd.free.google.DownloaderReceiver;
import com.zalvaza.kingdomchronicles.hd.free.google.DownloaderService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetsTest {
	/**
	 * Expected pack size. zipOfSize pads to exactly this so the pack is accepted, and one byte
	 * more gets it ignored.
	 */
	private static final long PACK_SIZE = Downloader.xAPKS[0].mFileSize;

	private Application app;

	/** A zip as aapt writes it, with no entries for directories. */
	private static byte[] zip(String comment, String... namesAndTexts) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			// Arguments alternate name and text, so an odd count throws
			// ArrayIndexOutOfBoundsException when the last text is missing.
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				out.write(namesAndTexts[i + 1].getBytes());
			}
			// The comment is stored in the end-of-central-directory record, so each ASCII
			// character adds one byte to the file.
			out.setComment(comment);
		}
		return bytes.toByteArray();
	}

	private static byte[] zipOfSize(long size, String... namesAndTexts) throws IOException {
		// Builds the zip once with an empty comment to measure it, then pads the comment with x's
		// by the difference. For example, a 300-byte bare zip and size 4096 give a 3796-character
		// comment. A size below the bare zip's length makes repeat throw IllegalArgumentException.
		return zip("x".repeat((int) size - zip("", namesAndTexts).length), namesAndTexts);
	}

	@Before
	public void pointAtTestApk() throws IOException {
		app = RuntimeEnvironment.getApplication();
		File apk = File.createTempFile("game", ".apk");
		Files.write(apk.toPath(), zip("", "AndroidManifest.xml", "<manifest/>", "classes.dex", "dex",
				"assets/title.txt", "Kingdom", "assets/data/map.bin", "0123456789", "assets/data/ui/font.txt", "abc"));
		// sourceDir now names this zip, so manifest and classes.dex exist outside assets/ and must
		// stay out of the tree.
		app.getApplicationInfo().sourceDir = apk.getPath();
	}

	private RBAssets launchAndGetAssets() throws Exception {
		// Each call launches a new activity, so the tree reflects the files present at that
		// moment.
		Field assets = RBActivity.class.getDeclaredField("assets");
		assets.setAccessible(true);
		return (RBAssets) assets.get(Game.launch().get());
	}

	private File obb() {
		// Follows Android's obb layout: Android/obb/<package>/main.<version>.<package>.obb, with
		// version 3 as in Downloader.
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PACKAGE);
		dir.mkdirs();
		return new File(dir, "main.3." + PACKAGE + ".obb");
	}

	@Test
	public void apkAssetsFormATree() throws Exception {
		RBAssets assets = launchAndGetAssets();
		// Listings give direct children in name order. data appears even though the zip has no
		// entry for it.
		assertArrayEquals(new String[] { "data", "title.txt" }, assets.list(""));
		assertArrayEquals(new String[] { "map.bin", "ui" }, assets.list("data"));
		assertTrue(assets.get("data/ui").isDirectory());
		// Entries outside assets/ are left out, so get returns null.
		assertNull(assets.get("classes.dex"));
		assertEquals(assets.get("data/ui/font.txt"), assets.root().get("data").get("ui").get("font.txt"));

		Asset.Reader reader = assets.get("data/map.bin").open();
		byte[] buffer = new byte[4];
		// length is the entry's byte count. skip(3) moves to offset 3, so the read gives 3456, and
		// reset rewinds to 0, so the next read gives 0123.
		assertEquals(10, reader.length());
		assertEquals(3, reader.skip(3));
		assertEquals(4, reader.read(buffer, 0, 4));
		assertEquals("3456", new String(buffer));
		reader.reset();
		assertEquals(4, reader.read(buffer, 0, 4));
		assertEquals("0123", new String(buffer));
		reader.close();
	}

	@Test
	public void treeRulesAndErrorPaths() throws Exception {
		RBAssets assets = launchAndGetAssets();
		Asset file = assets.get("title.txt");
		Asset dir = assets.get("data");
		// Directories can't be opened, and files can't be listed, searched or given children; each
		// of these throws UnsupportedOperationException.
		assertThrows(UnsupportedOperationException.class, dir::open);
		assertThrows(UnsupportedOperationException.class, file::list);
		assertThrows(UnsupportedOperationException.class, () -> file.get("x"));
		assertThrows(UnsupportedOperationException.class, () -> file.attach(dir));

		// Attaching under an existing name leaves the contents of data/ui still listable.
		dir.attach(new Asset("data/ui", false));
		assertArrayEquals(new String[] { "font.txt" }, assets.list("data/ui"));

		Asset.Reader reader = file.open();
		reader.close();
		// A closed reader fails reads with a message giving the asset path in brackets, and skip
		// throws as well.
		IOException read = assertThrows(IOException.class, () -> reader.read(new byte[1], 0, 1));
		assertEquals("Can't read closed asset: [title.txt]", read.getMessage());
		assertThrows(IOException.class, () -> reader.skip(1));
	}

	@Test
	public void expansionPackJoinsTheTree() throws Exception {
		// Pack entries carry no assets/ prefix and merge into existing directories: data gains
		// level1.txt beside the APK's files, and music is created.
		Files.write(obb().toPath(), zipOfSize(PACK_SIZE, "data/level1.txt", "castle", "music/theme.ogg", "ogg"));
		RBAssets assets = launchAndGetAssets();
		assertArrayEquals(new String[] { "level1.txt", "map.bin", "ui" }, assets.list("data"));
		byte[] buffer = new byte[6];
		assets.get("data/level1.txt").open().read(buffer, 0, 6);
		assertEquals("castle", new String(buffer));
		assertFalse(assets.get("music/theme.ogg").isDirectory());
	}

	@Test
	public void packOfAnotherSizeOrMissingAddsNothing() throws Exception {
		// With no pack, the tree holds only the APK's assets.
		obb().delete();
		assertArrayEquals(new String[] { "data", "title.txt" }, launchAndGetAssets().list(""));
		// A pack one byte off the expected size is ignored but not deleted.
		Files.write(obb().toPath(), zipOfSize(PACK_SIZE + 1, "music/theme.ogg", "ogg"));
		assertNull(launchAndGetAssets().get("music/theme.ogg"));
		assertTrue(obb().exists());
	}

	@Test
	public void downloadServiceIsRefusedItsLicenceAndStops() {
		// The manifest must declare DownloaderService so the receiver's explicit intent resolves.
		assertEquals(DownloaderService.class.getName(), app.getPackageManager()
				.resolveService(new Intent().setClassName(app, DownloaderService.class.getName()), 0).serviceInfo.name);
		Service service = Robolectric.buildService(DownloaderService.class).create().startCommand(0, 1).get();
		// Without a licence the service logs the refusal under LVLDL and stops itself.
		assertTrue(Game.log("LVLDL").get(0).startsWith("Licence check refused"));
		assertTrue(shadowOf(service).isStoppedBySelf());

		// Even an empty intent makes the receiver start DownloaderService.
		new DownloaderReceiver().onReceive(app, new Intent());
		assertEquals(DownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
