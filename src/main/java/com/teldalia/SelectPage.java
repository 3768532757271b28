/*
 * Shows a three-entry menu (map, parking list, report a spot), starts the chosen activity, then
 * finishes itself so it leaves the back stack. The parking list received under "list" is forwarded
 * to the list and report screens but not to the map.
 */
package com.teldalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class SelectPage extends Activity {

	ListView list;
	
	/**
	 * Passed with imageId to CustomList; the same strings are the switch cases below, so a label
	 * changed here must be changed there too.
	 */
	String[] labels = {
			"Mappa",
			"Lista posteggi",
			"Segnala posteggio"
	} ;
	
	ArrayList<Parking> parkings;
	Integer[] imageId = {
			R.drawable.globe,
			R.drawable.ico_setting,
			R.drawable.taxi_tra
		} ;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer_list_item);
		
		parkings = (ArrayList<Parking>)getIntent().getSerializableExtra("list");
		
		
		CustomList adapter = new
				CustomList(SelectPage.this, labels, imageId);
				list=(ListView)findViewById(R.id.listView);
				list.setAdapter(adapter);

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				  @Override
				  public void onItemClick(AdapterView<?> parent, View view,
				    int position, long id) {

					  	// An item whose string matches none of the cases starts nothing and keeps
					  	// this screen open.
					  	String value = parent.getItemAtPosition(position).toString();
					  	
						switch (value) {
						  
						  case "Mappa":
							  Intent myIntent = new Intent(SelectPage.this, MainActivity.class);
		        			  startActivity(myIntent);	
		        			  finish();
							  break;
						
						  case "Lista posteggi":
							  Intent myIntent1 = new Intent(SelectPage.this, ListParking.class);
							  myIntent1.putParcelableArrayListExtra("list", parkings);
		        			  startActivity(myIntent1);
		        			  finish();
		        			  break;
						
						  case "Segnala posteggio":
							  Intent myIntent2 = new Intent(SelectPage.this, SegnalaParcheggio.class);
							  myIntent2.putParcelableArrayListExtra("list", parkings);
		        			  startActivity(myIntent2);
		        			  finish();
							  break;	
					  	}
				  }
				});
	}
}
