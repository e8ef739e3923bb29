/*
 * Array adapter for plain strings that builds each dropdown row from the given layout, applies the
 * spinner background to its layoutText container and puts the item text in the given text view.
 */
package beit.mikdash.hordus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import beit.mikdash.hordus.R;

import java.util.ArrayList;

public class CustomStringAdapter extends ArrayAdapter<String> {

	private int resource,textResource;
	private Context con;
	
	public CustomStringAdapter(Context context, int resource,
			int textViewResourceId, ArrayList<String> objects) {
		super(context, resource, textViewResourceId, objects);
		
		con = context;
		this.resource = resource;
		this.textResource = textViewResourceId;
	}

	@Override
	public View getDropDownView(int position, View convertView,ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resource, null);
		}
		 
		// The row layout must contain a LinearLayout with id layoutText; the background is set
		// again every time a row is reused.
		LinearLayout layout = (LinearLayout)  v.findViewById(R.id.layoutText);
		layout.setBackgroundResource(R.drawable.background_spinner);
		
		TextView tv = (TextView) v.findViewById(textResource);
		// Items are already strings, so they are set directly, while CategoriesAdapter converts
		// its items with toString().
		tv.setText(getItem(position));
		
		
		return v;
	}
}
