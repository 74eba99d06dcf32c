/*
 * Release state of one still, keyed by its order string; it starts FALSE, and the service unboxes
 * the Boolean getter when turning it into a flag string.
 */
package jp.belsalin.cordova.userdata.vo;

import java.io.Serializable;

public class Still implements Serializable {
	private static final long serialVersionUID = -6942862111544076752L;

	private String stillOrder;
	private Boolean isReleased;

	public Still(String stillOrder) {
		this.stillOrder = stillOrder;
		this.isReleased = Boolean.FALSE;
	}

	public String getStillOrder() {
		return stillOrder;
	}

	public void setStillOrder(String stillOrder) {
		this.stillOrder = stillOrder;
	}

	public Boolean getIsReleased() {
		return isReleased;
	}

	public void setIsReleased(Boolean isReleased) {
		this.isReleased = isReleased;
	}
}
