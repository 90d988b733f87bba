/*
 * Fills each state-slot row with the label at its position and the bitmap at the same index from a
 * parallel list.
 */
package com.dalnetec.virtualmachinefornes;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class StateListAdapter extends ArrayAdapter<String> {
    private final int resource;
    /**
     * Must be at least as long as the label list and aligned with it by index; a null entry shows
     * no picture.
     */
    private final List<Bitmap> bitmaps;

    public StateListAdapter(Context context, int resource, List<String> files, List<Bitmap> bitmaps) {
        super(context, resource, files);
        // Kept here because getView inflates this layout itself when no recycled row is given.
        this.resource = resource;
        this.bitmaps = bitmaps;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, but both its text and its image are set again, so no old slot
        // data stays on it.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ((TextView) view.findViewById(R.id.textState)).setText(getItem(position));
        ((ImageView) view.findViewById(R.id.imageState)).setImageBitmap(bitmaps.get(position));
        return view;
    }
}
