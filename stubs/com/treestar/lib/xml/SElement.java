// Stand-in for the host program's API (the host can't be had here): a named element with typed
// attributes and child elements, as the plug-in saves and reads it.
package com.treestar.lib.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SElement {

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<SElement> children = new ArrayList<>();

    public SElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addContent(SElement child) {
        if (child != null) children.add(child);
    }

    public List<SElement> getChildren() {
        return children;
    }

    /** The first child of that name, or null. */
    public SElement getChild(String childName) {
        for (SElement child : children) {
            if (child.name.equals(childName)) return child;
        }
        return null;
    }

    public void setString(String key, String value) {
        attributes.put(key, value);
    }

    public void setBool(String key, boolean value) {
        attributes.put(key, Boolean.toString(value));
    }

    public void setInt(String key, int value) {
        attributes.put(key, Integer.toString(value));
    }

    public void setDouble(String key, double value) {
        attributes.put(key, Double.toString(value));
    }

    public String getString(String key, String fallback) {
        String value = attributes.get(key);
        return value == null ? fallback : value;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public boolean getBool(String key, boolean fallback) {
        String value = attributes.get(key);
        return value == null ? fallback : Boolean.parseBoolean(value);
    }

    public boolean getBool(String key) {
        return getBool(key, false);
    }

    public int getInt(String key, int fallback) {
        String value = attributes.get(key);
        return value == null ? fallback : Integer.parseInt(value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public double getDouble(String key, double fallback) {
        String value = attributes.get(key);
        return value == null ? fallback : Double.parseDouble(value);
    }

    public double getDouble(String key) {
        return getDouble(key, 0);
    }
}
