/*
 * Describes one font: its file and logo locations, size and name, plus display state such as
 * progress, selection and download state. It maps to the table FontTable, where fontId is a
 * primary key the caller must assign. It can be passed between components as a Parcelable.
 * Equality and hashing use fontId alone, so two beans with the same id are equal whatever their
 * other fields hold.
 */
package com.alvavex.readerlib.modules.font.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("FontTable")
public class FontBean implements Parcelable {

    public String fileFormat;
    public String filePath;
    public long fileSize;
    @PrimaryKey(AssignType.BY_MYSELF)
    public long fontId;
    public String fontName;
    public String logoPath;
    public int status;
    public String savePath;

    // 显示控制
    @Ignore
    public int downloadProgress;
    @Ignore
    public boolean isExist;// 是否已经下载到手机
    @Ignore
    public int logoResId;

    public boolean isChecked;
    public int downloadState;
    public int sortValue;

    public FontBean() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FontBean fontBean = (FontBean) o;
        return fontId == fontBean.fontId;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32 bits, as Long.hashCode does; fontId 5 gives 5.
        return (int) (fontId ^ (fontId >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in FontBean(Parcel), so a new field goes
        // at the same place in both. Booleans travel as one byte, 1 or 0.
        dest.writeString(this.fileFormat);
        dest.writeString(this.filePath);
        dest.writeLong(this.fileSize);
        dest.writeLong(this.fontId);
        dest.writeString(this.fontName);
        dest.writeString(this.logoPath);
        dest.writeInt(this.status);
        dest.writeString(this.savePath);
        dest.writeInt(this.downloadProgress);
        dest.writeByte(this.isExist ? (byte) 1 : (byte) 0);
        dest.writeInt(this.logoResId);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.downloadState);
        dest.writeInt(this.sortValue);
    }

    protected FontBean(Parcel in) {
        this.fileFormat = in.readString();
        this.filePath = in.readString();
        this.fileSize = in.readLong();
        this.fontId = in.readLong();
        this.fontName = in.readString();
        this.logoPath = in.readString();
        this.status = in.readInt();
        this.savePath = in.readString();
        this.downloadProgress = in.readInt();
        this.isExist = in.readByte() != 0;
        this.logoResId = in.readInt();
        this.isChecked = in.readByte() != 0;
        this.downloadState = in.readInt();
        this.sortValue = in.readInt();
    }

    public static final Parcelable.Creator<FontBean> CREATOR = new Parcelable.Creator<FontBean>() {
        @Override
        public FontBean createFromParcel(Parcel source) {
            return new FontBean(source);
        }

        @Override
        public FontBean[] newArray(int size) {
            return new FontBean[size];
        }
    };
}
