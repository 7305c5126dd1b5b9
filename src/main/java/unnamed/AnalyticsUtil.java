package unnamed;

import java.util.Map;
import java.util.TreeMap;

/** Records the app's analytics events (in the log: the app has no analytics service here). */
public class AnalyticsUtil {

    public static void onEvent(String eventId, Map<String, String> values) {
        LogUtil.log("event " + eventId + " " + new TreeMap<>(values));
    }
}
