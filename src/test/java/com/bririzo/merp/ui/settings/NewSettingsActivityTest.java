/*
 * Drives the settings screen the way a user would: it opens the licence entry from the general
 * preferences, then checks that an app without a paid licence offers only an activate entry, and
 * that this entry starts the billing screen.
 */
package com.bririzo.merp.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.activation.BillingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewSettingsActivityTest {

    @Test
    public void licenceEntryOffersTheSubscriptionToAnUnpaidApp() {
        NewSettingsActivity settings = Robolectric.buildActivity(NewSettingsActivity.class).setup().get();
        // Running the main looper lets the settings fragment's pending transaction finish before
        // the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat general = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.id_content);
        general.findPreference("pref_header_license").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The click swaps the fragment held in id_content, so the fragment is fetched again rather
        // than reused.
        PreferenceFragmentCompat licence = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.id_content);
        assertNull(licence.findPreference("DEACTIVATE_BUTTON"));
        licence.findPreference("ACTIVATE_BUTTON").performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), next.getComponent().getClassName());
    }
}
