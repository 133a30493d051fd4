package com.calteren.wamiAPP.login;

/**
 * A Wami account signed in through Facebook, given to
 * {@link com.calteren.wamiAPP.interfaces.LoginListener#onSuccess(WamiFBUser, com.calteren.wamiAPP.interfaces.LoginListener.LoginResponse)}.
 * The app offers no Facebook login yet, so nothing makes one.
 */
public class WamiFBUser {
}
