/*
 * Drives the CallerNameTalker settings screen through Robolectric. Each test opens an activity,
 * clicks views by id and checks saved preferences, toasts, started or stopped CallDetectService,
 * SMS receiver registration and the TextToSpeech engine's parameters. The helpers share the
 * activity field set by open(), so open() must run before find and the dialog helpers. The dialog
 * helpers act on whichever dialog ShadowDialog or ShadowAlertDialog reports as the most recently
 * shown.
 */
package com.tc.Turecontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tc.truecontact.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CallerNameTalkerTest {

	static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.tc.truecontact";
	/**
	 * These are the opaque ARGB backgrounds expected for saved_theme 0 and saved_theme 1.
	 */
	static final int LIGHT = 0xFFFFFFFF, DARK = 0xFF212121;

	Application app = RuntimeEnvironment.getApplication();
	ShadowApplication shadowApp = shadowOf(app);
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
	CallerNameTalker activity;

	@Test
	public void switchesFlipSaveAndDriveTheServiceAndTheSmsReceiver() {
		open();
		CheckBox caller = find(R.id.btnSMSOnOff), sender = find(R.id.layAbout),
				read = find(R.id.route_name);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");

		// Clicking the row that holds the caller switch turns it on just as clicking the box does,
		// and switching it on starts CallDetectService.
		find(R.id.laySmsNameStatus).performClick();
		assertSwitch(caller, R.id.senderNameStatus, "caller name is on", "called_name_status");
		assertEquals(CallDetectService.class.getName(),
				shadowApp.getNextStartedService().getComponent().getClassName());
		caller.performClick();
		assertSwitch(caller, R.id.senderNameStatus, "caller name is off", "called_name_status");
		assertEquals(CallDetectService.class.getName(),
				shadowApp.getNextStoppedService().getComponent().getClassName());

		find(R.id.layHelp).performClick();
		// Turning the sender switch on registers the SMS receiver and enables the read row
		// (title_bar); turning it off reverses both.
		assertSwitch(sender, R.id.media_route_list, "SMS sender name is on", "sms_name_status");
		assertTrue(shadowApp.hasReceiverForIntent(sms));
		assertTrue(find(R.id.title_bar).isEnabled());
		find(R.id.layHelp).performClick();
		assertSwitch(sender, R.id.media_route_list, "SMS sender name is off", "sms_name_status");
		assertFalse(shadowApp.hasReceiverForIntent(sms));
		assertFalse(find(R.id.title_bar).isEnabled());

		find(R.id.title_bar).performClick();
		assertSwitch(read, R.id.settings, "SMS read is on", "read_sms_status");
		read.performClick();
		assertSwitch(read, R.id.settings, "SMS read is off", "read_sms_status");

		// With all three flags saved as true, a freshly created activity restores every switch and
		// registers the receiver at creation.
		preferences.edit().putBoolean("called_name_status", true)
				.putBoolean("sms_name_status", true).putBoolean("read_sms_status", true).commit();
		open();
		assertSwitch(find(R.id.btnSMSOnOff), R.id.senderNameStatus, "caller name is on",
				"called_name_status");
		assertSwitch(find(R.id.layAbout), R.id.media_route_list, "SMS sender name is on",
				"sms_name_status");
		assertSwitch(find(R.id.route_name), R.id.settings, "SMS read is on", "read_sms_status");
		assertTrue(shadowApp.hasReceiverForIntent(sms));
	}

	@Test
	public void messageDialogsSaveOnOkAndKeepTheTextOnCancel() {
		// AfterMessage is seeded so its dialog must open prefilled with "now".
		preferences.edit().putString("AfterMessage", "now").commit();
		open();
		EditText before = openMessage(R.id.btnSMSContOnOff, "");
		before.setText("Call from");
		close(R.id.layMsgBefore);
		assertEquals("Call from", preferences.getString("BeforeMessage", null));
		// After the OK above, reopening shows the saved text; editing and then cancelling leaves
		// the stored value untouched.
		openMessage(R.id.btnSMSContOnOff, "Call from").setText("changed");
		close(R.id.layTestVoice);
		assertEquals("Call from", preferences.getString("BeforeMessage", null));

		// An empty text is saved as an empty string rather than being skipped.
		openMessage(R.id.laySmsReadStatus, "now").setText("");
		close(R.id.layMsgBefore);
		assertEquals("", preferences.getString("AfterMessage", null));
	}

	@Test
	public void voiceChoicesSaveToastSetTheEngineAndRestartTheService() {
		preferences.edit().putBoolean("called_name_status", true).commit();
		open();
		// This is the engine the activity created; later assertions read its parameters.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();

		// Index 2 is checked when nothing is saved. Picking index 0 saves 0, shows "Very Slow" and
		// sets rate 25, which is 0.25, since the engine keeps hundredths.
		AlertDialog speed = choose(R.id.layShareApp, 2);
		shadowOf(speed).clickOnItem(0);
		assertEquals(0, preferences.getInt("voice_speed", -1));
		assertEquals("Voice speed set to : Very Slow", ShadowToast.getTextOfLatestToast());
		assertEquals(25, engine(tts).getInt("rate"));
		// Because called_name_status is true, a voice change restarts the service: it is stopped,
		// then started, and the flag stays on.
		assertRestarted();

		shadowOf(choose(R.id.layReviewApp, 2)).clickOnItem(3);
		assertEquals(3, preferences.getInt("voice_pitch", 0));
		assertEquals("Voice pitch set to : High", ShadowToast.getTextOfLatestToast());
		assertEquals(150, engine(tts).getInt("pitch"));
		assertRestarted();

		// A reopened activity applies the saved speed to its new engine at creation.
		open();
		assertEquals(25, engine(ShadowTextToSpeech.getLastTextToSpeechInstance()).getInt("rate"));
		// The negative button keeps the saved value and restarts nothing.
		choose(R.id.layShareApp, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(0, preferences.getInt("voice_speed", -1));
		assertNull(shadowApp.getNextStoppedService());
	}

	@Test
	public void recreatedReplacedOrClosedSettingsLeaveNoExtraFragmentOrSmsReceiver() {
		preferences.edit().putBoolean("sms_name_status", true).commit();
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		ActivityController<CallerNameTalker> controller = Robolectric
				.buildActivity(CallerNameTalker.class).setup().recreate();
		activity = controller.get();
		assertEquals(1, ((ViewGroup) find(R.id.btnCancel)).getChildCount());
		assertEquals(1, shadowApp.getReceiversForIntent(sms).size());

		// Swapping the theme rebuilds the screen without adding a second receiver, and destroying
		// the activity unregisters it.
		pickTheme(0, 1);
		assertEquals(1, shadowApp.getReceiversForIntent(sms).size());
		controller.pause().stop().destroy();
		assertFalse(shadowApp.hasReceiverForIntent(sms));
	}

	@Test
	public void testVoiceSpeaksTheSampleNameBetweenTheMessages() {
		preferences.edit().putString("BeforeMessage", "Call from")
				.putString("AfterMessage", "now").commit();
		open();
		find(R.id.smsReadStatus).performClick();
		// The sample name sits between the two saved messages, joined by single spaces.
		assertEquals("Call from Alex Morgan now", shadowOf(
				ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
	}

	@Test
	public void shareAndReviewSendTheStoreLink() {
		open();
		find(R.id.media_route_control_frame).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text ends with a newline followed by the store link.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + STORE_LINK));

		find(R.id.default_control_frame).performClick();
		Intent review = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, review.getAction());
		assertEquals(Uri.parse(STORE_LINK), review.getData());
	}

	@Test
	public void helpShowsTheHelpTextAndAboutSendsFeedback() {
		open();
		find(R.id.art).performClick();
		// The help dialog's message is that string resource, compared as text.
		assertEquals(app.getString(R.string.common_signin_button_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		find(R.id.play_pause).performClick();
		// In the about dialog, the view callNameStatus sends a VIEW intent whose first EXTRA_EMAIL
		// address is checked.
		ShadowDialog.getLatestDialog().findViewById(R.id.callNameStatus).performClick();
		Intent feedback = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, feedback.getAction());
		assertEquals("feedback@mail.example",
				feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void themesSwapTheSettingsAndDialogLayouts() {
		open();
		assertEquals(LIGHT, settingsBackground());

		// Choosing item 1 saves saved_theme 1. The dark colour applies to the settings layout and
		// the message dialog, and it is still there after reopening.
		pickTheme(0, 1);
		assertEquals(1, preferences.getInt("saved_theme", 0));
		assertEquals(DARK, settingsBackground());
		openMessage(R.id.btnSMSContOnOff, "");
		assertEquals(DARK, background((View) ShadowDialog.getLatestDialog().findViewById(
				R.id.layMsgAfter).getParent()));
		open();
		assertEquals(DARK, settingsBackground());

		pickTheme(1, 0);
		assertEquals(0, preferences.getInt("saved_theme", 1));
		assertEquals(LIGHT, settingsBackground());
	}

	@Test
	public void upButtonAndBackKeyLeaveTheSettings() {
		open();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());

		open();
		// Back is sent as a down then up pair, since Activity tracks the back key on down and acts
		// on it on up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	private void open() {
		activity = Robolectric.setupActivity(CallerNameTalker.class);
		// Running the main looper's posted work puts fragments and views in place before anything
		// looks them up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T find(int id) {
		return (T) activity.findViewById(id);
	}

	private void assertSwitch(CheckBox box, int status, String text, String key) {
		// The expected state comes from the text's suffix: "caller name is off" gives on = false.
		// The preference is read with default !on, so a missing key fails the check.
		boolean on = text.endsWith(" on");
		assertEquals(on, box.isChecked());
		assertEquals(text, ((TextView) find(status)).getText().toString());
		assertEquals(on, preferences.getBoolean(key, !on));
	}

	private EditText openMessage(int row, String shown) {
		find(row).performClick();
		// The message dialog's edit field has the id layMsgAfter.
		EditText message = ShadowDialog.getLatestDialog().findViewById(R.id.layMsgAfter);
		assertEquals(shown, message.getText().toString());
		return message;
	}

	private void close(int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		// Both the OK and the cancel button must dismiss the dialog.
		assertFalse(dialog.isShowing());
	}

	private AlertDialog choose(int row, int checked) {
		find(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The checked row shows the choice currently saved.
		assertEquals(checked, dialog.getListView().getCheckedItemPosition());
		return dialog;
	}

	private void assertRestarted() {
		assertEquals(CallDetectService.class.getName(),
				shadowApp.getNextStoppedService().getComponent().getClassName());
		assertEquals(CallDetectService.class.getName(),
				shadowApp.getNextStartedService().getComponent().getClassName());
		// A restart must not clear the caller flag.
		assertTrue(preferences.getBoolean("called_name_status", false));
	}

	private void pickTheme(int checked, int choice) {
		shadowOf(activity).clickMenuItem(R.id.action_themes);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(checked, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(choice);
		// Idling lets the theme change's posted work run before the test checks layouts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The engine's settings as TextToSpeech keeps them, rate and pitch in hundredths. */
	private static Bundle engine(TextToSpeech tts) {
		return ReflectionHelpers.getField(tts, "mParams");
	}

	/** The settings layout's background, inside the frame that the support library wraps it in. */
	private int settingsBackground() {
		// The path goes container, then wrapper frame, then layout root.
		ViewGroup frame = (ViewGroup) ((ViewGroup) find(R.id.btnCancel)).getChildAt(0);
		return background(frame.getChildAt(0));
	}

	private static int background(View view) {
		// This throws ClassCastException if the background is not a plain colour.
		return ((ColorDrawable) view.getBackground()).getColor();
	}
}
