/*
 * Checks the DramaPlayer plugin's rules for what may play and its playback path. Paid orders
 * unlock only through payments that Bill's restore has saved, while a drama to play is first
 * mounted as an encrypted file in the OBB, decrypted into the cache, and then driven by the
 * DramaPlayerService singleton.
 */
package jp.belsalin.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import jp.belsalin.AppTestSupport;
import jp.belsalin.cordova.drama.service.DramaPlayerService;

import org.junit.Test;

public class DramaPlayerPluginTest extends AppTestSupport {

	private String allowed(String characterId, String dramaOrder) {
		return call("DramaPlayer", "isDramaAllowToPlay", characterId, dramaOrder);
	}

	private void buyAndRestore(String productId) throws Exception {
		// Buying alone saves nothing; restore copies the owned purchase into the saved payments
		// that the allow check reads.
		play.buy(productId);
		call("Bill", "restore");
	}

	@Test
	public void freeDramasPlayAndPaidOnesOnceBought() throws Exception {
		// Orders starting with sample, free or comment are allowed with nothing bought, unlike
		// drama01.
		assertEquals("1", allowed("ougai", "sample01"));
		assertEquals("1", allowed("ougai", "free02"));
		assertEquals("1", allowed("ougai", "comment03"));
		assertEquals("0", allowed("ougai", "drama01"));
		buyAndRestore("jp.belsalin_ougai_drama01");
		assertEquals("1", allowed("ougai", "drama01"));
	}

	@Test
	public void ticketUnlocksOrdersOneToNineOfItsCharacter() throws Exception {
		// A ticket covers drama01 through drama09 of its own character only: drama10 and the
		// character "ogai" stay locked.
		buyAndRestore("jp.belsalin_ougai_ticket");
		assertEquals("1", allowed("ougai", "drama01"));
		assertEquals("1", allowed("ougai", "drama09"));
		assertEquals("0", allowed("ougai", "drama10"));
		assertEquals("0", allowed("ogai", "drama01"));
	}

	@Test
	public void playDramaDecryptsFromTheObbAndPlays() throws Exception {
		mountObb("drama/ougai/free01", encryptedDrama("voice of drama 1"));
		assertEquals("success", call("DramaPlayer", "playDrama", "ougai", "free01"));
		DramaPlayerService drama = DramaPlayerService.getInstance();
		assertTrue(drama.isPlaying());
		// Decryption leaves exactly one plain file in the cache folder meikoitmp, holding the text
		// that was encrypted.
		File[] decrypted = new File(activity.getCacheDir(), "meikoitmp").listFiles();
		assertEquals(1, decrypted.length);
		assertEquals("voice of drama 1", new String(Files.readAllBytes(decrypted[0].toPath()), "UTF-8"));

		call("DramaPlayer", "pause");
		assertFalse(drama.isPlaying());
		call("DramaPlayer", "play");
		assertTrue(drama.isPlaying());
		call("DramaPlayer", "stop");
		assertFalse(drama.isPlaying());
	}

	@Test
	public void playDramaErrors() throws Exception {
		mountObb("drama/ougai/drama01", encryptedDrama("paid"));
		// The file is present, so the refusal comes from drama01 not being bought.
		assertEquals(201006, errorCode("DramaPlayer", "playDrama", "ougai", "drama01"));
		// free09 is a free order, so this code comes from its file being absent from the OBB.
		assertEquals(201007, errorCode("DramaPlayer", "playDrama", "ougai", "free09"));
		assertEquals(204001, errorCode("DramaPlayer", "playDrama", "ougai"));
	}
}
