package com.minonex.notiforiphone;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device camera as a phone has it: one opener holds it at a time, and Camera.open throws, as
 * when another app holds it, until the holder releases it. Tests that need this name it in their
 * Config.
 */
@Implements(Camera.class)
public class OneHolderCamera extends ShadowCamera
{
	private static Camera holder;

	@Implementation
	protected static Camera open()
	{
		if (holder != null)
		{
			throw new RuntimeException("Fail to connect to camera service");
		}
		holder = ShadowCamera.open();
		return holder;
	}

	@Implementation
	protected void release()
	{
		super.release();
		holder = null;
	}
}
