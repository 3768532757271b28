/*
 * Fills each list row from the list_single layout, setting its txt view to the label at that
 * position and its img view to the drawable id at the same position of imageId.
 */
package com.teldalia;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomList extends ArrayAdapter<String> {

	private final Activity context;
	private final Integer[] imageId;

	public CustomList(Activity context, String[] labels, Integer[] imageId)
	{
		super(context, R.layout.list_single, labels);
		this.context = context;
		this.imageId = imageId;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		View rowView = context.getLayoutInflater().inflate(R.layout.list_single, parent, false);
		((TextView) rowView.findViewById(R.id.txt)).setText(getItem(position));
		((ImageView) rowView.findViewById(R.id.img)).setImageResource(imageId[position]);
		return rowView;
	}
}
