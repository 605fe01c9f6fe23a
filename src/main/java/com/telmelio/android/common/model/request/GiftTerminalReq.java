/*
 * Builds an unsigned query for one gift, ?cardId=...&phoneId=..., with values inserted as given,
 * so an unset field is sent as the text null.
 */
package com.telmelio.android.common.model.request;

public class GiftTerminalReq extends RequestModel {
	private String cardId;
	private String phoneId;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getPhoneId() {
		return phoneId;
	}

	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	@Override
	public String toUrlString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("?cardId=" + cardId)
	      .append("&phoneId="+ phoneId);
		return buffer.toString();
	}

}
