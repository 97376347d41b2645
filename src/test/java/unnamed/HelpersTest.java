/*
 * Exercises three helpers one at a time. The first checks how HousiePreferences.speakNumber
 * phrases a called number through the engine kept in the shared model. The second checks that
 * ActivityLifecycleTracker forwards activity callbacks until it is unregistered, and the third
 * checks which messages DefaultLogger lets through. Only the speech test calls GameState.reset,
 * since only it stores into the shared model.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void calledNumbersAreSpokenByLength() {
        GameState.reset();
        TextToSpeech tts = new TextToSpeech(RuntimeEnvironment.getApplication(), status -> { });
        ApplicationModel.getInstance().setTextToSpeech(tts);
        HousiePreferences.speakNumber("7");
        HousiePreferences.speakNumber("45");
        HousiePreferences.speakNumber("");
        // "7" becomes "Only Number7" and "45" is spoken digit by digit as "4 5", in the order the
        // shadow engine recorded them.
        assertEquals(Arrays.asList("Only Number7", "4 5", "45"), shadowOf(tts).getSpokenTextList());
    }

    @Test
    public void trackerForwardsLifecycleEventsUntilUnregistered() {
        List<String> events = new ArrayList<>();
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker(RuntimeEnvironment.getApplication());
        // register returns true when the listener is accepted.
        assertTrue(tracker.register(new ActivityLifecycleTracker.LifecycleListener() {
            @Override
            public void onCreated(Activity activity, android.os.Bundle savedInstanceState) {
                events.add("created");
            }

            @Override
            public void onResumed(Activity activity) {
                events.add("resumed");
            }

            @Override
            public void onDestroyed(Activity activity) {
                events.add("destroyed");
            }
        }));
        // setup runs create, start and resume, but only the three overridden callbacks add events.
        Robolectric.buildActivity(Activity.class).setup().destroy();
        assertEquals(Arrays.asList("created", "resumed", "destroyed"), events);
        tracker.unregister();
        Robolectric.buildActivity(Activity.class).setup();
        // After unregister, the second activity adds nothing, so the count stays at 3.
        assertEquals(3, events.size());
    }

    @Test
    public void loggerPassesByLevelTagOrForce() {
        // Log.WARN is the threshold, so error passes and debug does not.
        DefaultLogger logger = new DefaultLogger(Log.WARN);
        logger.error("housie", "at or above");
        logger.debug("housie", "below");
        // The final true forces a DEBUG message through despite the threshold.
        logger.log(Log.DEBUG, "housie", "forced", true);
        // Makes Log.isLoggable true for this tag from DEBUG up, so debug passes and verbose stays
        // below it.
        ShadowLog.setLoggable("enabled", Log.DEBUG);
        logger.debug("enabled", "enabled tag");
        logger.verbose("enabled", "below the enabled level");
        List<String> passed = new ArrayList<>();
        for (String tag : new String[]{"housie", "enabled"}) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                passed.add(item.msg);
            }
        }
        // The list is grouped by tag, "housie" first, not in the order the messages were logged.
        assertEquals(Arrays.asList("at or above", "forced", "enabled tag"), passed);
    }
}
