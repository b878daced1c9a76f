package android.support.v4.media;

/** Stand-in (stubs/) for a string helper of the media support library: appends both parts. */
public final class d {
    public static String j(StringBuilder sb, int value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }
}
