/*
 * Tests how MainActivity starts a sub-game. An installed package is launched with the player's
 * token, game id and invite code as extras. A missing one is downloaded from a URL while the game
 * is told of the start, the progress and the end. A local HTTP server serves the download, and
 * outcomes are read from the game's messages.
 */
package com.tencent.tmgp.groom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameHallTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = (MainActivity) Start.launch();
	}

	@Test
	public void missingGameIsDownloaded() throws Exception {
		// The package body: 3000 bytes, so the final progress reads 3000/3000.
		final byte[] apk = new byte[3000];
		// Port 0 lets the system pick a free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only /fish.apk is served; any other path gets status 500 with no body (length -1),
			// which must reach the game as a failure.
			boolean found = exchange.getRequestURI().getPath().equals("/fish.apk");
			exchange.sendResponseHeaders(found ? 200 : 500, found ? apk.length : -1);
			exchange.getResponseBody().write(found ? apk : new byte[0]);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// Nothing starts because the package is not installed. The start message arrives
			// before the call returns, and the download runs on another thread, so the test waits
			// for the setup message before reading the file.
			activity.jumpGameHallHiddent("token", "7", "ch", "com.example.fish", url + "/fish.apk");
			assertEquals(null, shadowOf(activity).getNextStartedActivity());
			assertFalse(GameMessages.to("GameRoom.StartDownGameApk").isEmpty());
			GameMessages.await("GameRoom.StartSetupGame");
			List<String> progress = GameMessages.to("GameRoom.DownLoadApkProcess");
			// The last progress message is the downloaded bytes over the total.
			assertEquals("3000/3000", progress.get(progress.size() - 1));
			assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "fish.apk").toPath()));

			activity.jumpGameHallHiddent("token", "7", "ch", "com.example.fish", url + "/gone.apk");
			GameMessages.await("GameRoom.DownLoadApkFail");
		} finally {
			server.stop(0);
		}
		// the server is gone: the game is told that the download failed
		ShadowLog.clear();
		// The log was cleared just before, so the failure awaited here can only come from this
		// call to the stopped server.
		activity.jumpGameHallHiddent("token", "7", "ch", "com.example.fish", url + "/fish.apk");
		GameMessages.await("GameRoom.DownLoadApkFail");
	}

	@Test
	public void installedGameStartsWithItsExtras() {
		// Registers a launcher activity for the package so that its launch intent resolves.
		ComponentName game = new ComponentName("com.example.fish", "com.example.fish.MainActivity");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);

		// jumpGameHall takes the game id as an int, unlike jumpGameHallHiddent's string, and it
		// arrives as the subGameId int extra.
		activity.jumpGameHall("token", 7, "ch", "com.example.fish", "");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(game, started.getComponent());
		assertEquals("token", started.getStringExtra("PLAYERTOKEN"));
		assertEquals(7, started.getIntExtra("subGameId", 0));
		assertEquals("ch", started.getStringExtra("inviteCode"));

		// IsSetup tells the game that setup finished and launches the package again with the new
		// token.
		activity.IsSetup("token2", "com.example.fish");
		assertFalse(GameMessages.to("GameRoom.GameSetupFinal").isEmpty());
		assertEquals("token2", shadowOf(activity).getNextStartedActivity().getStringExtra("PLAYERTOKEN"));
	}
}
