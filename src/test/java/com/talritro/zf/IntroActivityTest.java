package com.talritro.zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talritro.zf.common.Common;

import org.junit.Test;

public class IntroActivityTest extends AppTestBase {

    @Test
    public void firstRunWithServerOutOfReachReachesTutorial() throws Exception {
        serverOutOfReach();
        Activity intro = launch().get();
        assertTrue(intro instanceof IntroActivity);

        waitFor(() -> Common.isNetworkTimeOut);
        advance(2500);

        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
