/*
 * Holds contact, friend and app text settings as nullable strings and carries them between Android
 * components as a Parcelable. The getters return the fields unchanged. Each has* method reports
 * whether its field is non-null and non-empty. The Parcel constructor and writeToParcel move all
 * nineteen strings in one fixed order, and that order must be the same on both sides. toString
 * builds a one-line text summary.
 */
package com.calteren.wamiAPP.json;

import android.os.Parcel;
import android.os.Parcelable;

public class CMSInfo implements Parcelable {

    /**
     * Contact and currency fields. They start null and, in this class, only the Parcel constructor
     * assigns them.
     */
    private String contact_city;
    private String contact_desc;
    private String contact_address;
    private String contact_phone;
    private String contact_twitter;
    private String contact_facebook;
    private String contact_email;
    private String contact_piva;
    private String app_currency;

    /**
     * Getters return the stored string as is, which may be null or empty, so check the matching
     * has* method before using the value.
     */
    public String getCity() {
        return contact_city;
    }

    public String getCompanyDescription() {
        return contact_desc;
    }

    public String getAddress() {
        return contact_address;
    }

    public String getPhone() {
        return contact_phone;
    }

    public String getEmail() {
        return contact_email;
    }

    public String getUrlTwitter() {
        return contact_twitter;
    }

    public String getUrlFacebook() {
        return contact_facebook;
    }

    public String getCurrency() {
        return app_currency;
    }

    public String getPartitaIVA() {
        return contact_piva;
    }

    /**
     * Friend and app text fields, filled by the Parcel constructor like those above. A field left
     * null makes its getter return null and its has* method return false.
     */
    private String friend_name;
    private String friend_payoff;
    private String friend_image;
    private String wami_title;
    private String wami_payoff;
    private String wami_desc;
    private String wami_license_url;
    private String wami_privacy_url;
    private String wami_footer_payoff;
    private String wami_footer_desc;


    public String getFriend() {
        return friend_name;
    }

    public String getFriendPayoff() {
        return friend_payoff;
    }

    public String getFriendImage() {
        return friend_image;
    }

    public String getWamiDescription() {
        return wami_desc;
    }

    public String getLicenseUrl() {
        return wami_license_url;
    }

    public String getPrivacyUrl() {
        return wami_privacy_url;
    }

    public String getWamiPayoff() {
        return wami_payoff;
    }

    public String getWamiTitle() {
        return wami_title;
    }

    public String getWamiFooterPayoff() { return wami_footer_payoff; }

    public String getWamiFooterDescription() {
        return wami_footer_desc;
    }


    /**
     * Same test as hasFriendName. It is true only for a non-null string whose length is above
     * zero, so null and "" give false while " " gives true.
     */
    public boolean hasFriend() {
        return (friend_name != null && friend_name.length() > 0) ? true : false;
    }

    public boolean hasCompanyDescription() {
        return (contact_desc != null && contact_desc.length() > 0) ? true : false;
    }

    public boolean hasAddress() {
        return (contact_address != null && contact_address.length() > 0) ? true : false;
    }

    public boolean hasPhone() {
        return (contact_phone != null && contact_phone.length() > 0) ? true : false;
    }

    public boolean hasTwitter() {
        return (contact_twitter != null && contact_twitter.length() > 0) ? true : false;
    }

    public boolean hasFacebook() {
        return (contact_facebook != null && contact_facebook.length() > 0) ? true : false;
    }

    public boolean hasEmail() {
        return (contact_email != null && contact_email.length() > 0) ? true : false;
    }

    /**
     * For example, app_currency null or "" makes this false, so getCurrency would give nothing
     * displayable.
     */
    public boolean hasCurrency() {
        return (app_currency != null && app_currency.length() > 0) ? true : false;
    }

    /**
     * Reads friend_name exactly as hasFriend does, so the two always agree.
     */
    public boolean hasFriendName() {
        return (friend_name != null && friend_name.length() > 0) ? true : false;
    }

    public boolean hasFriendPayoff() {
        return (friend_payoff != null && friend_payoff.length() > 0) ? true : false;
    }

    public boolean hasFriendImage() {
        return (friend_image != null && friend_image.length() > 0) ? true : false;
    }

    public boolean hasWamiDescription() {
        return (wami_desc != null && wami_desc.length() > 0) ? true : false;
    }

    public boolean hasLicenseUrl() {
        return (wami_license_url != null && wami_license_url.length() > 0) ? true : false;
    }

