/*
 * Checks the UserData plugin's progress store: flags for stills, dramas and scenarios, likeability
 * points per question, and saving and clearing through UserDataRepository, whose fresh instances
 * read back what the plugin wrote to preferences. The service singleton's in-memory list is also
 * changed directly to test characters saved with missing lists, and the last test covers empty
 * answers, broken saved data and argument errors.
 */
package jp.belsalin.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import jp.belsalin.AppTestSupport;
import jp.belsalin.activity.BelsalinApplication;
import jp.belsalin.cordova.repository.UserDataRepository;
import jp.belsalin.cordova.userdata.service.UserDataService;
import jp.belsalin.cordova.userdata.service.exception.UserDataException;
import jp.belsalin.cordova.userdata.vo.Character;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class UserDataPluginTest extends AppTestSupport {

	@Before
	public void clear() {
		// The service is an app singleton that outlives a test.
		assertEquals("success", call("UserData", "clearUserData"));
	}

	@Test
	public void progressIsSavedAndCleared() throws Exception {
		for (String kind : new String[] { "Still", "Drama", "Scenario" }) {
			// Builds each action name from the kind, for example enableStillFlag and getStillFlag.
			call("UserData", "enable" + kind + "Flag", "ougai", "1");
			assertEquals("1", call("UserData", "get" + kind + "Flag", "ougai", "1"));
			assertEquals("0", call("UserData", "get" + kind + "Flag", "ougai", "2"));
		}
		call("UserData", "setLikeability", "ougai", "q1", "a", 3);
		call("UserData", "setLikeability", "ougai", "q2", "b", 2);
		// Likeability sums the points of the character's answers: 3 for q1 plus 2 for q2 gives 5.
		assertEquals("5", call("UserData", "getLikeability", "ougai"));

		JSONObject character = new JSONArray(call("UserData", "getUserData")).getJSONObject(0);
		assertEquals("ougai", character.getString("characterId"));
		assertTrue(character.getJSONArray("dramaList").getJSONObject(0).getBoolean("isReleased"));
		// ponitList holds one entry for each answered question, two here.
		assertEquals(2, character.getJSONArray("ponitList").length());
		List<Character> saved = new UserDataRepository().loadUserData();
		// The saved still list holds two entries, although only flag 1 was enabled.
		assertEquals(2, saved.get(0).getStillList().size());
		assertTrue(saved.get(0).getScenarioList().get(0).getIsReleased());
		assertEquals(2, saved.get(0).getPonitList().size());

		call("UserData", "clearUserData");
		assertEquals("[]", call("UserData", "getUserData"));
		// After clearing, the saved list is empty, not null; null comes only when the preferences
		// have no user data at all.
		assertTrue(new UserDataRepository().loadUserData().isEmpty());
	}

	@Test
	public void characterSavedWithoutStillOrDramaListGetsNewOnes() throws Exception {
		Character character = new Character("ougai");
		character.setStillList(null);
		character.setDramaList(null);
		// Adds the character to the service's live list, so the next flag calls find it with both
		// lists null.
		UserDataService.getInstance().getUserData().add(character);
		assertEquals("success", call("UserData", "enableStillFlag", "ougai", "1"));
		assertEquals("success", call("UserData", "enableDramaFlag", "ougai", "1"));
		// The flag calls saved the character to preferences with new lists in place of the null
		// ones.
		Character saved = new UserDataRepository().loadUserData().get(0);
		assertTrue(saved.getStillList().get(0).getIsReleased());
		assertTrue(saved.getDramaList().get(0).getIsReleaed());
	}

	@Test
	public void answeringAChoiceForAnotherCharacterMovesItsPoints() throws Exception {
		call("UserData", "setLikeability", "ougai", "q1", "a", 3);
		// Each question keeps one answer: answering q1 for ogai takes q1's 3 points away from
		// ougai.
		call("UserData", "setLikeability", "ogai", "q1", "b", 4);
		assertEquals("0", call("UserData", "getLikeability", "ougai"));
		assertEquals("4", call("UserData", "getLikeability", "ogai"));
		JSONObject choice = new JSONObject(call("UserData", "getChoiceLikeability", "q1"));
		assertEquals("ogai", choice.getString("to"));
		assertEquals("b", choice.getString("answer"));
		assertEquals(4, choice.getInt("point"));
	}

	@Test
	public void emptyCasesAndErrors() throws Exception {
		// An unanswered question gives an empty string, while an unknown character's likeability
		// is "0".
		assertEquals("", call("UserData", "getChoiceLikeability", "q9"));
		assertEquals("0", call("UserData", "getLikeability", "nobody"));
		BelsalinApplication.getSharedPreferences().edit().clear().commit();
		assertNull(new UserDataRepository().loadUserData());
		// Text that does not parse as user data makes loadUserData throw a UserDataException with
		// code 203002.
		BelsalinApplication.getSharedPreferences().edit().putString("userData", "broken").commit();
		try {
			new UserDataRepository().loadUserData();
			fail();
		} catch (UserDataException e) {
			assertEquals(203002, e.getCode());
		}
		// Without the point argument setLikeability gives 204001, and an unknown action gives
		// 204099.
		assertEquals(204001, errorCode("UserData", "setLikeability", "ougai", "q1", "a"));
		assertEquals(204099, errorCode("UserData", "deleteUserData"));
	}
}
