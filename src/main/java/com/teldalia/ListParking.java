/*
 * Shows the parking list received from the launching activity as plain text rows and, on a tap,
 * offers to dial the phone number taken from that row's text. A button handler forwards the same
 * list to SelectPage, and CallTelephone starts the call. The tapped row's text is kept in the
 * value field so the dialog's confirm button can read it after the click handler has returned.
 */
package com.teldalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class ListParking extends Activity {

	private ListView listView1;
	ArrayList<Parking> parkings;
	String value = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_parking);
		try {

			listView1 = (ListView) findViewById(R.id.mainListView);
			parkings = (ArrayList<Parking>) getIntent().getSerializableExtra("list");
			
			// Rows are drawn from each Parking's toString, which is also the text the click
			// handler parses for the phone number.
			ArrayAdapter<Parking> adapter = new ArrayAdapter<Parking>(this,
					 android.R.layout.simple_list_item_1,
					 parkings);
			listView1.setAdapter(adapter);
			
			 // When item is tapped, offer to call the parking's phone number
			 listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    @Override
				    public void onItemClick(AdapterView<?> parent, final View v, int position, long id)
				    {
				       value = parent.getItemAtPosition(position).toString();
				      // Takes everything after the 11-character label "Telefono : " in the row
				      // text; an empty remainder leads to the no-number dialog in the else branch.
				      String number = value.substring(value.indexOf("Telefono : ")+11);
				      if(!number.isEmpty())
				      {
				    	AlertDialog.Builder builder = new AlertDialog.Builder(ListParking.this);
				    	builder.setMessage("Vuoi chiamare?")
				    	.setCancelable(false)
				    	.setPositiveButton("Chiama",
				    	   new DialogInterface.OnClickListener() {
				    		     public void onClick(DialogInterface arg0, int arg1) {
				    		    	// Re-reads the value field rather than the outer local, so it
				    		    	// uses the text of the row tapped last.
				    		    	String number = value.substring(value.indexOf("Telefono : ")+11);
				    				CallTelephone(number);
				    		     }
				    		    })
				    		   .setNegativeButton("Annulla",
				    		    new DialogInterface.OnClickListener() {
				    		     public void onClick(DialogInterface dialog,int arg1) {
				    		      dialog.cancel();
				    		     }
				    		    });
				    		   AlertDialog dialog = builder.create();
				    		   dialog.setTitle("Chiama?");
				    		   dialog.show();
				      } 
				      else
				      {
				    	AlertDialog.Builder builder = new AlertDialog.Builder(ListParking.this);
				 		builder.setTitle("Chiama?");
				  		
				        builder.setMessage("Nessun numero trovato")
				        .setCancelable(false)
				            .setPositiveButton("Chiudi", new DialogInterface.OnClickListener() {
				                public void onClick(final DialogInterface dialog, final int id) {
				                    dialog.cancel();
				                }
				            });

			            final AlertDialog alert = builder.create();
			            alert.show();
				      }
				     
				      
				      
				    }     
				});
		}
		catch(Exception ex)
		{
			Toast.makeText(this, "Qualcosa è andato storto.. riprovare", Toast.LENGTH_SHORT).show();
		}

	}

	public void MapOnClick(View v) {	
		try {
			Intent myIntent = new Intent(this, SelectPage.class);
			// Passes the received list on under the same "list" key that this activity reads.
			myIntent.putParcelableArrayListExtra("list", parkings);
			startActivity(myIntent);
		} catch (Exception ex) {
			Toast.makeText(this, "Qualcosa è andato storto.. riprovare", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void CallTelephone(String number)
	{
		// Spaces are stripped before building the tel: URI, e.g. "06 123 456" becomes
		// "tel:06123456"; any failure to start the ACTION_CALL activity shows a toast instead.
		String s = "tel:" + number.replace(" ", "");
		try {
			Intent phoneCallIntent = new Intent(Intent.ACTION_CALL);
			phoneCallIntent.setData(Uri.parse(s));
			startActivity(phoneCallIntent);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),"Chiamata fallita...",Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
}
