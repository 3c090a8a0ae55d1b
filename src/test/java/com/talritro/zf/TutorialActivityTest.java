/*
 * Builds the tutorial with Robolectric and drives its ViewPager with the next and skip buttons.
 * The tests check the page dots, the button label, the start of the main screen and the nosee_tuto
 * pref.
 */
package com.talritro.zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talritro.zf.common.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The tutorial. */
public class TutorialActivityTest extends AppTestBase {

    @Test
    public void nextWalksThreePagesThenStartOpensMainScreen() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.view_pager);
        Button next = tutorial.findViewById(R.id.btn_next);
        LinearLayout dots = tutorial.findViewById(R.id.layoutDots);
        // There are three pages and three dot views, and the first page holds an ImageView.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertTrue(pager.getChildAt(0).findViewById(R.id.toturial_gif) instanceof ImageView);

        click(next);
        assertEquals(1, pager.getCurrentItem());
        // The dot of the current page turns white.
        assertEquals(tutorial.getColor(R.color.white), ((TextView) dots.getChildAt(1)).getCurrentTextColor());
        assertEquals(tutorial.getString(R.string.next), next.getText().toString());
        click(next);
        assertEquals(2, pager.getCurrentItem());
        // On the last page the button reads start, and the click after that starts the main screen
        // and finishes the tutorial.
        assertEquals(tutorial.getString(R.string.start), next.getText().toString());
        click(next);

        assertEquals(MainTabActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
        assertTrue(Prefs.getBoolean("nosee_tuto", true));
    }

    @Test
    public void skipRemembersTheTutorialWasSeenAndBackIsIgnored() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // Back is ignored, so the tutorial does not finish.
        tutorial.onBackPressed();
        assertFalse(tutorial.isFinishing());

        click(tutorial.findViewById(R.id.btn_skip));
        // With a default of true, this passes only if skip actually stored false.
        assertFalse(Prefs.getBoolean("nosee_tuto", true));
        assertEquals(MainTabActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
    }
}
