/*
 * Builds list rows for churches from parallel lists that share the same index, each row showing a
 * checkbox, the church name and its location.
 */
package com.torvatec.timetochurch.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torvatec.timetochurch.R;

import java.util.ArrayList;

public class ChurchAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final ArrayList chID,chName,chLocation,chStatus;

    public ChurchAdapter(Activity context, ArrayList chID,ArrayList chName,  ArrayList chLocation, ArrayList chStatus) {
        // chName is the backing list, so the row count is its size. chLocation must hold at least
        // as many entries.
        super(context, R.layout.item_checkbox, chName);

        this.context = context;
        this.chID = chID;
        this.chName = chName;
        this.chLocation = chLocation;
        this.chStatus = chStatus;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated for every position, and the recycled view passed in is not reused.
        View rowView = inflater.inflate(R.layout.item_checkbox, null, true);
        CheckBox chbx = rowView.findViewById(R.id.CheckBox);
        TextView tvName = rowView.findViewById(R.id.tv_name);
        TextView tvLoc = rowView.findViewById(R.id.tv_loc);


        // Concatenating with "" turns each raw element into text, so a null element shows as
        // "null".
        tvName.setText(chName.get(position)+"");
        tvLoc.setText(chLocation.get(position)+"");



        return rowView;

    }

}
