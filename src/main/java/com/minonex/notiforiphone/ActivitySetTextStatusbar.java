package com.minonex.notiforiphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minonex.notiforiphone.models.FontItem;
import com.minonex.notiforiphone.pager.FontAdapter;
import com.minonex.notiforiphone.ultils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import uz.shift.colorpicker.LineColorPicker;
import uz.shift.colorpicker.OnColorChangedListener;

/**
 * Screen for the status bar text color, font and size. Each change is broadcast at once and also
 * saved to the "SAVE" preferences.
 */
public class ActivitySetTextStatusbar extends Activity
{
	private LineColorPicker colorPicker;												/** Biến chọn màu chữ**/
	private int textColor = 0;															/** Biến lưu màu chữ**/
	private List<FontItem> fonts;														/** Mảng phông chữ**/
	private FontAdapter fontAdapter;													/** Adapter list phông chữ**/
	private ListView fontList;															/** ListView phông chữ**/
	/**
	 * Stays empty until a font row is tapped.
	 */
	private String selectedFont = "";													/** Biến lưu phông đã chọn**/
	private DiscreteSeekBar fontSizeSeekBar;											/** SeekBar chỉnh kích thước phông**/
	private int fontSize;																/** Biến lưu kích thước phông**/
	private SharedPreferences preferences;

	/**
	 * Hàm khởi tạo
	 */
	private void initViews()
	{
		// Same "SAVE" file that MainActivity reads and writes.
		preferences = getSharedPreferences("SAVE", Context.MODE_PRIVATE);
		// Falls back to 13 when no size has been saved. The seek bar listener writes this same
		// key, so the screen reopens at the last size.
		fontSize = preferences.getInt("font_size", 13);

		colorPicker = (LineColorPicker) findViewById(R.id.linePickerColorText);
		fontList = (ListView) findViewById(R.id.lv_font_statutsbar);
		fontSizeSeekBar = (DiscreteSeekBar) findViewById(R.id.skb_setFontSize);
		// The seek bar is positioned here, before its listener is attached further down, so
		// restoring the saved size neither broadcasts nor rewrites it.
		fontSizeSeekBar.setProgress(fontSize);

		/** Set danh sách phong cho ListView**/
		fonts = new ArrayList<FontItem>();
		fonts = AppUtils.loadFonts(this, "fonts");

		fontAdapter = new FontAdapter(fonts, this);
		fontList.setAdapter(fontAdapter);

		/** Sự kiện chọn màu chữ**/
		colorPicker.setOnColorChangedListener(new OnColorChangedListener()
		{
			@Override
			public void onColorChanged(int color)
			{
				// Broadcast first for an immediate preview, then stored so the choice survives a
				// restart.
				broadcastTextColor(color);
				textColor = color;

				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("SET_COLOR_TEXT_STATUSBAR", textColor);
				editor.apply();
			}
		});

		/** Sự kiện chọn font**/
		fontList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes the same list that was handed to the adapter, so rows and
				// indices line up. Replacing fonts without resetting the adapter would break this.
				selectedFont = fonts.get(position).getName();
				broadcastFont(selectedFont);

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("SET_FONT_TEXT_STATUSBAR", selectedFont);
				editor.apply();
			}
		});

		/** Sự kiện chỉnh kích thước phông chữ**/
		fontSizeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener()
		{
			@Override
			public void onStartTrackingTouch(DiscreteSeekBar seekBar)
			{

			}

			@Override
			public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean b)
			{
				// Every step broadcasts and writes, so dragging from 13 to 20 sends seven
				// broadcasts and makes seven writes.
				broadcastFontSize(progress);

				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("font_size", progress);
				editor.apply();
			}
			@Override
			public void onStopTrackingTouch(DiscreteSeekBar seekBar)
			{

			}
		});
	}

	/**
	 * Gửi màu chữ
	 * @param color - Màu chữ
	 */
	private void broadcastTextColor(int color)
	{
		// The action name and extra key must match what the receiving side listens for.
		Intent intent = new Intent("setColorTextStatusBar");
		intent.putExtra("colorText", color);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Gửi phông chữ
	 * @param fontName - Phông chữ
	 */
	private void broadcastFont(String fontName)
	{
		Intent intent = new Intent("setFontTextStatusBar");
		intent.putExtra("nameFont", fontName);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Gửi kích thước phông chữ
	 * @param fontSize - Kích thước phông chữ
	 */
	private void broadcastFontSize(int fontSize)
	{
		Intent intent = new Intent("setFontSize");
		intent.putExtra("fontSize", fontSize);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_set_text_statusbar);
		initViews();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
}
