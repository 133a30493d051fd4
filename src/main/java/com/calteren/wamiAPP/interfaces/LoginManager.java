/*
 * Declares the login screen actions plus the integer result codes NOT_FOUND, UNAUTHORIZED,
 * NO_CONNECTIVITY and UNKNOWN.
 */
package com.calteren.wamiAPP.interfaces;

public interface LoginManager {
	
	void signupByEmail();
	
	void loginExistingAccount();
	
	void skip();
	
	void startNextActivity(int resultCode);

	public static final int NOT_FOUND = 404;
	public static final int UNAUTHORIZED = 401;
	public static final int NO_CONNECTIVITY = 999;
	public static final int UNKNOWN = 400;
	
}
