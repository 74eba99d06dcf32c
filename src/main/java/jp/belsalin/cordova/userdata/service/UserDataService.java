/*
 * Keeps, for each character, which stills, dramas and scenarios are released and which answer and
 * points were given for each choice. All of it lives in one in-memory list, loaded once from
 * UserDataRepository and written back after each change. Public methods go through private load
 * helpers, which find an entry by its order string or create and append one. Write methods are
 * synchronized on the single instance and save the whole list after mutating it. Read methods are
 * not synchronized, and any entries they add stay unsaved until the next write.
 */
package jp.belsalin.cordova.userdata.service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.belsalin.cordova.repository.UserDataRepository;
import jp.belsalin.cordova.userdata.service.exception.UserDataException;
import jp.belsalin.cordova.userdata.vo.Character;
import jp.belsalin.cordova.userdata.vo.Drama;
import jp.belsalin.cordova.userdata.vo.Likeability;
import jp.belsalin.cordova.userdata.vo.Scenario;
import jp.belsalin.cordova.userdata.vo.Still;

public class UserDataService {

	/**
	 * String forms returned by the flag getters: FLAG_ENABLE for a released item, FLAG_UNENABLE
	 * otherwise.
	 */
	static final String FLAG_ENABLE = "1";
	static final String FLAG_UNENABLE = "0";

	/**
	 * Created eagerly at class initialization, so the repository load in the constructor runs
	 * once.
	 */
	private static final UserDataService instance = new UserDataService();

	public static UserDataService getInstance() {
		return instance;
	}

	private UserDataRepository userDataRepository = new UserDataRepository();

	/**
	 * Shared by all methods; getUserData hands out this same list and clearUserData replaces it.
	 */
	private List<Character> characterList;

	private UserDataService() {
		// If the load throws or returns null, the service starts with an empty list instead of
		// failing construction.
		try {
			this.characterList = this.userDataRepository.loadUserData();
		} catch (Exception e) {
		}

		if (this.characterList == null) {
			this.characterList = new ArrayList<Character>();
		}
	}

	// is_released -> true
	public synchronized void enableStillFlag(String characterOrder, String stillOrder) throws UserDataException {
		Still still = this.loadStill(characterOrder, stillOrder);
		still.setIsReleased(Boolean.TRUE);

		// Saves the whole list, so a Still that loadStill just created for a new character or
		// order is persisted together with its flag.
		this.userDataRepository.saveUserData(this.characterList);
	}

	// is_released return "1" or "0"
	public String getStillFlag(String characterOrder, String stillOrder) throws UserDataException {
		Still still = this.loadStill(characterOrder, stillOrder);
		// Reading a flag for an unknown order creates an unreleased Still and answers "0"; that
		// entry is kept in memory only.
		return still.getIsReleased() ? FLAG_ENABLE : FLAG_UNENABLE;
	}

	// is_released -> true
	public synchronized void enableDramaFlag(String characterOrder, String dramaOrder) throws UserDataException {
		Drama drama = this.loadDrama(characterOrder, dramaOrder);
		drama.setIsReleaed(Boolean.TRUE);

		this.userDataRepository.saveUserData(this.characterList);
	}

	// is_released return "1" or "0"
	public String getDramaFlag(String characterOrder, String dramaOrder) throws UserDataException {
		Drama drama = this.loadDrama(characterOrder, dramaOrder);
		return drama.getIsReleaed() ? FLAG_ENABLE : FLAG_UNENABLE;
	}

	// is_released -> true
	public synchronized void enableScenarioFlag(String characterOrder, String scenarioOrder) throws UserDataException {
		Scenario scenario = this.loadScenario(characterOrder, scenarioOrder);
		scenario.setIsReleased(Boolean.TRUE);

		this.userDataRepository.saveUserData(this.characterList);
	}

	// is_released return "1" or "0"
	public String getScenarioFlag(String characterOrder, String scenarioOrder) throws UserDataException {
		Scenario scenario = this.loadScenario(characterOrder, scenarioOrder);
		return scenario.getIsReleased() ? FLAG_ENABLE : FLAG_UNENABLE;
	}

	/**
	 * Any exception inside, including one from saving, is printed and not passed to the caller.
	 */
	public synchronized void setLikeability(String characterOrder, String choiceOrder, String answer, int point) throws UserDataException {
		try {
			// Removes this choice from every character first, so the load below always creates a
			// fresh entry under characterOrder: if "c1" was stored for "A" with 3 points and this
			// runs for "B" with 5, A's total drops by 3 and B's rises by 5.
			this.deleteLikeability(choiceOrder);
			Likeability likeability = this.loadLikeability(characterOrder, choiceOrder);
			likeability.setAnswer(answer);
			likeability.setPoint(point);
			likeability.setTo(characterOrder);
			this.userDataRepository.saveUserData(this.characterList);
		} catch (Exception e) {
		   e.printStackTrace();
		}
	}

