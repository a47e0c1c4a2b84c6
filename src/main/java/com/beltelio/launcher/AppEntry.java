package com.beltelio.launcher;

import android.graphics.drawable.Drawable;

public class AppEntry implements Comparable {

    private String packageName=null;
    private String label=null;
    private String version=null;
    private int rank=0;
    private Drawable icon = null;

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int compareTo(Object o) {
        AppEntry another = (AppEntry)o;
        return(getPackageName().compareTo(another.getPackageName()));
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
