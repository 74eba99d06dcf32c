/*
 * Holds one character's saved progress: its id plus lists of stills, dramas, scenarios and
 * likeability entries, and it is serializable so the whole character list can be stored. The
 * constructor gives every list an empty value, so a newly made character never holds a null list,
 * though the setters accept any list, null included.
 */
package jp.belsalin.cordova.userdata.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Character implements Serializable {

	private static final long serialVersionUID = 3510386830145824401L;

	private String characterId;

	private List<Still> stillList;

	private List<Drama> dramaList;

	private List<Scenario> scenarioList;

	/**
	 * Holds the Likeability entries whose points the service sums to get this character's total.
	 */
	private List<Likeability> ponitList;

	public Character(String characterId) {
		this.characterId = characterId;

		this.stillList = new ArrayList<Still>();
		this.dramaList = new ArrayList<Drama>();
		this.scenarioList = new ArrayList<Scenario>();
		this.ponitList = new ArrayList<Likeability>();
	}

	public List<Still> getStillList() {
		return stillList;
	}
	public void setStillList(List<Still> stillList) {
		this.stillList = stillList;
	}
	public List<Drama> getDramaList() {
		return dramaList;
	}
	public void setDramaList(List<Drama> dramaList) {
		this.dramaList = dramaList;
	}
	public List<Scenario> getScenarioList() {
		return scenarioList;
	}
	public void setScenarioList(List<Scenario> scenarioList) {
		this.scenarioList = scenarioList;
	}


	public List<Likeability> getPonitList() {
		return ponitList;
	}
	public void setPonitList(List<Likeability> ponitList) {
		this.ponitList = ponitList;
	}

	public String getCharacterId() {
		return characterId;
	}
	public void setCharacterId(String characterId) {
		this.characterId = characterId;
	}
}
