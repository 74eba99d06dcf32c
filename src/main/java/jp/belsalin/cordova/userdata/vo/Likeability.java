/*
 * One answered choice. choiceOrder is fixed by the constructor and has no setter, while answer,
 * point and to are filled in afterwards. Being Serializable lets these objects travel inside a
 * serialized character list.
 */
package jp.belsalin.cordova.userdata.vo;

import java.io.Serializable;

/**
 * One answered choice and its likeability points, held by the character named in to.
 */
public class Likeability implements Serializable {
	private static final long serialVersionUID = -5208470713393766437L;

	private String choiceOrder;
	private String answer;
	/**
	 * Stays 0 until setPoint is called.
	 */
	private int point;
	private String to;

	public Likeability(String choiceOrder) {
		this.choiceOrder = choiceOrder;
	}

	public String getChoiceOrder() {
		return choiceOrder;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public int getPoint() {
		return point;
	}
	public void setPoint(int point) {
		this.point = point;
	}
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		this.to = to;
	}
}
