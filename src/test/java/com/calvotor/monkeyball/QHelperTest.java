/*
 * Checks that setting up the activity registers it with the QHelper singleton, and that QHelper
 * stores strings in the "MyPreferences" shared preferences file, where the activity reads the same
 * value back.
 */
package com.calvotor.monkeyball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QHelperTest
{
    /** The start hands QHelper the activity; strings are stored and read back, unknown keys give "". */
    @Test
    public void storesAndReadsStrings()
    {
        SharkWrapper activity = Robolectric.buildActivity(SharkWrapper.class).setup().get();
        QHelper q = QHelper.getInstance();
        assertSame(activity, q.getSmbActivity());
        q.setDefaultSharedPreferences("best_score", "1200");
        assertEquals("1200", q.getDefaultSharedPreferences("best_score"));
        assertEquals("1200", activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("best_score", null));
        // A key never written reads as an empty string, not null.
        assertEquals("", q.getDefaultSharedPreferences("never_written"));
    }
}
