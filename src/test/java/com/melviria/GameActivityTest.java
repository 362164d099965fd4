/*
 * End-to-end launch check: with a billing store registered, starting GameActivity must initialise
 * the engine and each ad and purchase platform with the activity's class name, and typed text must
 * then reach PutChar.
 */
package com.melviria;

import static com.melviria.Game.GAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zalvaza.kingdomchronicles.hd.free.google.GameActivity;
import com.zalvaza.kingdomchronicles.hd.free.google.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	@Test
	public void launchInitializesTheEngineAndTypingReachesPutChar() throws Exception {
		Game.registerStore();
		GameActivity game = Game.launch().get();
		// Run and PurchaseInit come from work that finishes after launch returns, so they are
		// awaited rather than asserted at once.
		Game.await("Run");
		Game.await("PurchaseInit " + GAME + " google");
		List<String> engine = Game.engine();
		assertTrue(engine.contains("NativeInit " + GAME));
		assertTrue(engine.contains("NativeInit com.melviria.RBAssets com.melviria.Asset com.melviria.Asset$Reader"));
		assertTrue(engine.contains("PlatformInitChartboost " + GAME));
		// PlatformInitStatistics must arrive exactly twice.
		assertEquals(2, engine.stream().filter(("PlatformInitStatistics " + GAME)::equals).count());
		assertTrue(engine.contains("PlatformInitAppLovin " + GAME));
		assertTrue(engine.contains("PlatformInitSupersonic " + GAME));

		EditText field = game.findViewById(R.id.edittext);
		field.append("k");
		assertTrue(Game.engine().contains("PutChar k"));
		assertEquals("", field.getText().toString());
	}
}
