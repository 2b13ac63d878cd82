/*
 * Runs briefly as a foreground service. Each start builds an ongoing notification titled with the
 * app name that opens CalculatorActivity, promotes the service to the foreground with it, then at
 * once drops it and stops.
 */
package calculator.applock;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.calculator.gallery.CalculatorActivity;

/**
 * Service helper.
 */
public class HelperService extends Service {
	/**
	 * Start Helper Service.
	 *
	 * @param context The context.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, HelperService.class);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Set Service Foreground and add Notification.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, CalculatorActivity.class), 0);

		String title = getString(R.string.app_name);
		String body = getString(R.string.app_name);

		NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
		notification.setSmallIcon(R.drawable.ic_transparent);
		notification.setContentTitle(title);
		notification.setContentText(body);
		notification.setWhen(System.currentTimeMillis());
		notification.setContentIntent(pendingIntent);
		notification.setOngoing(true);

		startForeground(11259186, notification.build());
		// stopForeground(true) also removes the notification. START_NOT_STICKY keeps the system
		// from restarting the service after stopSelf.
		stopForeground(true);
		stopSelf();

		return Service.START_NOT_STICKY;
	}
}
