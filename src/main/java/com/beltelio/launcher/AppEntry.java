/*
 * Holds one installed app's label, package name, version data and icon, filled through setters and
 * read back by getters, and orders entries by label so a list of them can be sorted
 * alphabetically.
 */
package com.beltelio.launcher;

import android.graphics.drawable.Drawable;

public class AppEntry implements Comparable {

    private String label=null;
    private String packageName=null;
    private String version=null;
    private int versionCode=0;
    private Drawable icon = null;

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public int compareTo(Object o) {
        AppEntry another = (AppEntry)o;
        // Uses case-sensitive String order, so "Zoo" sorts before "apple", and both labels must be
        // set because a null label throws here.
        return(getLabel().compareTo(another.getLabel()));
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
