/*
 * Returns the href attribute of the first "go" start tag in an XML string, read with Android's
 * pull parser. It returns an empty string when no "go" tag is found or when parsing throws.
 */
package com.dradenix.tcl.util.parser;

import android.util.Xml;

import com.dradenix.tcl.util.log.MojiLog;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class XmlParser {

    private static final XmlParser instance = null;

    private XmlParser() {
    }

    /**
     * The instance field is final and null, so each call builds and returns a new XmlParser.
     */
    public static synchronized XmlParser getInstance() {
        if (instance == null)
            return new XmlParser();
        return instance;
    }

    public String parseGoHref(String content) {
        String result = "";
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new StringReader(content));
            int event = pullParser.getEventType();
            // Events are walked one at a time with next() until END_DOCUMENT, and only START_TAG
            // is inspected.
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("go".equals(pullParser.getName())) {
                            // Returns at the first match and ignores any later "go" tags; if that
                            // tag has no href, getAttributeValue returns null rather than "".
                            return pullParser.getAttributeValue(null, "href");

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = pullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After logging, control falls through to return the empty result.
            MojiLog.error("XmlParser", e.getMessage(), e);
        }
        return result;
    }


}
