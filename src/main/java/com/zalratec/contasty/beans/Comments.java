/*
 * Holds the five text fields of one contest comment. The object can move between Android
 * components either as a Parcel or through Java serialization. The protected Parcel constructor
 * and writeToParcel handle the fields in one fixed order, and the platform uses CREATOR to rebuild
 * instances from a Parcel.
 */
package com.zalratec.contasty.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One comment on a contest. time is the server's "yyyy-MM-dd HH:mm:ss" string.
 */
public class Comments implements Parcelable, Serializable {

    /**
     * The fields are package-private, so other classes in the beans package can read them without
     * the getters.
     */
    String name;
    String picture;
    String comment;
    String time;
    String user_id;

    public Comments() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: name, picture, comment, time,
     * user_id. Adding or reordering a field means changing both methods, or values land in the
     * wrong field.
     */
    protected Comments(Parcel in) {
        name = in.readString();
        picture = in.readString();
        comment = in.readString();
        time = in.readString();
        user_id = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    @Override
    public int describeContents() {
        // Zero because only strings are written and no file descriptors need flagging.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(picture);
        dest.writeString(comment);
        dest.writeString(time);
        dest.writeString(user_id);
    }

    /**
     * Parcelable needs a public static field with this exact name; the platform looks it up by
     * reflection to unmarshal Comments objects and arrays.
     */
    public static final Creator<Comments> CREATOR = new Creator<Comments>() {
        @Override
        public Comments createFromParcel(Parcel in) {
            return new Comments(in);
        }

        @Override
        public Comments[] newArray(int size) {
            return new Comments[size];
        }
    };
}
