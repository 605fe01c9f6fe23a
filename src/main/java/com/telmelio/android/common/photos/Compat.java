/*
 * Posts the runnable on the view after one frame at sixty frames per second; in integer division
 * 1000 / 60 is 16 ms.
 */
package com.telmelio.android.common.photos;

import android.view.View;

public class Compat {
	
	private static final int SIXTY_FPS_INTERVAL = 1000 / 60;
		
	public static void postOnAnimation( View view, Runnable runnable ) {
		view.postDelayed( runnable, SIXTY_FPS_INTERVAL );
	}

}
