/*
 * Holds a static map from a normalized language name to its pack key and code, filled through
 * register. getInstance returns the single instance and, while the map is empty, fills it by
 * parsing every language tag of the installed metadata.xml, whose location comes from two stored
 * preferences.
 */
package com.seltavik.ld.lang.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import com.seltavik.ld.lang.model.LanguageInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The languages of the content package with their pack key and code, as AppConfig.parseMetadata
 * read them from metadata.xml (getInstance reads them again in a new process). Keys are the names
 * in lower case without spaces.
 */
public class LanguageRegistry {

    public static Map<String, LanguageInfo> languages = new HashMap<String, LanguageInfo>();
    private static LanguageRegistry instance;

    /**
     * In a new process the registry is empty until it is read again from the installed content's
     * metadata.xml (<mainDBextractionPath><dbName>/metadata.xml).
     */
    public static synchronized LanguageRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageRegistry();
        }
        // The static map is checked, not the instance, so any earlier register skips the file
        // read; an empty or failed read is tried again on the next call.
        if (languages.isEmpty()) {
            SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
            String dbName = prefs.getString("dbName", "pkg_iLP_ldprodlangpkg");
            try {
                // The extraction path and the database name are joined with no separator added, so
                // the stored path has to end with one.
                InputStream in = new FileInputStream(prefs.getString("mainDBextractionPath", "") + dbName + "/metadata.xml");
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    // Only the name, key and code attributes of each language start tag are used;
                    // all other tags are passed over.
                    if (event == XmlPullParser.START_TAG && parser.getName().equals("language")) {
                        register(parser.getAttributeValue(null, "name"),
                                new LanguageInfo(parser.getAttributeValue(null, "key"), parser.getAttributeValue(null, "code")));
                    }
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    static void register(String languageName, LanguageInfo info) {
        // For example, "New Zealand English" becomes "newzealandenglish"; isRegistered applies the
        // same change, so lookups ignore case and spaces.
        languages.put(languageName.toLowerCase(Locale.US).replace(" ", ""), info);
    }

    public boolean isRegistered(String languageName) {
        return languages.containsKey(languageName.toLowerCase(Locale.US).replace(" ", ""));
    }
}
