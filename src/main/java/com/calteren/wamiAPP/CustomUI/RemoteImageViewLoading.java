/*
 * Callback for handing over a loaded bitmap together with its name.
 */
package com.calteren.wamiAPP.CustomUI;

import android.graphics.Bitmap;

public interface RemoteImageViewLoading
{
	public void onRemoteImageViewFinishLoading(Bitmap bmp, String name);
	
}
