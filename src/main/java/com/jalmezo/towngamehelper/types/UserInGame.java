package com.jalmezo.towngamehelper.types;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A player in a game, sent through a Parcel one field at a time.
 */
public class UserInGame implements Parcelable {
	
	@Override
	public int describeContents() {
		return 0;		
	}
	@Override
	public void writeToParcel(Parcel dest, int i) {
		// The write order must match the read order in the Parcel constructor exactly.
		dest.writeLong(userId);
		dest.writeString(userName);
		dest.writeInt(turnOrder);
		dest.writeString(userType.toString());
		dest.writeString(gplusId);
		dest.writeInt(colorId);		
		dest.writeInt(hintCount);		
	}
	
	
	public static final Parcelable.Creator<UserInGame> CREATOR = new Parcelable.Creator() {
		@Override
		public UserInGame createFromParcel(Parcel in) {
			return new UserInGame(in);
		}
		@Override
		public UserInGame[] newArray(int size) {
			return new UserInGame[size];
		}
	};
	
	//constructor used by Parcelable
	public UserInGame(Parcel in) {
		userId = in.readLong();
		userName = in.readString();
		turnOrder = in.readInt();
		// userType travels as its constant name. valueOf throws IllegalArgumentException for a
		// name that is not a UserType constant.
		userType = UserType.valueOf(in.readString());
		gplusId = in.readString();
		colorId = in.readInt();		
		hintCount = in.readInt();		
	}
	
	/** constructor for creation empty object */
	public UserInGame() {
		userId = -1;
		userName = "NONE user";
		userType = UserType.None;
	}
	
	/**
	 * New players always start with turn order and hint count 0.
	 */
	public UserInGame(long _userId, String _userName, UserType _userType, String _gplusId, int _colorId) {
		userId = _userId;
		userName = _userName;
		turnOrder = 0;
		userType = _userType;
		gplusId = _gplusId;
		colorId = _colorId;
		hintCount = 0;
	}
 
	
	public long userId;
	public String userName;
	public int turnOrder;
	public UserType userType;
	public String gplusId;
	public int colorId;
	public int hintCount;
}
