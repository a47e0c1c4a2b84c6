/*
 * Forwards the package name of every posted notification as a broadcast, under the extra
 * "notification_event", to any receiver registered for that action. Nothing is filtered, so each
 * repost of a notification sends another broadcast.
 */
package com.beltelio.launcher;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * <h1>Escucha de notificaciones</h1>
 * Avisa a MainActivity del paquete de cada notificación publicada, para que parpadee su icono.
 */
public class NotificationListener extends NotificationListenerService
{
	@Override
	public void onNotificationPosted(StatusBarNotification sbn)
	{
		Intent intent = new Intent("com.beltelio.helplauncher.NOTIFICATION_LISTENER_EJ");
		intent.putExtra("notification_event", sbn.getPackageName());
		sendBroadcast(intent);
	}
}
