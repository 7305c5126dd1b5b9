package unnamed;

public class TimeUtil {

    /** The current time in seconds. */
    public static int getCurrentTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
