/*
 * Sends hand-built SMS-DELIVER PDUs as SMS_RECEIVED broadcasts to the receiver that
 * CallerNameTalker registers while sms_name_status is on, then reads what the single TextToSpeech
 * engine spoke. Known and unknown senders and the read switch are covered in one test, because the
 * receiver keeps its engine between broadcasts.
 */
package com.tc.Turecontact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {

	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void incomingSmsSpeaksItsSenderAndTheTextWhenReadIsOn() {
		TestContacts.register();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		preferences.edit().putBoolean("sms_name_status", true).commit();
		Robolectric.setupActivity(CallerNameTalker.class);

		receive("5550100", "See you at noon");
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The receiver holds its first line until onInit, so calling it by hand releases "Alice
		// Smith".
		shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Alice Smith", shadowOf(engine).getLastSpokenText());

		preferences.edit().putBoolean("read_sms_status", true).commit();
		receive("5550100", "See you at noon");
		assertEquals("Alice Smith See you at noon", shadowOf(engine).getLastSpokenText());
		receive("5550199", "Hi");
		assertEquals("5550199 Hi", shadowOf(engine).getLastSpokenText());
	}

	/** Broadcasts an SMS-DELIVER PDU from number, its text in UCS-2. */
	private void receive(String number, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no service centre address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		// The address length counts digits, not octets.
		pdu.write(number.length());
		// This is the type-of-address octet: unknown number type, ISDN/telephone numbering plan.
		pdu.write(0x81);
		// Digits are written in swapped nibble pairs, with an odd length padded by F. For example,
		// 5550100 becomes 5550100F and is written as 0x55, 0x05, 0x01, 0xF0.
		String digits = number.length() % 2 == 0 ? number : number + "F";
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		pdu.write(0); // protocol
		pdu.write(0x08); // UCS-2
		pdu.writeBytes(new byte[] { 0x62, 0x21, 0x61, 0x01, 0, 0, 0 }); // 2026-12-16 10:00:00
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// For UCS-2 the user data length counts octets, so "Hi" gives 4.
		pdu.write(body.length);
		pdu.writeBytes(body);
		Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		// getMessagesFromIntent reads the pdus array and parses each PDU in this format.
		intent.putExtra("format", "3gpp");
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
