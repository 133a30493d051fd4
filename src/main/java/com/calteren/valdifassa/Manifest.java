package com.calteren.valdifassa;

/**
 * Permission names carry the package prefix com.calteren.valdifassa.
 */
public final class Manifest {
	
	public static final class permission {
		public static final String C2D_MESSAGE = "com.calteren.valdifassa.permission.C2D_MESSAGE";
		
		public static final String MAPS_RECEIVE = "com.calteren.valdifassa.permission.MAPS_RECEIVE";
	}
}
