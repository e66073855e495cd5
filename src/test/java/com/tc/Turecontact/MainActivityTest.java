/*
 * Checks MainActivity's ON/OFF status control. Each click flips its text and background drawable,
 * saves called_name_status, and starts or stops CallDetectService; on resume the control re-reads
 * the saved flag. A second test checks that the settings button opens CallerNameTalker.
 */
package com.tc.Turecontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.tc.truecontact.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void statusSwitchFlipsSavesAndDrivesTheService() {
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ShadowActivity shadow = shadowOf(activity);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		TextView status = activity.findViewById(R.id.layCallNameStatus);
		// With nothing saved, the control starts OFF.
		assertStatus(status, "OFF", R.drawable.status_button_white_circle_off);

		status.performClick();
		assertStatus(status, "ON", R.drawable.status_button_white_circle_on);
		assertTrue(preferences.getBoolean("called_name_status", false));
		assertEquals(CallDetectService.class.getName(),
				shadow.getNextStartedService().getComponent().getClassName());

		status.performClick();
		assertStatus(status, "OFF", R.drawable.status_button_white_circle_off);
		assertFalse(preferences.getBoolean("called_name_status", true));
		assertEquals(CallDetectService.class.getName(),
				shadow.getNextStoppedService().getComponent().getClassName());

		// The flag is changed behind the activity's back, so only the pause and resume, not
		// creation, can bring ON back.
		preferences.edit().putBoolean("called_name_status", true).commit();
		controller.pause().resume();
		assertStatus(status, "ON", R.drawable.status_button_white_circle_on);
	}

	@Test
	public void settingsButtonOpensTheSettings() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.btnDetectOnOff).performClick();
		assertEquals(CallerNameTalker.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private void assertStatus(TextView status, String text, int background) {
		assertEquals(text, status.getText().toString());
		// The drawable is identified by the resource id it was inflated from, not by its pixels.
		assertEquals(background, shadowOf(status.getBackground()).getCreatedFromResId());
	}
}
