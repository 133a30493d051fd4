/*
 * Callbacks for a login result: onSuccess comes in two overloads, one for a User and one for a
 * WamiFBUser, each paired with a LoginResponse carrying an OID string, and onError passes a
 * message and code.
 */
package com.calteren.wamiAPP.interfaces;

import com.calteren.wamiAPP.login.User;
import com.calteren.wamiAPP.login.WamiFBUser;

public interface LoginListener extends WamiSessionListener {
	public interface LoginResponse {
		public static final String OID = "oid";
		String getOID();
		void setOID(String oid);
	}
	//response is the json answer
	void onSuccess(User user, LoginResponse response);
	
	void onSuccess(WamiFBUser fbuser, LoginResponse response);

	void onError(String message, int code);
}
