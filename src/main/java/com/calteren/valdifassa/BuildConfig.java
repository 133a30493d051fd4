package com.calteren.valdifassa;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
