package com.feedback;

/**
 * Stand-in for the Umeng feedback SDK's notification kinds (the SDK cannot be had here).
 */
public enum NotificationType {
	AlertDialog, NotificationBar
}
