/*
 * Robolectric tests of the first-run flow. IntroActivity shows a four-slide carousel with next,
 * finish and skip buttons, and finish leads to SigUpActivity. The name and email kept by sign-up
 * later prefill the add-comment form of CommentActivity. Each test builds its activity with
 * setup() and drives it by clicking views. Where a click or load posts work to the main thread,
 * the test idles the main looper before it asserts on view state, started intents and finishing.
 */
package com.qualavo.wordroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.synnapps.carouselview.CarouselView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class IntroTest extends SiteTest {

    /**
     * Slide titles in carousel order; the first test indexes this array by slide number, so the
     * loop bound of 4 and these four entries must stay in step.
     */
    private static final String[] TITLES = {"Powerful Notifications System", "Firebase Analytics",
            "Major Devices Supported", "Monetize with AdMob"};

    @Test
    public void nextStepsThroughTheSlidesAndFinishOpensSignUp() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Idling the main looper runs work queued during setup, so the first slide and button
        // labels are settled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        CarouselView carousel = (CarouselView) intro.findViewById(R.id.intro_carousel);
        Button next = (Button) intro.findViewById(R.id.nextBtn);
        View skip = intro.findViewById(R.id.skipBtn);

        // Each pass checks one slide, then clicks next. On slide 3 skip is gone and next reads as
        // finish, so only the click after that last check may start anything.
        for (int slide = 0; slide < 4; slide++) {
            assertEquals(slide, carousel.getCurrentItem());
            assertTrue(texts(carousel).contains(TITLES[slide]));
            boolean last = slide == 3;
            assertEquals(last ? View.GONE : View.VISIBLE, skip.getVisibility());
            assertEquals(intro.getString(last ? R.string.intro_finish_btn : R.string.intro_next_btn), next.getText().toString());
            // This is checked before every click, so a sign-up screen started on any slide but the
            // last fails here.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After four clicks, the finish click has started SigUpActivity and closed the intro.
        assertEquals(SigUpActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void swipingBackFromTheLastSlideRestoresSkipAndNext() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        CarouselView carousel = (CarouselView) intro.findViewById(R.id.intro_carousel);
        // Going to the last slide and back to slide 2 must bring skip back and relabel finish as
        // next. The click then only advances to slide 3 and does not finish the intro.
        carousel.setCurrentItem(3);
        carousel.setCurrentItem(2);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.skipBtn).getVisibility());
        assertEquals(intro.getString(R.string.intro_next_btn), ((Button) intro.findViewById(R.id.nextBtn)).getText().toString());
        intro.findViewById(R.id.nextBtn).performClick();
        assertEquals(3, carousel.getCurrentItem());
        assertFalse(intro.isFinishing());
    }

    @Test
    public void skipClosesTheIntroWithoutSignUp() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Skip finishes the intro at once, and no started activity is recorded, so sign-up is
        // never opened.
        intro.findViewById(R.id.skipBtn).performClick();
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signUpKeepsNameAndEmailAndTheCommentFormShowsThem() throws Exception {
        SigUpActivity signUp = Robolectric.buildActivity(SigUpActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.signup_name)).setText("  Ann Lee ");
        ((EditText) signUp.findViewById(R.id.signup_email)).setText("ann@example.com");
        // The name was typed with spaces around it and the form later expects it trimmed, while
        // the email is compared exactly as entered.
        signUp.findViewById(R.id.signup_button).performClick();
        assertTrue(signUp.isFinishing());

        // Post 124 is the post whose comments load. The add-comment form is opened through the
        // toolbar menu item.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("postId", "124");
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) comments.findViewById(R.id.comment_toolbar)).getMenu().performIdentifierAction(R.id.action_add_comment, 0);
        // Running pending transactions makes the add_comment dialog findable by its tag right away
        // instead of after a later main-thread pass.
        comments.getFragmentManager().executePendingTransactions();
        DialogFragment form = (DialogFragment) comments.getFragmentManager().findFragmentByTag("add_comment");
        assertNotNull(form);
        assertEquals("Ann Lee", ((EditText) form.getDialog().findViewById(R.id.add_name)).getText().toString());
        assertEquals("ann@example.com", ((EditText) form.getDialog().findViewById(R.id.add_email)).getText().toString());
    }

    @Test
    public void anEmptyEmailIsRefusedAndNothingIsKept() {
        SigUpActivity signUp = Robolectric.buildActivity(SigUpActivity.class).setup().get();
        EditText email = (EditText) signUp.findViewById(R.id.signup_email);
        ((EditText) signUp.findViewById(R.id.signup_name)).setText("Ann Lee");
        // A whitespace-only email counts as empty: the field gets the required error, the screen
        // stays open, and neither preference key is written.
        email.setText("   ");
        signUp.findViewById(R.id.signup_button).performClick();

        assertEquals(signUp.getString(R.string.field_required_msg), String.valueOf(email.getError()));
        assertFalse(signUp.isFinishing());
        // Kept sign-up values are looked for in default shared preferences, and neither user_name
        // nor user_email may exist after a refused sign-up.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(signUp);
        assertFalse(prefs.contains("user_name"));
        assertFalse(prefs.contains("user_email"));
    }
}
