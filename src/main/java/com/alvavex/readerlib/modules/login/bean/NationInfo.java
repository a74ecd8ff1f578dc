/*
 * Holds one selectable country entry for the login screen: a language id, a dialing code, a
 * display name and a selection flag. It can be passed between Android components as a Parcelable.
 * Equality and hashing look only at the dialing code, so two entries with the same code but
 * different names count as the same entry in sets and maps.
 */
package com.alvavex.readerlib.modules.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NationInfo implements Parcelable {
    private String langId;
    /**
     * phoneCode : 86
     * stateName : 中国
     */

    private String phoneCode;
    private String stateName;

    /**
     * Selection flag that the nation picker adapter flips in place; it is written to the parcel
     * but plays no part in equals or hashCode.
     */
    private boolean isSelcected;


    public String getLangId() {
        return langId;
    }

    public void setLangId(String langId) {
        this.langId = langId;
    }


    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public boolean isSelcected() {
        return isSelcected;
    }

    public void setSelcected(boolean selcected) {
        isSelcected = selcected;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.langId);
        dest.writeString(this.phoneCode);
        dest.writeString(this.stateName);
        // The flag is written as byte 1 or 0, and on reading any nonzero byte counts as true.
        dest.writeByte(this.isSelcected ? (byte) 1 : (byte) 0);
    }

    public NationInfo() {
    }

    protected NationInfo(Parcel in) {
        this.langId = in.readString();
        this.phoneCode = in.readString();
        this.stateName = in.readString();
        this.isSelcected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<NationInfo> CREATOR = new Parcelable.Creator<NationInfo>() {
        @Override
        public NationInfo createFromParcel(Parcel source) {
            return new NationInfo(source);
        }

        @Override
        public NationInfo[] newArray(int size) {
            return new NationInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass()) return false;

        NationInfo that = (NationInfo) o;

        // Two null codes are equal; a null code never equals a non-null one.
        return phoneCode != null ? phoneCode.equals(that.phoneCode) : that.phoneCode == null;
    }

    @Override
    public int hashCode() {
        return phoneCode != null ? phoneCode.hashCode() : 0;
    }
}
