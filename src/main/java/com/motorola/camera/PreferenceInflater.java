/*
 * Turns a preference XML resource into a tree of CameraPreference objects. inflate(int) opens the
 * resource parser; the private inflate walks the start tags, newPreference builds each one by
 * reflection from the class in this package named by the tag, and each is added as a child of the
 * element one level up. The root element's object is returned, and parse or build failures surface
 * as IllegalStateException.
 */
package com.motorola.camera;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * Builds CameraPreference objects from a preference XML resource. Each element names a class of
 * this package (PreferenceGroup, ListPreference, IconListPreference, CheckboxPreference,
 * SliderPreference); children of a PreferenceGroup are added to it.
 */
public class PreferenceInflater {
    /**
     * Tag names are resolved against this package, so a tag "ListPreference" loads the class
     * ListPreference here.
     */
    private static final String PACKAGE_NAME = PreferenceInflater.class.getPackage().getName();

    private final Context mContext;

    public PreferenceInflater(Context context) {
        mContext = context;
    }

    public CameraPreference inflate(int resId) {
        XmlResourceParser parser = mContext.getResources().getXml(resId);
        try {
            return inflate(parser);
        } finally {
            // Closes the parser even when inflating throws.
            parser.close();
        }
    }

    private CameraPreference inflate(XmlPullParser parser) {
        // This attribute view follows the parser's position, so each newPreference call reads the
        // attributes of the tag just reached.
        AttributeSet attrs = Xml.asAttributeSet(parser);
        ArrayList<CameraPreference> list = new ArrayList<CameraPreference>();
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                CameraPreference pref = newPreference(parser.getName(), attrs);
                // list holds the latest element at each depth at index depth minus 1. For example,
                // the root at depth 1 sits at index 0, and each child at depth 2 replaces its
                // previous sibling at index 1, so index depth minus 2 is always the current
                // parent.
                int depth = parser.getDepth();
                if (depth > list.size()) {
                    list.add(pref);
                } else {
                    list.set(depth - 1, pref);
                }
                // The parent must be a PreferenceGroup, otherwise the cast throws
                // ClassCastException.
                if (depth > 1) {
                    ((PreferenceGroup) list.get(depth - 2)).addChild(pref);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException(e);
        }
        if (list.isEmpty()) {
            // Reached when the resource contains no start tag at all.
            throw new IllegalStateException("no preference in the resource");
        }
        return list.get(0);
    }

    private CameraPreference newPreference(String tagName, AttributeSet attrs) {
        try {
            Class<?> clazz = mContext.getClassLoader().loadClass(PACKAGE_NAME + "." + tagName);
            // Every tag class needs a public constructor taking Context and AttributeSet; any
            // reflection failure is wrapped below.
            Constructor<?> constructor = clazz.getConstructor(Context.class, AttributeSet.class);
            return (CameraPreference) constructor.newInstance(mContext, attrs);
        } catch (Exception e) {
            throw new IllegalStateException("cannot inflate preference " + tagName, e);
        }
    }
}
