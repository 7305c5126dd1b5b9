package unnamed;

import java.util.Collections;

/** Records an event with one value, through AnalyticsUtil. */
public class EventTracker {

    public static void onEvent(String eventId, String key, String value) {
        AnalyticsUtil.onEvent(eventId, Collections.singletonMap(key, value));
    }
}
