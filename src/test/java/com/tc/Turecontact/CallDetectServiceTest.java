/*
 * Drives CallDetectService through Robolectric's shadow telephony manager. create() builds the
 * CallHelper, which owns the static CallHelper.tts engine and, on a ringing state, a myThread that
 * speaks the announcement. The tests then move the call state on and check that the thread ends
 * and speech stops. setUp registers the test contacts provider before any service exists, so
 * looking up 5550100 finds a name.
 */
package com.tc.Turecontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CallDetectServiceTest {

	Application app;
	SharedPreferences preferences;
	ShadowTelephonyManager telephony;

	@Before
	public void setUp() {
		TestContacts.register();
		app = RuntimeEnvironment.getApplication();
		preferences = PreferenceManager.getDefaultSharedPreferences(app);
		telephony = shadowOf(app.getSystemService(TelephonyManager.class));
	}

	@Test
	public void ringingCallSpeaksTheContactEveryFiveSecondsUntilAnswered() throws Exception {
		preferences.edit().putString("BeforeMessage", "Call from")
				.putString("AfterMessage", "now").commit();
		ServiceController<CallDetectService> service = Robolectric
				.buildService(CallDetectService.class).create();
		// CallHelper.tts is static and is built during create(), so it is read only after create.
		ShadowTextToSpeech tts = shadowOf(CallHelper.tts);

		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		Thread announcer = service.get().callHelper.myThread;
		// Waits up to 8 s (80 × 100 ms) for a second utterance, because the repeat comes about
		// five seconds after the first.
		for (int i = 0; i < 80 && tts.getSpokenTextList().size() < 2; i++)
			Thread.sleep(100);
		assertEquals(2, tts.getSpokenTextList().size());
		assertEquals("Call from Alice Smith now", tts.getLastSpokenText());

		telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
		assertEnded(announcer);
	}

	@Test
	public void unknownNumberSpeaksThePlaceholderAndIdleEndsIt() throws Exception {
		ServiceController<CallDetectService> service = Robolectric
				.buildService(CallDetectService.class).create();
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550199");
		Thread announcer = service.get().callHelper.myThread;
		// Waits up to 2 s (20 × 100 ms) for the first utterance.
		for (int i = 0; i < 20 && shadowOf(CallHelper.tts).getLastSpokenText() == null; i++)
			Thread.sleep(100);
		// This is an exact match: the placeholder has one space on each side.
		assertEquals(" NO NUMBER ", shadowOf(CallHelper.tts).getLastSpokenText());

		// IDLE with an empty number ends the announcement, just as OFFHOOK does in the test above.
		telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		assertEnded(announcer);
	}

	@Test
	public void storedSettingsShapeTheEngineAndDestroyStopsListeningAndTheAnnouncement()
			throws Exception {
		Robolectric.buildService(CallDetectService.class).create().destroy();
		// A create and destroy with nothing saved shows the defaults: rate and pitch 100, that is
		// 1.0.
		assertEngine(100, 100);

		// Speed index 0 and pitch index 4 should become rate 25 and pitch 200, and sms_name_status
		// makes the service register an SMS receiver.
		preferences.edit().putInt("voice_speed", 0).putInt("voice_pitch", 4)
				.putBoolean("sms_name_status", true).commit();
		ServiceController<CallDetectService> service = Robolectric
				.buildService(CallDetectService.class).create();
		assertEngine(25, 200);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		assertTrue(shadowOf(app).hasReceiverForIntent(sms));

		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		Thread announcer = service.get().callHelper.myThread;
		// The engine is kept in a local before destroy, so the shut-down engine itself can be
		// checked afterwards.
		TextToSpeech engine = CallHelper.tts;
		service.destroy();
		assertTrue(shadowOf(engine).isShutdown());
		assertFalse(shadowOf(app).hasReceiverForIntent(sms));
		announcer.join(2000);
		assertFalse(announcer.isAlive());
		// After destroy the state listener is gone, so a new ringing state starts no thread and
		// myThread still holds the old, finished one.
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertSame(announcer, service.get().callHelper.myThread);
	}

	/** The engine's rate and pitch, in hundredths, as TextToSpeech keeps them. */
	private void assertEngine(int rate, int pitch) {
		Bundle params = ReflectionHelpers.getField(CallHelper.tts, "mParams");
		assertEquals(rate, params.getInt("rate"));
		assertEquals(pitch, params.getInt("pitch"));
	}

	/** The announcing thread and its speech stop, and the process lives on. */
	private void assertEnded(Thread announcer) throws InterruptedException {
		announcer.join(2000);
		assertFalse(announcer.isAlive());
		assertTrue(shadowOf(CallHelper.tts).isStopped());
		// Ending a call stops speech without killing the process.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}
}
