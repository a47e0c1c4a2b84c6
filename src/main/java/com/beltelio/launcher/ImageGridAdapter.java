/*
 * Feeds a grid of images from an array of drawable resource ids, one cell per entry.
 * setVolumeLevel and setBrightnessLevel rewrite that array in place: they restore every default
 * icon, then swap in one icon for the chosen level, and notifyDataSetChanged makes the grid
 * redraw.
 */
package com.beltelio.launcher;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageGridAdapter extends BaseAdapter{

    Context context;
    int[] iconIds;
    LayoutInflater inflater;

    public ImageGridAdapter(Context context, int[] iconIds)
    {
        this.context = context;
        // The caller's array reference is stored directly, so the setters below change the
        // caller's array as well.
        this.iconIds = iconIds;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Reset all icons to their defaults, then mark the selected level.
    public void setVolumeLevel(int volumeIcon, int level)
    {
        int[] temp = {R.drawable.vol_hibtn, R.drawable.vol_midlbtn, R.drawable.vol_midhbtn,
                R.drawable.vol_lowbtn, R.drawable.volvibbtn, R.drawable.volsinbtn};

        // Needs at least six entries, and level must be 0 to 5. For example, level 2 replaces
        // vol_midhbtn with volumeIcon while the other five keep their defaults.
        for (int i = 0; i < 6; i++)
        {
            iconIds[i] = temp[i];
        }
        iconIds[level] = volumeIcon;
        notifyDataSetChanged();
    }

    public void setBrightnessLevel(int brightnessIcon, int level)
    {
        int[] temp = {R.drawable.bri3btn, R.drawable.bri2btn, R.drawable.bri1btn, R.drawable.briautobtn};
        // Needs at least four entries, and level must be 0 to 3.
        for (int i = 0; i < 4; i++)
        {
            iconIds[i] = temp[i];
        }
        iconIds[level] = brightnessIcon;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return this.iconIds.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_gridview, null);
        }
        ImageView imgview = convertView.findViewById(R.id.imagengrid);
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        // On screens under 500 pixels wide each image is narrowed to 220 pixels, and wider screens
        // keep the layout's width.
        if (metrics.widthPixels < 500)
        {
            ViewGroup.LayoutParams params = imgview.getLayoutParams();
            params.width = 220;
            imgview.setLayoutParams(params);
        }
        imgview.setImageResource(iconIds[position]);

        return convertView;
    }
}
