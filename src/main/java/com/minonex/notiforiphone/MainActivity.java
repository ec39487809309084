/*
 * Main settings screen for the status bar overlay. It keeps its settings as flags in the "SAVE"
 * preferences file and tells other components about changes through local broadcasts
 * ("custom-event-name", "setColorStatusBar", "hideListControl", "changeBackground"). Each onResume
 * reloads those flags, syncs the switch images, restores the smart control (starting
 * ServiceSmartControl or broadcasting a hide, depending on the saved position), registers the
 * click handlers and records the screen size. onClick routes every row tap; most rows act only
 * when "ACCESS" is true and otherwise show the enable_inoty toast. prefs is first assigned in
 * onResume, so every handler depends on onResume having run.
 */
package com.minonex.notiforiphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.minonex.notiforiphone.dialog.CustomNameDialog;
import com.minonex.notiforiphone.service.ServiceSmartControl;
import com.minonex.notiforiphone.service.StatusBarNotificationService;
import com.minonex.notiforiphone.ultils.AppUtils;
import com.minonex.notiforiphone.ultils.FontsanTextViewCustom;
import com.madrid.lona.abc.AFC;

/**
 * Implements View.OnClickListener so that one onClick method serves every row that initViews
 * registers.
 */
public class MainActivity extends Activity implements View.OnClickListener
{
	private boolean signalOn = true;												/**  Biến check trạng thái bật tắt cường độ tín hiệu**/
	private boolean batteryOn = true;												/**  Biến check trạng thái bật tắt % pin**/
	private boolean controlOn = false;

	/**
	 * Cached copy of "ACCESS". onResume and some onClick branches refresh it; the text color,
	 * background and status bar color rows read it without refreshing.
	 */
	private boolean accessEnabled;													/**  Trạng thái ACCESS**/
	private TextView enableText;
	private RelativeLayout signalLayout, batteryLayout, backgroundLayout, statusbarColorLayout, enableLayout, mobileNameLayout, formatTimeLayout, controlLayout;	/**  Các view trong màn hình chính**/
	/**
	 * Null until the first onResume; showStatusbarColorDialog's Ok button also reassigns it to the
	 * same "SAVE" file.
	 */
	private SharedPreferences prefs;												/**  prefernce**/
	private Intent serviceIntent;

	private Animation inAnimation, outAnimation;
	private ImageView controlImage;

	/**
	 * Thiết lập các giá trị cho các view
	 */
	private void initViews()
	{
		// Runs on every onResume. Each setOnClickListener call replaces the earlier listener, so
		// resuming again does not stack handlers.
		enableText = (TextView) findViewById(R.id.tv_enable_inoty);
		enableLayout = (RelativeLayout) findViewById(R.id.ln_enable);				/** Layout mở cài đặt quyền thông báo**/
		batteryLayout = (RelativeLayout) findViewById(R.id.ln_battery);				/** Layout bật tắt % pin**/
		signalLayout = (RelativeLayout) findViewById(R.id.ln_signal);				/** Layout bật tắt cường độ sóng**/
		mobileNameLayout = (RelativeLayout) findViewById(R.id.ln_mobiname);			/** Layout đổi tên máy**/
		formatTimeLayout = (RelativeLayout) findViewById(R.id.ln_formatTime);		/** Layout định dạng ngày giờ**/
		controlLayout = (RelativeLayout) findViewById(R.id.rlt_control);			/** Layout cài smartcontrol**/

		backgroundLayout = (RelativeLayout) findViewById(R.id.ln_background);		/** Layout cài đặt hình nền bên trong app**/
		statusbarColorLayout = (RelativeLayout) findViewById(R.id.ln_statusbarColor);/** Layout cài màu statusbar**/

		controlImage = (ImageView) findViewById(R.id.img_control);

		enableLayout.setOnClickListener(this);
		signalLayout.setOnClickListener(this);
		mobileNameLayout.setOnClickListener(this);
		batteryLayout.setOnClickListener(this);
		formatTimeLayout.setOnClickListener(this);
		controlLayout.setOnClickListener(this);
		backgroundLayout.setOnClickListener(this);
		statusbarColorLayout.setOnClickListener(this);
		// The text color row is not kept in a field because only its click is needed.
		findViewById(R.id.ln_textColor).setOnClickListener(this);
	}

