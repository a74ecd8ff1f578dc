/*
 * Holds one book's author, id, name, category id and name, brief introduction and cover URL in
 * public fields. Two books are equal only when all seven fields match, and hashCode combines the
 * same seven fields. The book is Parcelable, so it can travel in a Bundle or Intent. writeToParcel
 * writes the fields in a fixed order, and the Parcel constructor must read them back in that same
 * order. CREATOR is how Android builds instances and arrays from a parcel.
 */
package com.alvavex.readerlib.modules.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BookstoreTagBook implements Parcelable {

    public String author;
    public long bookId;
    public String bookName;
    public long categoryId;
    public String categoryName;
    public String briefIntroduction;
    public String coverUrl;

    /**
     * Compares every field, so two entries with the same bookId but different text are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BookstoreTagBook that = (BookstoreTagBook) o;

        if (bookId != that.bookId) return false;
        if (categoryId != that.categoryId) return false;
        if (author != null ? !author.equals(that.author) : that.author != null) return false;
        if (bookName != null ? !bookName.equals(that.bookName) : that.bookName != null)
            return false;
        if (categoryName != null ? !categoryName.equals(that.categoryName) : that.categoryName != null)
            return false;
        if (briefIntroduction != null ? !briefIntroduction.equals(that.briefIntroduction) : that.briefIntroduction != null)
            return false;
        return coverUrl != null ? coverUrl.equals(that.coverUrl) : that.coverUrl == null;

    }

    @Override
    public int hashCode() {
        // Uses exactly the fields that equals compares, so equal books hash alike; a change to one
        // method needs the same change to the other.
        int result = author != null ? author.hashCode() : 0;
        result = 31 * result + (int) (bookId ^ (bookId >>> 32));
        result = 31 * result + (bookName != null ? bookName.hashCode() : 0);
        result = 31 * result + (int) (categoryId ^ (categoryId >>> 32));
        result = 31 * result + (categoryName != null ? categoryName.hashCode() : 0);
        result = 31 * result + (briefIntroduction != null ? briefIntroduction.hashCode() : 0);
        result = 31 * result + (coverUrl != null ? coverUrl.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the reads in the Parcel constructor; if one is moved, later
        // fields are read from the wrong place.
        dest.writeString(this.author);
        dest.writeLong(this.bookId);
        dest.writeString(this.bookName);
        dest.writeLong(this.categoryId);
        dest.writeString(this.categoryName);
        dest.writeString(this.briefIntroduction);
        dest.writeString(this.coverUrl);
    }

    public BookstoreTagBook() {
    }

    protected BookstoreTagBook(Parcel in) {
        this.author = in.readString();
        this.bookId = in.readLong();
        this.bookName = in.readString();
        this.categoryId = in.readLong();
        this.categoryName = in.readString();
        this.briefIntroduction = in.readString();
        this.coverUrl = in.readString();
    }

    /**
     * Android finds this field by reflection, so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<BookstoreTagBook> CREATOR = new Parcelable.Creator<BookstoreTagBook>() {
        @Override
        public BookstoreTagBook createFromParcel(Parcel source) {
            return new BookstoreTagBook(source);
        }

        @Override
        public BookstoreTagBook[] newArray(int size) {
            // The array's elements are all null.
            return new BookstoreTagBook[size];
        }
    };

}
