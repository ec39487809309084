/*
 * Holds the permission name the command receiver requires from broadcast senders.
 */
package com.minonex.notiforiphone;

public final class Permissions {

	public static final class C2dMessage {
		public static final String C2D_MESSAGE_PERMISSION = "com.minonex.notiforiphone.permission.C2D_MESSAGE";
	}
}
