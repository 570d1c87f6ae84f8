/*
 * Checks under Robolectric that launching LoginActivity with a plain ACTION_MAIN intent shows the
 * GGID entry field, visible.
 */
package com.alrilio.android.leaguegenius.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.alrilio.android.leaguegenius.R;
import com.alrilio.android.leaguegenius.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @BeforeClass
    public static void server() {
        // Called before any test runs; its return value is not used in this class.
        StandIn.url();
    }

    @Test
    public void launcherShowsTheLoginForm() {
        // setup() takes the activity through create, start and resume, so the layout is inflated
        // before the view lookup below.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        View ggid = activity.findViewById(R.id.login_edit_ggid);
        assertNotNull(ggid);
        assertEquals(View.VISIBLE, ggid.getVisibility());
    }
}
