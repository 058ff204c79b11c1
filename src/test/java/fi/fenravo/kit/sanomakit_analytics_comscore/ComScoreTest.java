/*
 * Sends events through Engine to the comScore backend and checks what the comScore classes record
 * in their static state: StreamingAnalytics.instances, Analytics.viewEvents and
 * Analytics.inForeground. setUp empties the stream list before it restarts the engine, so stream()
 * searches only the streams the fresh engine creates. Each test sends its events and then blocks
 * in await until the recorded state changes. Its assertions run only after that wait, so they do
 * not race the engine's delivery.
 */
package fi.fenravo.kit.sanomakit_analytics_comscore;

import static fi.fenravo.kit.sanomakit_analytics_base.AnalyticsRun.await;
import static org.junit.Assert.assertEquals;

import com.comscore.Analytics;
import com.comscore.EventInfo;
import com.comscore.streaming.StreamingAnalytics;

import fi.fenravo.kit.sanomakit_analytics_base.AnalyticsRun;
import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.SectionView;
import fi.fenravo.kit.sanomakit_analytics_comscore.events.ActivityEvent;
import fi.fenravo.kit.sanomakit_analytics_comscore.events.NotifyEvent;
import fi.fenravo.kit.sanomakit_analytics_comscore.events.SetClipEvent;
import fi.fenravo.kit.sanomakit_analytics_comscore.events.SetLabelsEvent;
import fi.fenravo.kit.sanomakit_analytics_comscore.events.SetPlaylistEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComScoreTest {

    private List<StreamingAnalytics> streams;

    @Before
    public void setUp() throws Exception {
        // This runs before the restart so the list holds only the streams the new engine creates;
        // clearing it afterwards would also drop those.
        StreamingAnalytics.instances.clear();
        AnalyticsRun.restartEngine();
        // Holds the list object itself, so streams the engine creates later show up here without
        // reassigning the field.
        streams = StreamingAnalytics.instances;
    }

    /**
     * Returns the stream restricted to the given publisher, or the unrestricted one when publisher
     * is null; a stream with no configuration counts as unrestricted. If nothing matches, it
     * throws an AssertionError naming the publisher so the test fails with a clear message.
     */
    private StreamingAnalytics stream(String publisher) {
        // the last one made for a publisher is the one the backend keeps
        for (int i = streams.size() - 1; i >= 0; i--) {
            StreamingAnalytics stream = streams.get(i);
            String restricted = stream.configuration == null ? null : stream.configuration.restrictedPublishers;
            if (publisher == null ? restricted == null : publisher.equals(restricted)) {
                return stream;
            }
        }
        throw new AssertionError("no stream for " + publisher);
    }

    @Test
    public void foregroundAndStreamingEventsReachComScore() throws Exception {
        // Each toggle of inForeground is awaited before the next send; otherwise the wait for
        // false could pass before Resume had been handled.
        Engine.send(new ActivityEvent(ActivityEvent.ActivityEventType.Resume));
        await(() -> Analytics.inForeground);
        Engine.send(new ActivityEvent(ActivityEvent.ActivityEventType.Pause));
        await(() -> !Analytics.inForeground);

        SetLabelsEvent labels = new SetLabelsEvent();
        labels.setMediaPlayerName("kitplayer");
        Engine.send(labels);
        SetPlaylistEvent playlist = new SetPlaylistEvent();
        playlist.setPlaylistTitle("runway");
        // The playlist and the clip carry publisher 1000001, so the assertions look for them on
        // that publisher's stream, not on the global one.
        playlist.addCustomParameter(BackendType.COMSCORE, ComScore.PUBLISHER_ID, "1000001");
        Engine.send(playlist);
        SetClipEvent clip = new SetClipEvent(1, "clip-9", 60000, 1, 1);
        clip.addCustomParameter(BackendType.COMSCORE, ComScore.PUBLISHER_ID, "1000001");
        Engine.send(clip);
        NotifyEvent play = new NotifyEvent(StreamSenseEventType.PLAY, 1500L, null);
        play.setCustomLabel("ns_st_ci", "clip-9");
        // This notification names a publisher that no stream is configured for, and the test
        // expects it on the unrestricted stream.
        play.addCustomParameter(BackendType.COMSCORE, ComScore.PUBLISHER_ID, "unknown");
        Engine.send(play);
        // The global stream must already exist here, because stream() throws instead of waiting.
        StreamingAnalytics global = stream(null);
        await(() -> global.notifications.size() == 1);

        assertEquals("kitplayer", global.labels.get("ns_st_mp"));
        StreamingAnalytics publisher = stream("1000001");
        assertEquals("runway", publisher.getPlaybackSession().playlistLabels.get("ns_st_pl"));
        assertEquals("clip-9", publisher.getPlaybackSession().asset.get("ns_st_ci"));
        assertEquals("play", global.notifications.get(0).get("event"));
        // The long position 1500L is recorded as the string "1500".
        assertEquals("1500", global.notifications.get(0).get("position"));
        assertEquals("clip-9", global.notifications.get(0).get("ns_st_ci"));
    }

    @Test
    public void viewWithAPublisherIdIsAddressedToThatPublisher() throws Exception {
        // viewEvents is static and setUp does not clear it, so it is emptied here before counting.
        Analytics.viewEvents.clear();
        SectionView screen = new SectionView(null, null, null, false, 0L, ContentView.ViewEventType.Appear, "/sale");
        screen.addCustomParameter(BackendType.COMSCORE, ComScore.PUBLISHER_ID, "1000001");
        screen.addCustomParameter(BackendType.COMSCORE, "nb_28", "overview");
        // A Disappear view for the same path goes first; awaiting exactly one view event and
        // reading index 0 means only the Appear view may be recorded.
        Engine.send(new SectionView(null, null, null, false, 0L, ContentView.ViewEventType.Disappear, "/sale"));
        Engine.send(screen);
        await(() -> Analytics.viewEvents.size() == 1);

        EventInfo view = Analytics.viewEvents.get(0);
        assertEquals("1000001", view.publisher);
        // The publisher ID parameter becomes the view's publisher and is not among its labels, so
        // only nb_28 remains.
        assertEquals(Collections.singletonMap("nb_28", "overview"), view.labels);
    }
}
