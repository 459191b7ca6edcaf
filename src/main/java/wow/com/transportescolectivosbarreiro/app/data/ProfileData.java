/*
 * Holds a user profile (name, location id, address, birth date, gender, phone, card, tax and email
 * strings, the hasFb and hasPassword flags, a new-message count and a photo URL) and passes it
 * through a Parcel. Unset numbers default to -1, except the message count at 0, and strings
 * default to empty. Two setters convert text input: setBirthdate turns a year-month-day string
 * into epoch milliseconds, and setGender maps a letter to a numeric code.
 */
package wow.com.transportescolectivosbarreiro.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ProfileData implements Parcelable {
    public static final Parcelable.Creator<ProfileData> CREATOR = new Parcelable.Creator<ProfileData>() {
        @Override
        public ProfileData createFromParcel(Parcel source) {
            return new ProfileData(source);
        }

        @Override
        public ProfileData[] newArray(int size) {
            return new ProfileData[size];
        }
    };
    private String name;
    private int locationId;
    private String address;
    private long birthdate;
    private int gender;
    private String phone;
    private String cardNr;
    private String taxNr;
    private String email;
    private boolean hasFb;
    private boolean hasPassword;
    private int newMsgs;
    private String photoUrl;

    public ProfileData() {
        name = "";
        // -1 is the unset value for location id, birth date and gender; getGender keeps returning
        // -1 until setGender sees m or f.
        locationId = -1;
        address = "";
        birthdate = -1;
        gender = -1;
        phone = "";
        cardNr = "";
        taxNr = "";
        email = "";
        hasFb = false;
        hasPassword = false;
        newMsgs = 0;
        photoUrl = "";
    }

    public ProfileData(Parcel in) {
        this();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(locationId);
        dest.writeString(address);
        dest.writeLong(birthdate);
        dest.writeInt(gender);
        dest.writeString(phone);
        dest.writeString(cardNr);
        dest.writeString(taxNr);
        dest.writeString(email);
        // The two booleans travel as the strings true or false and are parsed back with
        // Boolean.parseBoolean, so any other string read back becomes false.
        dest.writeString(String.valueOf(hasFb));
        dest.writeString(String.valueOf(hasPassword));
        dest.writeInt(newMsgs);
        dest.writeString(photoUrl);
    }

    /**
     * Reads match the thirteen writes one for one; a new field must be added at the same position
     * on both sides.
     */
    protected void readFromParcel(Parcel in) {
        name = in.readString();
        locationId = in.readInt();
        address = in.readString();
        birthdate = in.readLong();
        gender = in.readInt();
        phone = in.readString();
        cardNr = in.readString();
        taxNr = in.readString();
        email = in.readString();
        hasFb = Boolean.parseBoolean(in.readString());
        hasPassword = Boolean.parseBoolean(in.readString());
        newMsgs = in.readInt();
        photoUrl = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getBirthdate() {
        return birthdate;
    }

    /**
     * Splits on hyphens and needs exactly three parts: year, month, day. For 1990-05-17 it sets
     * year 1990, month index 4 (Calendar months start at 0) and day 17. Any other part count
     * leaves the old value unchanged, and a non-numeric part throws NumberFormatException. Hour,
     * minute and second come from the current time of the new calendar, so the stored milliseconds
     * are not midnight.
     */
    public void setBirthdate(String birthdate) {
        String[] parts = birthdate.split("-");
        if (parts.length == 3) {
            Calendar c = new GregorianCalendar();
            c.set(Calendar.YEAR, Integer.valueOf(parts[0]));
            c.set(Calendar.MONTH, Integer.valueOf(parts[1]) - 1);
            c.set(Calendar.DAY_OF_MONTH, Integer.valueOf(parts[2]));
            this.birthdate = c.getTimeInMillis();
        }
    }

    public int getGender() {
        return gender;
    }

    public void setGender(String gender) {
        // Maps m to 0, f to 1 and any other string, upper-case letters included, to -1; a null
        // argument throws NullPointerException.
        this.gender = gender.equals("m") ? 0 : gender.equals("f") ? 1 : -1;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCardNr() {
        return cardNr;
    }

    public void setCardNr(String cardNr) {
        this.cardNr = cardNr;
    }

    public String getTaxNr() {
        return taxNr;
    }

    public void setTaxNr(String taxNr) {
        this.taxNr = taxNr;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean hasFb() {
        return hasFb;
    }

    public void setHasFb(boolean hasFb) {
        this.hasFb = hasFb;
    }

    public boolean hasPassword() {
        return hasPassword;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    public int getNewMsgs() {
        return newMsgs;
    }

    public void setNewMsgs(int newMsgs) {
        this.newMsgs = newMsgs;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String url) {
        photoUrl = url;
    }
}
