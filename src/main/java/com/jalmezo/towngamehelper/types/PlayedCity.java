package com.jalmezo.towngamehelper.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One played turn, sent through a Parcel one field at a time in a fixed order.
 */
public class PlayedCity implements Parcelable {
	public PlayedCity() {
		//default constructor
	}
	
	/**
	 * Parcelable implementation
	 */
	public PlayedCity(final Parcel parcel) {
		// Reads must follow exactly the order writeToParcel writes. Reordering or adding a field
		// needs the same change on both sides.
		turnNumber = parcel.readInt();
		cityId = parcel.readInt();
		playedDate = new Date(parcel.readLong());
		// playState travels as its constant name, and valueOf needs that exact name back.
		playState = PlayedState.valueOf(parcel.readString());
		mark = (char)parcel.readInt();
		userId = parcel.readLong();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, final int flags) {
		dest.writeInt(turnNumber);
		dest.writeInt(cityId);
		dest.writeLong(playedDate.getTime());
		dest.writeString(playState.toString());
		dest.writeInt(mark.charValue());
		dest.writeLong(userId);
	}
	public static final Parcelable.Creator<PlayedCity> CREATOR = new Parcelable.Creator() {
		@Override
		public PlayedCity createFromParcel(Parcel in) {
			return new PlayedCity(in);
		}
		@Override
		public PlayedCity[] newArray(int size) {
			return new PlayedCity[size];
		}
	};
	//end of parcelable implementation
	
	
	public int turnNumber;
	public int cityId;
	public Date playedDate;
	public PlayedState playState;//playState can be only {played, hint, skipped}
	public Character mark;
	public long userId;
}
