package com.cylatec.ctfitpro.app.fragments.mores.alarms.managers;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The alarm label field holds at most 18 bytes: typed characters beyond that are dropped, and a
 * pasted text only fills the bytes still free.
 */
@RunWith(RobolectricTestRunner.class)
public class ByteLengthFilterTest {

    @Test
    public void labelStopsAtEighteenBytes() {
        EditText label = new EditText(RuntimeEnvironment.getApplication());
        label.setFilters(new InputFilter[]{new ByteLengthFilter(18)});
        for (char c : "Evening walk with the dog".toCharArray()) {
            label.getText().append(c);
        }
        assertEquals("Evening walk with ", label.getText().toString());

        label.getText().delete(13, 18);
        label.getText().insert(13, "in the park");
        assertEquals("Evening walk in th", label.getText().toString());

        // A character that does not fit whole is left out, not cut in half.
        label.getText().delete(17, 18);
        label.getText().append("\u00e9");
        assertEquals("Evening walk in t", label.getText().toString());
    }
}
