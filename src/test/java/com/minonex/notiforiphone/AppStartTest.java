/*
 * Finds the launcher activity by asking the package manager, not by naming a class, so the test
 * follows whatever the manifest declares. It builds that activity with the same launch intent and
 * walks its window's view tree to print and count the visible texts. It then checks that each
 * settings row is visible.
 */
package com.minonex.notiforiphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minonex.notiforiphone.ultils.Aplicaition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a launcher would: the application class, then the activity that the manifest
 * names for MAIN/LAUNCHER. Prints what the main screen shows (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Test
	public void launcherActivityComesUpWithItsRows() throws Exception
	{
		// Robolectric creates the application class from the manifest before the test body runs,
		// so this fails if the manifest names another Application subclass.
		assertTrue(RuntimeEnvironment.getApplication() instanceof Aplicaition);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.minonex.notiforiphone");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0);
		// Exactly one match is required: zero means no launcher entry, and two would make
		// found.get(0) an arbitrary pick.
		assertEquals(1, found.size());

		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and visible, so the views are attached
		// and laid out before the tree is walked.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		List<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		System.out.println("== " + launcher.getSimpleName() + " shows:");
		for (String text : texts)
		{
			System.out.println("  " + text);
		}
		for (int id : new int[] {R.id.ln_enable, R.id.ln_signal, R.id.ln_battery, R.id.ln_mobiname, R.id.ln_formatTime,
				R.id.ln_textColor, R.id.ln_background, R.id.ln_statusbarColor, R.id.rlt_control})
		{
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		// Nine row ids are checked above, and the text count must reach at least that many; it
		// counts texts only and does not tie them to rows.
		assertTrue(texts.size() >= 9);
	}

	private static void collectTexts(View view, List<String> texts)
	{
		// Returning on a hidden view skips its whole subtree, and both GONE and INVISIBLE are
		// dropped.
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		// Text is added before children are visited, so the list reads depth-first with each
		// parent before its children; empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