	/**
	 * Sent through LocalBroadcastManager, so only receivers registered with it in this process get
	 * the color, in the "color" extra.
	 */
	private void broadcastStatusbarColor(int color)
	{
		Intent intent = new Intent("setColorStatusBar");
		intent.putExtra("color", color);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * The "hideListControl" extra carries true to hide and false to show.
	 */
	private void broadcastHideControl(boolean isHide)
	{
		Intent intent = new Intent("hideListControl");
		intent.putExtra("hideListControl", isHide);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Asks where the smart control goes. Either choice sets "CONTROL_NOW" to true and turns the
	 * switch image on.
	 */
	private void showControlDialog()
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_enable_control_smart);

		FontsanTextViewCustom tvTop = (FontsanTextViewCustom) dialog.findViewById(R.id.tv_Top);
		FontsanTextViewCustom tvBottom = (FontsanTextViewCustom) dialog.findViewById(R.id.tv_Bottom);

		tvTop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				// Top placement hides the list through a broadcast and stops ServiceSmartControl;
				// bottom placement does the reverse.
				broadcastHideControl(true);
				controlImage.setBackgroundResource(R.drawable.switch_on);

				// Stopping a service that is not running has no effect, so this is fine even on
				// the first enable.
				stopService(new Intent(MainActivity.this, ServiceSmartControl.class));
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("CONTROL_NOW", true);
				editor.putString("position_smartcontrol", "top");
				editor.apply();

				dialog.dismiss();
				Toast.makeText(MainActivity.this, "Saved", Toast.LENGTH_SHORT).show();
			}
		});

		tvBottom.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("CONTROL_NOW", true);
				editor.putString("position_smartcontrol", "bottom");
				editor.apply();

				// The position is saved before the service starts, matching the order onResume
				// uses when it restores "bottom".
				startService(new Intent(MainActivity.this, ServiceSmartControl.class));

				broadcastHideControl(false);

				controlImage.setBackgroundResource(R.drawable.switch_on);
				Toast.makeText(MainActivity.this, "Saved", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Hiển thị dialog chọn màu cho statusbar
	 */
	private void showStatusbarColorDialog()
	{
		// The picker always opens on blue, not the saved color. Every drag broadcasts a live
		// preview; only Ok saves the color to "SETSTATUSBAR", and Cancel rebroadcasts the saved
		// color to undo the preview.
		ColorPickerDialogBuilder.with(MainActivity.this)
			.setTitle("Choose color")
			.initialColor(Color.BLUE)
			.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
			.density(12)
			.setColorEditTextColor(Color.BLACK)
			.setOnColorChangedListener(new OnColorChangedListener() {
				public void onColorChanged(int selectedColor)
				{
					broadcastStatusbarColor(selectedColor);
				}
			})
			.setOnColorSelectedListener(new OnColorSelectedListener() {
				@Override
				public void onColorSelected(int selectedColor)
				{

				}
			})
			.setPositiveButton("Ok", new ColorPickerClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors)
				{
					//Save selected color
					prefs = getSharedPreferences("SAVE", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("SETSTATUSBAR", selectedColor);
					editor.apply();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					//Load previous color
					int previousColor = prefs.getInt("SETSTATUSBAR", Color.BLACK);
					broadcastStatusbarColor(previousColor);
				}
			})
			.showColorEdit(true)
			.build()
			.show();
	}

	/**
	 *  Bật tắt cường độ sóng
	 */
	private void toggleSignal()
	{
		// Reads the saved value instead of the field, so the flip always starts from the stored
		// state. For example, a stored true shows the off image and saves false.
		signalOn = prefs.getBoolean("SIGNAL",true);
		if (signalOn)
		{
			findViewById(R.id.img_signal).setBackgroundResource(R.drawable.switch_off);
			signalOn = false;
		}
		else
		{
			findViewById(R.id.img_signal).setBackgroundResource(R.drawable.switch_on);
			signalOn = true;
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("SIGNAL", signalOn);
		editor.apply();

		// The refresh broadcast goes out only when "ACCESS" is true; onClick already checks that
		// before calling.
		if (prefs.getBoolean("ACCESS", false))
		{
			broadcastCustomEvent();
		}
	}

	/**
	 *  Bật tắt %pin
	 */
	private void toggleBattery()
	{
		batteryOn = prefs.getBoolean("BATTERY",true);
		if (batteryOn)
		{
			findViewById(R.id.img_batty).setBackgroundResource(R.drawable.switch_off);
			batteryOn = false;
		}
		else
		{
			findViewById(R.id.img_batty).setBackgroundResource(R.drawable.switch_on);
			batteryOn = true;
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("BATTERY", batteryOn);
		editor.apply();

		if (prefs.getBoolean("ACCESS", false))
		{
			broadcastCustomEvent();
		}
	}

	/**
	 * The intent carries only a fixed message, not the changed value.
	 */
	private void broadcastCustomEvent()
	{
		Intent intent = new Intent("custom-event-name");
		intent.putExtra("message", "This is my message!");

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Mở google play
	 */
	private void rateApp()
	{
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

		try
		{
			startActivity(goToMarket);
		}
		catch (ActivityNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Lưu kích thước màn hình
	 */
	private void saveScreenSize()
	{
		// getHeight and getWidth give the current orientation's size in pixels, and this runs on
		// every resume, so the stored values follow the latest orientation.
		android.view.Display display = ((android.view.WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("FULL_SCREEN_HEIGHT", display.getHeight());
		editor.putInt("FULL_SCREEN_WIDTH", display.getWidth());
		editor.apply();
	}

	/**
	 * Hiển thị dialog đổi hình background
	 */
	private void showBackgroundDialog()
	{
		// Offers two ways to set the background: pick from the gallery or open
		// ActivitySetBackground.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_setbackground);
		dialog.setTitle("Enter your new email");

		FontsanTextViewCustom textViewGallery = (FontsanTextViewCustom) dialog.findViewById(R.id.tv_gallery);
		FontsanTextViewCustom textViewNewBackground = (FontsanTextViewCustom) dialog.findViewById(R.id.tv_newbg);

		textViewGallery.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Request code 1 is the one onActivityResult checks.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 1);

				dialog.dismiss();
			}
		});

		textViewNewBackground.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Slides the next screen in from the right, with no exit animation for this one.
				Intent intent = new Intent(MainActivity.this, ActivitySetBackground.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right, 0);

				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Notifies listeners that "link_background" or the background flags have changed.
	 */
	private void broadcastBackgroundChanged()
	{
		Intent intent = new Intent("changeBackground");
		intent.putExtra("message", "Changed background!");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on a gallery pick (request 1) that returned RESULT_OK with non-null data; any
		// other result is ignored.
		if (requestCode == 1)
		{
			if (resultCode == RESULT_OK)
			{
				if (data != null)
				{
					/**  Lấy link ảnh**/
					String path = AppUtils.getPath(this, data.getData());

					/**Lưu link và các trạng thái setbackground**/
					SharedPreferences.Editor editor = prefs.edit();
					// Concatenating with "" stores the text "null" when getPath returns null,
					// rather than leaving the key unset.
					editor.putString("link_background", "" + path);
					// Marks the gallery image as the current background source by clearing
					// "setbackground" and setting "set_background_gallery".
					editor.putBoolean("setbackground", false);
					editor.putBoolean("set_background_gallery",true);
					editor.apply();

					broadcastBackgroundChanged();

					Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// "check" lives in the separate "inoty" file. 0 means the user has not yet agreed to rate,
		// so the dialog appears.
		final SharedPreferences.Editor editor = getSharedPreferences("inoty", Context.MODE_PRIVATE).edit();
		int check = getSharedPreferences("inoty", Context.MODE_PRIVATE).getInt("check", 0);
		if (check == 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Please go to the Play Store and rate your 5 favorite apps");

			// Later closes the screen without saving anything, so the prompt comes back on the
			// next back press.
			builder.setNeutralButton("Later", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					MainActivity.this.finish();
				}
			});

			// Yes saves check = 1 so the prompt never appears again, then opens the store; it does
			// not finish this activity.
			builder.setPositiveButton("Yes", new AlertDialog.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					editor.putInt("check", 1);
					editor.apply();
					rateApp();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			finish();
		}
	}

	/**  Hàm xử lý sự kiện khi click các view**/
	@Override
	public void onClick(View v)
	{
		// Rows that refresh accessEnabled here read "ACCESS" at click time; the others use the
		// value cached from the last refresh.
		switch (v.getId())
		{
			case R.id.ln_enable:
				// Opens the system screen where the user grants notification listener access.
				startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
				break;
			case R.id.ln_mobiname:
				accessEnabled = prefs.getBoolean("ACCESS",false);
				if (accessEnabled)
				{
					CustomNameDialog customNameDialog = new CustomNameDialog(MainActivity.this);
					customNameDialog.show();
				}
				else
				{
					Toast.makeText(this,""+getResources().getString(R.string.enable_inoty), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ln_battery:
				accessEnabled = prefs.getBoolean("ACCESS",false);
				if (accessEnabled)
				{
					toggleBattery();
				}
				else
				{
					Toast.makeText(this,""+getResources().getString(R.string.enable_inoty), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ln_signal:
				accessEnabled = prefs.getBoolean("ACCESS",false);
				if (accessEnabled)
				{
					toggleSignal();
				}
				else
				{
					Toast.makeText(this,""+getResources().getString(R.string.enable_inoty), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ln_formatTime:
				accessEnabled = prefs.getBoolean("ACCESS",false);
				if (accessEnabled)
				{
					startActivity(new Intent(MainActivity.this, ActivitySelectFormatTime.class));
				}
				else
				{
					Toast.makeText(this,""+getResources().getString(R.string.enable_inoty), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ln_textColor:
				// accessEnabled is not reloaded in this branch, so it reflects the last onResume
				// or the last row that refreshed it.
				if (accessEnabled)
				{
					startActivity(new Intent(MainActivity.this, ActivitySetTextStatusbar.class));
				}
				else
				{
					Toast.makeText(this,""+getResources().getString(R.string.enable_inoty), Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.ln_background:
				if (accessEnabled)
				{
					showBackgroundDialog();
				}
				else
				{
					Toast.makeText(this,""+getResources().getString(R.string.enable_inoty), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ln_statusbarColor:
				if (accessEnabled)
				{
					showStatusbarColorDialog();
				}
				else
				{
					Toast.makeText(this,""+getResources().getString(R.string.enable_inoty), Toast.LENGTH_SHORT).show();
				}
				break;


			// Acts as a toggle. If the control is on, it is turned off whatever "ACCESS" is;
			// turning it on needs "ACCESS" and goes through the position dialog.
			case R.id.rlt_control:
				accessEnabled = prefs.getBoolean("ACCESS",false);
				controlOn = prefs.getBoolean("CONTROL",false);
				if (prefs.getBoolean("CONTROL_NOW", false))
				{
					controlImage.setBackgroundResource(R.drawable.switch_off);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("CONTROL_NOW", false);
					editor.apply();

					stopService(new Intent(this, ServiceSmartControl.class));
					// Turning the control off stops the service and broadcasts false to show the
					// list again.
					broadcastHideControl(false);
				}
				else if (accessEnabled)
				{
					showControlDialog();
				}
				else
				{
					Toast.makeText(this,""+getResources().getString(R.string.enable_inoty), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		AFC.add(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// prefs is assigned here, before initViews, because all the handlers read and write it.
		prefs = getSharedPreferences("SAVE",MODE_PRIVATE);
		accessEnabled = prefs.getBoolean("ACCESS",false);
		signalOn = prefs.getBoolean("SIGNAL",true);
		batteryOn = prefs.getBoolean("BATTERY",true);

		serviceIntent = new Intent(MainActivity.this, StatusBarNotificationService.class);

		if (signalOn)
		{
			findViewById(R.id.img_signal).setBackgroundResource(R.drawable.switch_on);
		}
		else
		{
			findViewById(R.id.img_signal).setBackgroundResource(R.drawable.switch_off);
		}

		if (batteryOn)
		{
			findViewById(R.id.img_batty).setBackgroundResource(R.drawable.switch_on);
		}
		else
		{
			findViewById(R.id.img_batty).setBackgroundResource(R.drawable.switch_off);
		}

		// Restores a smart control that was left on. "bottom" restarts the service; any other
		// value, including the "top" default when the key is missing, broadcasts a hide instead.
		if (prefs.getBoolean("CONTROL_NOW", false))
		{
			findViewById(R.id.img_control).setBackgroundResource(R.drawable.switch_on);
			String position = prefs.getString("position_smartcontrol", "top");
			if (position.equalsIgnoreCase("bottom"))
			{
				startService(new Intent(MainActivity.this, ServiceSmartControl.class));
			}
			else
			{
				broadcastHideControl(true);
			}
		}
		else
		{
			findViewById(R.id.img_control).setBackgroundResource(R.drawable.switch_off);
		}
		// Registered after prefs and the switch images are set, so no click can run before prefs
		// exists.
		initViews();

		saveScreenSize();
	}
}
