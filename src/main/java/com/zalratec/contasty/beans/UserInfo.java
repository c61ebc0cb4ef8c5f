/*
 * Carries the eight text fields of one user's profile, from profile id to gender. It marshals them
 * through a Parcel, so a profile can be put into an Intent or Bundle. The Parcel constructor and
 * writeToParcel share one fixed field order, and CREATOR rebuilds instances on the receiving side.
 */
package com.zalratec.contasty.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's editable profile. Every value is a string; gender is "M", "F" or "".
 */
public class UserInfo implements Parcelable {

    /**
     * profileID has a setter but no getter, so code outside the beans package cannot read it
     * directly.
     */
    String profileID;
    String name;
    String website;
    String bio;
    String email;
    String phone;
    String city;
    String gender;

    public UserInfo() {
    }

    /**
     * The order must mirror writeToParcel: profileID, name, website, bio, email, phone, city,
     * gender. If one side skipped city, for example, the gender string would be read into city and
     * gender would get the next value.
     */
    protected UserInfo(Parcel in) {
        profileID = in.readString();
        name = in.readString();
        website = in.readString();
        bio = in.readString();
        email = in.readString();
        phone = in.readString();
        city = in.readString();
        gender = in.readString();
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public int describeContents() {
        // Zero, since the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(profileID);
        dest.writeString(name);
        dest.writeString(website);
        dest.writeString(bio);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(city);
        dest.writeString(gender);
    }

    /**
     * The required public static CREATOR that the platform uses to build UserInfo objects and
     * arrays from a Parcel.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
