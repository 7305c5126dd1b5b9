/*
 * Turns a string into an Android Uri through Uri.parse.
 */
package unnamed;

import android.net.Uri;

public class UriParser {

    public static Uri parse(String uri) {
        return Uri.parse(uri);
    }
}
