/*
 * Starts a running workout and checks, through Robolectric's text-to-speech shadow, that the start
 * phrase was spoken. Pressing the voice button must then shut the engine down, store the disabled
 * setting and leave the button deselected.
 */
package com.cylatec.ctfitpro.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.agps.models.AGpsUserDefaults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class SportFragmentVoiceTest {

    /** The voice button turns the spoken announcements off, and the choice is kept. */
    @Test
    public void voiceButtonTurnsAnnouncementsOff() {
        SportScreen sport = new SportScreen();
        sport.record(0);
        // Takes the most recently created engine; the start phrase asserted on it shows it is the
        // one the workout speaks through.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(sport.main.getString(R.string.agps_voice_sport_start), shadowOf(speech).getLastSpokenText());
        sport.view(R.id.agps_btn_voice).performClick();
        // Turning voice off shuts this engine down rather than only muting it.
        assertTrue(shadowOf(speech).isShutdown());
        assertFalse(AGpsUserDefaults.isVoiceEnable(sport.main));
        assertFalse(sport.view(R.id.agps_btn_voice).isSelected());
    }
}
