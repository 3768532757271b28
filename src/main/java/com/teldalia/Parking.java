/*
 * Holds one rank's address, coordinates, distance and phone as strings, and lets screens pass it
 * to each other in Intents through Parcelable.
 */
package com.teldalia;

import android.os.Parcel;
import android.os.Parcelable;

public class Parking implements Parcelable {

	public String Indirizzo;
	public String Lat;
	public String Lon;
	public String Distance;
	public String Telefono;

	public Parking()
	{
	}

	@Override
	public String toString()
	{
		// ListParking takes the number from what follows "Telefono : "
		return Indirizzo + "\nDistanza : " + Distance + " mt\nTelefono : " + Telefono;
	}

	@Override
	public int describeContents()
	{
		// 0 means no file descriptors are carried.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The five strings are written in the same order createFromParcel reads them back;
		// changing one order without the other mixes up the fields.
		dest.writeString(Indirizzo);
		dest.writeString(Lat);
		dest.writeString(Lon);
		dest.writeString(Distance);
		dest.writeString(Telefono);
	}

	public static final Parcelable.Creator<Parking> CREATOR = new Parcelable.Creator<Parking>() {
		public Parking createFromParcel(Parcel in) {
			Parking park = new Parking();
			park.Indirizzo = in.readString();
			park.Lat = in.readString();
			park.Lon = in.readString();
			park.Distance = in.readString();
			park.Telefono = in.readString();
			return park;
		}

		public Parking[] newArray(int size) {
			return new Parking[size];
		}
	};
}
