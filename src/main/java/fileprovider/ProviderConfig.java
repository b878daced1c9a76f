/*
 * Builds a map from root names to folders for one content-provider authority. It reads the XML
 * resource attached to that provider as android.support.FILE_PROVIDER_PATHS meta-data. Only
 * external-files-path entries are collected, each resolved under the app's external files folder,
 * and any other tag is skipped.
 */
package fileprovider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/** A file provider's authority and its roots (name to folder), read from the provider's paths xml. */
public class ProviderConfig {
    public final String authority;
    public final HashMap<String, File> roots = new HashMap<>();

    private ProviderConfig(String authority) {
        this.authority = authority;
    }

    public static ProviderConfig getProviderConfig(Context context, String authority) {
        ProviderConfig config = new ProviderConfig(authority);
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        try (XmlResourceParser parser = info.loadXmlMetaData(context.getPackageManager(), "android.support.FILE_PROVIDER_PATHS")) {
            for (int type; (type = parser.next()) != XmlPullParser.END_DOCUMENT; ) {
                if (type == XmlPullParser.START_TAG && "external-files-path".equals(parser.getName())) {
                    File base = context.getExternalFilesDir(null);
                    String path = parser.getAttributeValue(null, "path");
                    // With no path attribute, the name maps to the external files folder itself. A
                    // path of "videos" maps to that folder's videos subfolder.
                    File root = path == null ? base : new File(base, path);
                    // The canonical form resolves ".." and links. A repeated name replaces the
                    // earlier entry in the HashMap.
                    config.roots.put(parser.getAttributeValue(null, "name"), root.getCanonicalFile());
                }
            }
        } catch (IOException | XmlPullParserException e) {
            // Read and parse failures surface as an unchecked IllegalArgumentException that keeps
            // the cause.
            throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS meta-data", e);
        }
        return config;
    }
}