	/**
	 * Sums the points of every entry in the character's list; for example 3, -1 and 5 give 7, and
	 * a null id or a null list gives 0.
	 */
	public int getLikeability(String characterOrder) throws UserDataException {

		int point = 0;
		// For an id not yet present, this appends a new Character with an empty list, so the sum
		// is 0.
		Character target = this.loadCharacter(characterOrder);

		if (target != null && target.getPonitList() != null) {
			for (Likeability likeability : target.getPonitList()) {
				point += likeability.getPoint();
			}

			return point;
		} else {
			return point;
		}
	}

	/**
	 * Scans characters in list order and returns the first entry with this choice order, or null
	 * when none matches or choiceOrder is null.
	 */
	public Likeability getChoiceLikeability(String choiceOrder) throws UserDataException {

		if (choiceOrder != null) {

			for (Character character : this.characterList) {

				List<Likeability> likeabilities = character.getPonitList();
				for (Likeability likeability : likeabilities) {
					if (choiceOrder.equals(likeability.getChoiceOrder())) {
						// An entry without a target is given the owning character's id; this
						// change is not saved here.
						if (likeability.getTo() == null) {
						   likeability.setTo(character.getCharacterId());
						}
						return likeability;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns the live list, not a copy, so caller changes alter service state without being
	 * saved.
	 */
	public List<Character> getUserData() {
		return this.characterList;
	}

	public synchronized void clearUserData() throws UserDataException {
		this.characterList = new ArrayList<Character>();
		this.userDataRepository.saveUserData(this.characterList);
	}

	/**
	 * Matches by characterId in list order and, on a miss, appends a new Character; it returns
	 * null only for a null id.
	 */
	private Character loadCharacter(String characterOrder) {
		if (characterOrder != null) {
			for (Character character : this.characterList) {
				if (characterOrder.equals(character.getCharacterId())) {
					return character;
				}
			}

			Character character = new Character(characterOrder);
			this.characterList.add(character);

			return character;
		} else {
			return null;
		}
	}

	private Still loadStill(String characterOrder, String stillOrder) {
		if (stillOrder == null) {
			return null;
		}

		Character character = this.loadCharacter(characterOrder);

		// A null list is replaced by a new one attached to the character, so the created Still is
		// found on the next lookup.
		List<Still> stillList = character.getStillList();
		if (stillList != null) {
			for (Still still : stillList) {
				if (stillOrder.equals(still.getStillOrder())) {
					return still;
				}
			}
		} else {
			stillList = new ArrayList<Still>();
			character.setStillList(stillList);
		}

		Still still = new Still(stillOrder);
		stillList.add(still);

		return still;
	}

	private Drama loadDrama(String characterOrder, String dramaOrder) {
		if (dramaOrder == null) {
			return null;
		}

		Character character = this.loadCharacter(characterOrder);

		List<Drama> dramaList = character.getDramaList();
		if (dramaList != null) {
			for (Drama drama : dramaList) {
				if (dramaOrder.equals(drama.getDramaOrder())) {
					return drama;
				}
			}
		} else {
			dramaList = new ArrayList<Drama>();
			character.setDramaList(dramaList);
		}

		Drama drama = new Drama(dramaOrder);
		dramaList.add(drama);

		return drama;
	}

	private Scenario loadScenario(String characterOrder, String scenarioOrder) {
		if (scenarioOrder != null) {
			Character character = this.loadCharacter(characterOrder);

			List<Scenario> scenarioList = character.getScenarioList();
			for (Scenario scenario : scenarioList) {
				if (scenarioOrder.equals(scenario.getScenarioOrder())) {
					return scenario;
				}
			}

			Scenario scenario = new Scenario(scenarioOrder);
			scenarioList.add(scenario);

			return scenario;
		} else {
			return null;
		}
	}

	/**
	 * setLikeability calls this only after deleteLikeability, so on that path it always appends a
	 * new entry.
	 */
	private Likeability loadLikeability(String characterOrder, String choiceOrder) {
		if (choiceOrder != null) {

			Character character = this.loadCharacter(characterOrder);

			List<Likeability> likeabilities = character.getPonitList();
			for (Likeability likeability : likeabilities) {
				if (choiceOrder.equals(likeability.getChoiceOrder())) {
					return likeability;
				}
			}

			Likeability likeability = new Likeability(choiceOrder);
			likeabilities.add(likeability);

			return likeability;
		} else {
			return null;
		}
	}

	/**
	 * Uses the iterator's remove so entries can be dropped while walking; every match in every
	 * character is removed, not only the first.
	 */
	private void deleteLikeability(String choiceOrder) {
		if (choiceOrder != null) {
			for (Character character : this.characterList) {

				List<Likeability> likeabilities = character.getPonitList();
				for (Iterator<Likeability> iterator = likeabilities.iterator(); iterator.hasNext();) {
					Likeability likeability = iterator.next();
					if (choiceOrder.equals(likeability.getChoiceOrder())) {
						iterator.remove();
					}
               }
			}
		}
	}
}
