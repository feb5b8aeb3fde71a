/* Stand-in for Jenkins core in stubs/: only the members Build Stats calls, so the plugin builds and runs without Jenkins. */
package hudson;

import java.nio.charset.StandardCharsets;

public final class Util {

    private Util() {
    }

    /** Percent-encodes one URL path segment; unreserved characters stay as they are. */
    public static String rawEncode(String segment) {
        StringBuilder out = new StringBuilder();
        for (byte b : segment.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xFF);
            // Unlike Jenkins, which keeps !@$&*()=+', unencoded, this encodes them.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-._~".indexOf(c) >= 0) {
                out.append(c);
            } else {
                out.append('%').append(String.format("%02X", b & 0xFF));
            }
        }
        return out.toString();
    }
}
