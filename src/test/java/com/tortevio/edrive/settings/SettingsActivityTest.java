/*
 * Checks the settings screen against the DrivePrefs file. On open, the saved e-mail and NIF fill
 * the fields. The save action checks the e-mail, then the NIF, and shows an error only on the
 * first bad field. It writes both values and closes the screen only when both are valid.
 */
package com.tortevio.edrive.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortevio.edrive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Uses the same preferences file the app reads, so values written here are the ones the screen
     * shows.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("DrivePrefs", Context.MODE_PRIVATE);
    }

    private static void save(SettingsActivity_ activity) {
        // Fires the toolbar's save item just as a tap on it would.
        activity.toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
    }

    @Test
    public void opensWithTheSavedValues() {
        prefs(RuntimeEnvironment.getApplication()).edit()
                .putString("email", "cliente@mail.pt").putString("nif", "123456789").commit();
        SettingsActivity_ activity = Robolectric.buildActivity(SettingsActivity_.class).setup().get();

        assertEquals("cliente@mail.pt", activity.emailEditText.getText().toString());
        assertEquals("123456789", activity.nifEditText.getText().toString());
    }

    @Test
    public void saveChecksTheEmailThenTheNifThenSavesAndCloses() {
        SettingsActivity_ activity = Robolectric.buildActivity(SettingsActivity_.class).setup().get();

        // Both values are bad, but only the e-mail error appears, which shows the e-mail is
        // checked first.
        activity.emailEditText.setText("not-an-email");
        activity.nifEditText.setText("1234");
        save(activity);
        assertEquals("Email inválido", activity.input_layout_email.getError());
        assertNull(activity.input_layout_nif.getError());
        assertFalse(activity.isFinishing());
        // No value is written while any field is invalid.
        assertFalse(prefs(activity).contains("email"));

        activity.emailEditText.setText("cliente@mail.pt");
        // Editing the field alone clears its error, before any new save.
        assertNull(activity.input_layout_email.getError());
        save(activity);
        // Four digits are rejected. The nine-digit value below is accepted.
        assertEquals("Número de contribuinte inválido", activity.input_layout_nif.getError());
        assertFalse(activity.isFinishing());
        assertFalse(prefs(activity).contains("email"));

        activity.nifEditText.setText("123456789");
        assertNull(activity.input_layout_nif.getError());
        save(activity);
        // Both values are saved together, and only then does the screen close.
        assertEquals("cliente@mail.pt", prefs(activity).getString("email", null));
        assertEquals("123456789", prefs(activity).getString("nif", null));
        assertTrue(activity.isFinishing());
    }
}
