/*
 * Reads the current resources configuration to report orientation, the screen size class, a
 * combined size-and-orientation code and whether the device counts as a tablet. Every method reads
 * the configuration again on each call, so results follow rotation and configuration changes.
 */
package com.calteren.wamiAPP.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {

	/**
	 * Codes returned by getConfiguration. UNDEFINED (0) is used when the size class is none of
	 * small, normal, large or xlarge.
	 */
	public static final int UNDEFINED = 0;
	public static final int SMALL_PORTRAIT = 1;
	public static final int NORMAL_PORTRAIT = 2;
	public static final int LARGE_PORTRAIT = 3;
	public static final int XLARGE_PORTRAIT = 4;
	public static final int SMALL_LANDSCAPE = 5;
	public static final int NORMAL_LANDSCAPE = 6;
	public static final int LARGE_LANDSCAPE = 7;
	public static final int XLARGE_LANDSCAPE = 8;

	
	
	/**
	 * Only ORIENTATION_PORTRAIT gives true, so an undefined orientation makes both this and
	 * isInLandscapeOrientation return false.
	 */
	public static boolean isInPortraitOrientation(Context context) {
		boolean rslt = false;
		
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			rslt = true;
		}
		
		return rslt;
	}


	public static boolean isInLandscapeOrientation(Context context) {
		boolean rslt = false;
		
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			rslt = true;
		}
		
		return rslt;
	}
	
	
	
	/**
	 * screenLayout packs several flags, so the value is masked with SCREENLAYOUT_SIZE_MASK before
	 * the size class is compared.
	 */
	public static boolean isSmallScreenSize(Context context) {
		boolean rslt = false;
		
		if ((context.getResources().getConfiguration().screenLayout 
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			rslt = true;
		}
		
		return rslt;
	}
	
	
	
	public static boolean isNormalScreenSize(Context context) {
		boolean rslt = false;
		
		if ((context.getResources().getConfiguration().screenLayout 
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			rslt = true;
		}
		
		return rslt;
	}
	
	
	public static boolean isLargeScreenSize(Context context) {
		boolean rslt = false;
		
		if ((context.getResources().getConfiguration().screenLayout 
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			rslt = true;
		}
		
		return rslt;
	}
	
	public static boolean isXLargeScreenSize(Context context) {
		boolean rslt = false;
		
		if ((context.getResources().getConfiguration().screenLayout 
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			rslt = true;
		}
		
		return rslt;
	}
	
	/*
	 * Combines screen size and orientation into one of the constants above
	 */
	public static int getConfiguration(Context context) {
		int rslt;
		int screenSize = context.getResources().getConfiguration().screenLayout;
		// Masking keeps only the size bits; without it, the other layout flags in screenLayout
		// would keep every case from matching.
		screenSize &= Configuration.SCREENLAYOUT_SIZE_MASK;
		int orientation = context.getResources().getConfiguration().orientation; 
		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			// Any orientation other than portrait, including an undefined one, maps to the
			// landscape code.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) 
				rslt = SMALL_PORTRAIT;
			else
				rslt = SMALL_LANDSCAPE;
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			if (orientation == Configuration.ORIENTATION_PORTRAIT) 
				rslt = NORMAL_PORTRAIT;
			else
				rslt = NORMAL_LANDSCAPE;
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			if (orientation == Configuration.ORIENTATION_PORTRAIT) 
				rslt = LARGE_PORTRAIT;
			else
				rslt = LARGE_LANDSCAPE;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			if (orientation == Configuration.ORIENTATION_PORTRAIT) 
				rslt = XLARGE_PORTRAIT;
			else
				rslt = XLARGE_LANDSCAPE;
			break;
		default:
			rslt = UNDEFINED;
		}
		
		return rslt;
	}

	
	/*
	 *  Determine if current device belongs to the 'tablet'-class or 'phone'-class devices
	 *  Remember that a tablet may be in landscape or portrait orientation...
	 */
	public static boolean isTablet(Context context) {
		boolean rslt = false;
		int screenSize = context.getResources().getConfiguration().screenLayout & 
				Configuration.SCREENLAYOUT_SIZE_MASK;
		// Large and xlarge screens count as tablets in either orientation; small and normal
		// screens do not.
		if ((screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) ||
			(screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
			rslt = true;
		}
		
		return rslt;
	}
	
	
	
}
