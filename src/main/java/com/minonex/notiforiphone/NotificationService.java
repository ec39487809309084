/*
 * Listens to the system notification stream and also controls media playback. onCreate registers a
 * CommandReceiver for the "com.noti.NOTIFICATION_LISTENER_SERVICE" action, writes access state to
 * the "SAVE" preferences, starts the status bar service, may start or hide the smart control, and
 * builds the RemoteController last. Each posted notification sends a "list_noty" command on that
 * action; the receiver runs a LoadNotificationsTask, which turns the active notifications into
 * NotifiModel objects and broadcasts them back on the same action. Clients that bind with the RC
 * control action get a LocalBinder and must call registerRemoteController before seeking or
 * reading the position; controller events go to a single forwarding listener.
 */
package com.minonex.notiforiphone;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RemoteController;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.minonex.notiforiphone.models.NotifiModel;
import com.minonex.notiforiphone.service.ServiceSmartControl;
import com.minonex.notiforiphone.service.StatusBarNotificationService;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

@TargetApi(19)
public class NotificationService extends NotificationListenerService implements
		RemoteController.OnClientUpdateListener {

	/**
	 * Assigned only inside saveAccessState. onCreate calls that before it reads CONTROL_NOW, and
	 * onUnbind reads ACCESS from it later.
	 */
	private SharedPreferences prefs;

	/**
	 * Set first thing in onCreate. scaleIcon, the controller registration methods and onUnbind all
	 * depend on it.
	 */
	Context appContext;

	private Intent statusBarIntent;
	private boolean unusedFlag;

	/**
	 * Created at the end of onCreate with this service as its update listener. It only receives
	 * events after registerRemoteController succeeds.
	 */
	private RemoteController remoteController;
	/**
	 * Handed out by onBind only for the RC control action.
	 */
	private IBinder binder = new LocalBinder();
	/**
	 * Both sizes are passed to setArtworkConfiguration when the controller is registered.
	 */
	private static final int ARTWORK_WIDTH = 1024;
	private static final int ARTWORK_HEIGHT = 1024;

	/**
	 * Null until setClientUpdateListener is called, so every forwarding callback checks it first.
	 * A later call replaces the earlier listener.
	 */
	private RemoteController.OnClientUpdateListener clientUpdateListener;

	/**
	 * Casts straight to BitmapDrawable, so any other drawable type throws ClassCastException. The
	 * scaling ignores aspect ratio and uses no filtering: for example, a 96x48 bitmap becomes
	 * 40x40, stretched vertically.
	 */
	private Drawable scaleIcon(Drawable drawable) {
		Drawable result = null;
		int sizeIcon = 40;
		Bitmap mBitmap = ((BitmapDrawable) drawable).getBitmap();
		Bitmap bitmapOrg = Bitmap.createScaledBitmap(mBitmap, sizeIcon,
				sizeIcon, false);
		result = new BitmapDrawable(appContext.getResources(), bitmapOrg);

		return result;
	}

	private CommandReceiver commandReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		// Only the custom action gets the local binder. Every other bind intent goes to the
		// superclass, which is how the system attaches this class as a notification listener.
		if (intent.getAction().equals(
				"com.minonex.notiforiphone.BIND_RC_CONTROL_SERVICE"))
			return binder;
		return super.onBind(intent);
	}

	public void registerRemoteController() {
		AudioManager audioManager = (AudioManager) appContext
				.getSystemService(Context.AUDIO_SERVICE);

		// A refused registration becomes an unchecked exception, which the binding client has to
		// expect.
		if (!audioManager.registerRemoteController(remoteController)) {
			throw new RuntimeException("Error while registering RemoteController!");
		}

		remoteController.setArtworkConfiguration(ARTWORK_WIDTH,
				ARTWORK_HEIGHT);

		// Asks the framework, through hidden APIs, for playback position updates so
		// getEstimatedMediaPosition has data to work from.
		setPlaybackPositionSync(remoteController, RemoteController.POSITION_SYNCHRONIZATION_CHECK);
	}

	  /**
	   * Accepts only the NONE and CHECK modes and throws for anything else. It then looks up the
	   * hidden AudioManager method that takes an IRemoteControlDisplay and a boolean, reads the
	   * controller's private mRcd display object, and invokes the method with true. Each
	   * reflection failure is rethrown as a RuntimeException that names the step that failed.
	   */
	  private void setPlaybackPositionSync(RemoteController controller, int playbackPositionSync) {
		    if (playbackPositionSync != RemoteController.POSITION_SYNCHRONIZATION_NONE
		        && playbackPositionSync != RemoteController.POSITION_SYNCHRONIZATION_CHECK) {
		      throw new IllegalArgumentException("Unknown synchronization mode " + playbackPositionSync);
		    }

		    Class<?> IRemoteControlDisplayClass;
		    try {
		      IRemoteControlDisplayClass = Class.forName("android.media.IRemoteControlDisplay");
		    } catch (ClassNotFoundException e) {
		      throw new RuntimeException("Class IRemoteControlDisplay doesn't exist,"
		          + " can't access it with reflection");
		    }

		    Method remoteControlDisplayWantsPlaybackPositionSync;
		    try {
		      remoteControlDisplayWantsPlaybackPositionSync =
		          AudioManager.class.getDeclaredMethod("remoteControlDisplayWantsPlaybackPositionSync",
		              IRemoteControlDisplayClass, boolean.class);
		      remoteControlDisplayWantsPlaybackPositionSync.setAccessible(true);
		    } catch (NoSuchMethodException e) {
		      throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync()" +
		          " doesn't exist, can't access it with reflection");
		    }
		    
		    Class<?> remoteControllerClass = RemoteController.class;
		    /* Hidden display object held by the RemoteController */
		    Object mRcd;
		    try {
		      Field mRcdField = remoteControllerClass.getDeclaredField("mRcd");
		      mRcdField.setAccessible(true);
		      mRcd = mRcdField.get(remoteController);
		    } catch (NoSuchFieldException e1) {
		      throw new RuntimeException("Field mRcd doesn't exist, can't access it with reflection");
		    } catch (IllegalAccessException e) {
		      throw new RuntimeException("Field mRcd can't be accessed - access denied");	
		    } catch (IllegalArgumentException e) {
		      throw new RuntimeException("Field mRcd can't be accessed - invalid argument");
		    }
		    AudioManager audioManager = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
		    try {
		      remoteControlDisplayWantsPlaybackPositionSync.invoke(audioManager,
		          IRemoteControlDisplayClass.cast(mRcd), true);
		    } catch (IllegalAccessException e) {
		      throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync()" +
		          " invocation failure - access denied");
		    } catch (IllegalArgumentException e) {
		      throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync()" +
		          " invocation failure - invalid arguments");
		    } catch (InvocationTargetException e) {
		      throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync()" +
		          " invocation failure - invalid invocation target");
		    }
		  }

		  public void seekTo(long progressMs) {
		    remoteController.seekTo(progressMs);
		  }

	/**
	 * Passing null stops the forwarding without any error.
	 */
	public void setClientUpdateListener(
			RemoteController.OnClientUpdateListener listener) {
		clientUpdateListener = listener;
	}

	public void unregisterRemoteController() {
		AudioManager audioManager = (AudioManager) appContext
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.unregisterRemoteController(remoteController);
	}

	public void next() {
		sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
	}
	
	public void previous() {
		sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
	}

	/**
	 * If either the PAUSE down or the PAUSE up event is rejected, the PLAY_PAUSE toggle is sent
	 * instead. This covers players that only handle the toggle key.
	 */
	public void pause() {
		if (!sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE)) {
			sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		}
	}

	public void play() {
		if (!sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY)) {
			sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		}
	}

	/**
	 * Sends a full key press, down then up. The up event is sent even when the down event was
	 * rejected, and the result is true only if both were accepted.
	 */
	private boolean sendMediaKey(int keyCode) {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		boolean s1 = remoteController.sendMediaKeyEvent(down);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
		boolean s2 = remoteController.sendMediaKeyEvent(up);
		return s1 && s2;
	}

	/**
	 * Returns current playback position in milliseconds. The position is
	 * automatically updated by the local remote client.
	 * 
	 * @return position in milliseconds
	 */
	public long getPlaybackPosition() {
		return remoteController.getEstimatedMediaPosition();
	}

	/**
	 * This callback and the four below pass each controller event unchanged to the registered
	 * listener.
	 */
	@Override
	public void onClientChange(boolean clearing) {
		if (clientUpdateListener != null) {
			clientUpdateListener.onClientChange(clearing);
		}

	}

	@Override
	public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
		if (clientUpdateListener != null) {
			clientUpdateListener.onClientMetadataUpdate(metadataEditor);
		}

	}

	@Override
	public void onClientPlaybackStateUpdate(int state) {
		if (clientUpdateListener != null) {
			clientUpdateListener.onClientPlaybackStateUpdate(state);
		}

	}

	@Override
	public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs,
			long currentPosMs, float speed) {
		if (clientUpdateListener != null) {
			clientUpdateListener.onClientPlaybackStateUpdate(state,
					stateChangeTimeMs, currentPosMs, speed);
		}

	}

	@Override
	public void onClientTransportControlUpdate(int transportControlFlags) {
		if (clientUpdateListener != null) {
			clientUpdateListener.onClientTransportControlUpdate(transportControlFlags);
		}

	}

	/* Get current notifications */
	private class LoadNotificationsTask extends
			AsyncTask<Void, Void, Void> {

		/**
		 * Each run fills its own list and reads it back in its onPostExecute, so a later run cannot
		 * replace it in between.
		 */
		ArrayList<NotifiModel> notifications;

		/**
		 * Runs off the main thread. Its list is read back in onPostExecute.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			notifications = new ArrayList<NotifiModel>();

			StatusBarNotification[] active = getActiveNotifications();
			if (active == null) {
				// Not yet connected to the system: there is no list to send.
				cancel(false);
				return null;
			}
			for (StatusBarNotification notif : active) {
				NotifiModel noty = new NotifiModel();

				noty.setPendingIntent(notif.getNotification().contentIntent);

				noty.setPostTime(notif.getPostTime());

				noty.setTag(notif.getTag());

				noty.setPackageName(notif.getPackageName());

				// Below API 21 a notification is identified by its id, from 21 on by its key. The
				// clear command in CommandReceiver uses the same split.
				if (Build.VERSION.SDK_INT < 21) {
					noty.setId(notif.getId());
				} else {
					String m = notif.getKey();
					noty.setKey(m);
				}

				noty.setClearable(notif.isClearable());
				/* Get text */
				try {
					// EXTRA_TEXT is preferred. Only when it is absent is the contentView stored,
					// so a model carries either text or remote views.
					if (notif.getNotification() != null
							&& notif.getNotification().extras != null) {

						if (notif.getNotification().extras
								.get(android.app.Notification.EXTRA_TEXT) != null) {

							String ticker = notif.getNotification().extras
									.get(android.app.Notification.EXTRA_TEXT)
									.toString();

							noty.setText(ticker);
						} else {
							RemoteViews remoteViews = notif
									.getNotification().contentView;
							if (remoteViews != null) {
								noty.setRemoteViews(remoteViews);
							}
						}

						if (notif.getNotification().extras
								.get(android.app.Notification.EXTRA_TITLE) != null) {
							String noti_title = notif.getNotification().extras
									.get(android.app.Notification.EXTRA_TITLE)
									.toString();
							noty.setTitle(noti_title);

						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				Context oContext = null;
				// The small icon is a resource id owned by the posting app, so it has to be loaded
				// through that package's context.
				try {
					oContext = getApplicationContext()
							.createPackageContext(notif.getPackageName(),
									0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				Drawable idrawable = oContext.getResources().getDrawable(
						notif.getNotification().icon);
				/* Get icon */
				if (notif.getNotification().largeIcon != null) {

					Bitmap bm = notif.getNotification().largeIcon;
					ByteArrayOutputStream stream = new ByteArrayOutputStream();

					// PNG is lossless, so Bitmap.compress ignores the quality value of 5 here.
					bm.compress(Bitmap.CompressFormat.PNG, 5, stream);
					byte[] byteArray = stream.toByteArray();
					noty.setIcon(byteArray);

				} else {
					try {
						Bitmap bitmap = null;
						if (idrawable instanceof BitmapDrawable) {
							bitmap = ((BitmapDrawable) idrawable)
									.getBitmap();
						} else {

							// A drawable that is not a bitmap is drawn onto a new ARGB_8888 bitmap
							// of its intrinsic size. For example, a 24x24 vector icon yields a
							// 24x24 bitmap.
							bitmap = Bitmap.createBitmap(
									idrawable.getIntrinsicWidth(),
									idrawable.getIntrinsicHeight(),
									Bitmap.Config.ARGB_8888);

							Canvas canvas = new Canvas(bitmap);
							idrawable.setBounds(0, 0, canvas.getWidth(),
									canvas.getHeight());
							idrawable.draw(canvas);

						}

						ByteArrayOutputStream stream = new ByteArrayOutputStream();

						bitmap.compress(Bitmap.CompressFormat.PNG, 5,
								stream);

						byte[] byteArray = stream.toByteArray();
						noty.setIcon(byteArray);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// Inserting at index 0 reverses the order returned by getActiveNotifications: the
				// array's last entry ends up first.
				notifications.add(0, noty);
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			// The broadcast is limited to this app's package. The same CommandReceiver gets it,
			// but it carries no command_notifull extra, so the receiver does nothing with it.
			super.onPostExecute(result);

			/* Send notifications to activity */
			Intent temp = new Intent(
					"com.noti.NOTIFICATION_LISTENER_SERVICE");

			temp.setPackage(getPackageName());
			// putParcelableArrayListExtra requires NotifiModel to be Parcelable.
			temp.putParcelableArrayListExtra("seri_notyfull", notifications);
			sendBroadcast(temp);

		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Set before anything else, because the controller built below is created from it.
		appContext = getApplicationContext();
		/* Receive commands sent to this service */
		commandReceiver = new CommandReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.noti.NOTIFICATION_LISTENER_SERVICE");
		// Only senders holding this permission can deliver commands to the receiver.
		registerReceiver(commandReceiver, intentFilter,
				Permissions.C2dMessage.C2D_MESSAGE_PERMISSION, null);

		statusBarIntent = new Intent(this,
				StatusBarNotificationService.class);

		// Must run before the preference read below, because this call is what assigns prefs.
		saveAccessState(true, false);

		startService(statusBarIntent);
		/* Show control large */
		boolean control_on = prefs.getBoolean("CONTROL_NOW", false);
		if (control_on) {
			// The default is "top". "bottom" starts ServiceSmartControl; any other value sends a
			// local broadcast asking for the list control to be hidden.
			String position = prefs.getString("position_smartcontrol", "top");

			if (position.equalsIgnoreCase("bottom")) {
				startService(new Intent(this, ServiceSmartControl.class));
			} else {
				sendHideListControl(true);
			}
		}

		// Created here but not registered. Binding clients call registerRemoteController
		// separately.
		remoteController = new RemoteController(appContext, this);

	}

	/**
	 * Sent through LocalBroadcastManager, so only receivers in this process see it.
	 */
	private void sendHideListControl(boolean isHide) {
		Intent intentRefresh = new Intent("hideListControl");
		intentRefresh.putExtra("hideListControl", isHide);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intentRefresh);

	}

	private void sendStartCommand() {
		Intent intentStart = new Intent("mOnStartCommand");
		intentStart.putExtra("message", "This is my message!");
		LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intentStart);
	}

	/**
	 * Both branches write ACCESS. Only the clear branch also resets CONTROL to false. onCreate
	 * passes (true, false) and onDestroy passes (false, true).
	 */
	private void saveAccessState(boolean save, boolean clearControllState) {
		if (!clearControllState) {
			prefs = getSharedPreferences("SAVE", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("ACCESS", save);
			editor.apply();
		} else {
			prefs = getSharedPreferences("SAVE", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("ACCESS", save);
			editor.putBoolean("CONTROL", false);
			editor.apply();
		}
	}

	@Override
	public void onDestroy() {

		// Cleanup stops the controller, marks access off and clears CONTROL, drops the receiver,
		// then stops both helper services.
		super.onDestroy();
		unregisterRemoteController();
		saveAccessState(false, true);
		unregisterReceiver(commandReceiver);
		// Stop notification bar
		stopService(new Intent(this, StatusBarNotificationService.class));

		// Stop smart control
		stopService(new Intent(this, ServiceSmartControl.class));

	}

	/**
	 * The list is not built here. The broadcast loops back to CommandReceiver, which starts a
	 * fresh LoadNotificationsTask, so every posting rebuilds and resends the whole list.
	 */
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {

		// ask the receiver to reload and send notifications
		Intent temp1 = new Intent("com.noti.NOTIFICATION_LISTENER_SERVICE");
		temp1.setPackage(getPackageName());
		temp1.putExtra("command_notifull", "list_noty");
		sendBroadcast(temp1);

	}

	/**
	 * Removals send nothing, so receivers only see a fresh list after the next posting or
	 * list_noty command.
	 */
	@Override
	public void onNotificationRemoved(StatusBarNotification arg0) {
	}

	@Override
	public boolean onUnbind(Intent intent) {

		// The status bar service is stopped only when ACCESS reads false, which is the value
		// onDestroy writes. The smart control service is stopped on every unbind.
		boolean access_off = prefs.getBoolean("ACCESS", false);
		if (!access_off) {
			appContext.stopService(new Intent(appContext,
					StatusBarNotificationService.class));
		}

		appContext.stopService(new Intent(appContext,
				ServiceSmartControl.class));

		return super.onUnbind(intent);
	}

	/**
	 * Lets in-process clients call the controller methods directly on this service instance.
	 */
	public class LocalBinder extends Binder {
		public NotificationService getService() {
			return NotificationService.this;
		}
	}

	/**
	 * Handles three commands, matched case-insensitively: clear one notification, reload and send
	 * the list, or clear all. Intents without command_notifull are ignored.
	 */
	@SuppressWarnings("deprecation")
	class CommandReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getStringExtra("command_notifull") != null) {

				if (intent.getStringExtra("command_notifull").equalsIgnoreCase(
						"clear_notifull")) {

					String pName = intent.getStringExtra("packager_notifull");
					String tagNotifull = intent
							.getStringExtra("tagNotifull");

					// Clear Notification
					if (Build.VERSION.SDK_INT < 21) {
						// The id arrives as a string, so a missing or non-numeric value throws
						// NumberFormatException here.
						int idNote = Integer.parseInt(intent
								.getStringExtra("idNotyRemove"));
						NotificationService.this.cancelNotification(pName,
								null, idNote);
					} else {
						// On API 21 and later the same extra carries the notification key rather
						// than a numeric id.
						String idNoty = intent.getStringExtra("idNotyRemove");
						NotificationService.this.cancelNotification(idNoty);

					}

				} else if (intent.getStringExtra("command_notifull")
						.equalsIgnoreCase("list_noty")) {

					// Each request creates a new task, since an AsyncTask instance can only be
					// executed once.
					new LoadNotificationsTask().execute();
				} else if (intent.getStringExtra("command_notifull")
						.equalsIgnoreCase("clear_all_notifull")) {
					NotificationService.this.cancelAllNotifications();
				}
			}
		}
	}

}