    public boolean hasPrivacyUrl() {
        return (wami_privacy_url != null && wami_privacy_url.length() > 0) ? true : false;
    }

    public boolean hasWamiPayoff() {
        return (wami_payoff != null && wami_payoff.length() > 0) ? true : false;
    }

    public boolean hasWamiTitle() {
        return (wami_title != null && wami_title.length() > 0) ? true : false;
    }

    public boolean hasWamiFooterPayoff() {
        return (wami_footer_payoff != null && wami_footer_payoff.length() > 0) ? true : false;
    }

    public boolean hasWamiFooterDescription() {
        return (wami_footer_desc != null && wami_footer_desc.length() > 0) ? true : false;
    }



    /**
     * Leaves every field null, so each getter returns null and each has* method returns false.
     */
    public CMSInfo() {}

    /**
     * Reads the strings in exactly the order writeToParcel writes them, from app_currency first to
     * wami_privacy_url last. Moving, adding or removing a field on only one side shifts every
     * later value into the wrong field.
     */
    public CMSInfo(Parcel source) {

        this.app_currency = source.readString();
        this.contact_city = source.readString();
        this.contact_address = source.readString();
        this.contact_desc = source.readString();
        this.contact_email = source.readString();
        this.contact_phone = source.readString();
        this.contact_piva = source.readString();
        this.contact_facebook = source.readString();
        this.contact_twitter = source.readString();
        this.friend_name = source.readString();
        this.friend_payoff = source.readString();
        this.friend_image = source.readString();
        this.wami_license_url = source.readString();
        this.wami_desc = source.readString();
        this.wami_payoff = source.readString();
        this.wami_title = source.readString();
        this.wami_footer_payoff = source.readString();
        this.wami_footer_desc = source.readString();
        this.wami_privacy_url = source.readString();
    }

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This sequence is the format that the Parcel constructor reads back. flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.app_currency);
        dest.writeString(this.contact_city);
        dest.writeString(this.contact_address);
        dest.writeString(this.contact_desc);
        dest.writeString(this.contact_email);
        dest.writeString(this.contact_phone);
        dest.writeString(this.contact_piva);
        dest.writeString(this.contact_facebook);
        dest.writeString(this.contact_twitter);
        dest.writeString(this.friend_name);
        dest.writeString(this.friend_payoff);
        dest.writeString(this.friend_image);
        dest.writeString(this.wami_license_url);
        dest.writeString(this.wami_desc);
        dest.writeString(this.wami_payoff);
        dest.writeString(this.wami_title);
        dest.writeString(this.wami_footer_payoff);
        dest.writeString(this.wami_footer_desc);
        dest.writeString(this.wami_privacy_url);
    }

    /**
     * Required by Parcelable: createFromParcel delegates to the Parcel constructor, and newArray
     * returns an array of nulls of the given size.
     */
    public static final Parcelable.Creator<CMSInfo> CREATOR
            = new Parcelable.Creator<CMSInfo>() {
        @Override
        public CMSInfo createFromParcel(Parcel source) {
            return new CMSInfo(source);
        }

        @Override
        public CMSInfo[] newArray(int size) {
            return new CMSInfo[size];
        }
    };

    /**
     * Joins labelled field values inside braces, and a null field prints as the text null.
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("CMSInfo: {")
                .append("friend: ").append(this.friend_name).append(", ")
                .append("friend payoff: ").append(this.friend_payoff).append(", ")
                .append("friend image: ").append(this.friend_image).append(", ")
                .append("city: ").append(this.contact_city).append(", ")
                .append("company_desc: ").append(this.contact_desc).append(", ")
                .append("address: ").append(this.contact_address).append(", ")
                .append("phone: ").append(this.contact_phone).append(", ")
                .append("email_contatto: ").append(this.contact_email).append(", ")
                .append("twitter: ").append(this.contact_twitter).append(", ")
                .append("facebook").append(this.contact_facebook).append(", ")
                .append("email: ").append(this.contact_email).append(", ")
                .append("partita IVA: ").append(this.contact_piva)
                .append("currency: ").append(this.app_currency).append(", ")
                .append("license URL: ").append(this.wami_license_url).append(", ")
                .append("wami title: ").append(this.wami_title).append(", ")
                .append("wami payoff: ").append(this.wami_payoff).append(", ")
                .append("wami description: ").append(this.wami_desc).append(", ")
                .append("wami_footer_payoff: ").append(this.wami_footer_payoff).append(", ")
                .append("wami_footer_description: ").append(this.wami_footer_desc).append(", ")
                .append("}");
        return sb.toString();
    }

}
