package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Undoes the transport encoding of the server's encoded answers (the backup-domain info): Base64 of UTF-8 text. */
public class ResponseDecoder {

    public static String decode(String raw) {
        return new String(Base64.decode(raw, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
