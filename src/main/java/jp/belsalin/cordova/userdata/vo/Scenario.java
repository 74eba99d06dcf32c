/*
 * Release state of one scenario, found by its order string; each new Scenario starts unreleased,
 * and the service only ever sets isReleased to TRUE.
 */
package jp.belsalin.cordova.userdata.vo;

import java.io.Serializable;

public class Scenario implements Serializable {
	private static final long serialVersionUID = 3896000171179706714L;

	private String scenarioOrder;
	private Boolean isReleased;

	public Scenario(String scenarioOrder) {
		this.scenarioOrder = scenarioOrder;
		this.isReleased = Boolean.FALSE;
	}

	public String getScenarioOrder() {
		return scenarioOrder;
	}

	public void setScenarioOrder(String scenarioOrder) {
		this.scenarioOrder = scenarioOrder;
	}

	public Boolean getIsReleased() {
		return isReleased;
	}

	public void setIsReleased(Boolean isReleased) {
		this.isReleased = isReleased;
	}
}
