/*
 * Release state of one drama, keyed by its order string; a new Drama starts with isReleaed FALSE,
 * which the service reports as "0".
 */
package jp.belsalin.cordova.userdata.vo;

import java.io.Serializable;

public class Drama implements Serializable {
	private static final long serialVersionUID = 6190492867394018956L;

	private String dramaOrder;
	private Boolean isReleaed;

	public Drama(String dramaOrder) {
		this.dramaOrder = dramaOrder;
		this.isReleaed = Boolean.FALSE;
	}

	public String getDramaOrder() {
		return dramaOrder;
	}
	public void setDramaOrder(String dramaOrder) {
		this.dramaOrder = dramaOrder;
	}
	public Boolean getIsReleaed() {
		return isReleaed;
	}
	public void setIsReleaed(Boolean isReleaed) {
		this.isReleaed = isReleaed;
	}
}
