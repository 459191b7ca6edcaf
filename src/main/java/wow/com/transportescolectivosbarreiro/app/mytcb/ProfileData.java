/*
 * Holds one user's profile values and carries them across Android Parcel boundaries. Fields start
 * at defaults: empty strings, -1 for the locality id, birthdate and gender, false for both flags
 * and 0 messages. writeToParcel and readFromParcel must keep the same field order and types. The
 * birthdate and gender setters turn server text into the stored numbers.
 */
package wow.com.transportescolectivosbarreiro.app.mytcb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ProfileData implements Parcelable {
    private String name = "";
    private int locationId = -1;
    private long birthdate = -1;
    private int gender = -1;
    private String phone = "";
    private String cardNr = "";
    private String email = "";
    private boolean hasFb = false;
    private boolean hasPassword = false;
    private int newMsgs = 0;
    private String photoUrl = "";

    public ProfileData() {
    }

    /**
     * Lets Android rebuild instances from a Parcel, as required by Parcelable.
     */
    public static final Parcelable.Creator<ProfileData> CREATOR = new Parcelable.Creator<ProfileData>() {
        @Override
        public ProfileData createFromParcel(Parcel in) {
            return new ProfileData(in);
        }

        @Override
        public ProfileData[] newArray(int size) {
            return new ProfileData[size];
        }
    };

    /**
     * Must read fields in exactly the order writeToParcel writes them; a mismatch would put values
     * into the wrong fields.
     */
    protected void readFromParcel(Parcel in) {
        this.name = in.readString();
        this.locationId = in.readInt();
        this.birthdate = in.readLong();
        this.gender = in.readInt();
        this.phone = in.readString();
        this.cardNr = in.readString();
        this.email = in.readString();
        // Booleans travel as the strings "true" and "false"; parseBoolean returns false for
        // anything else, null included.
        this.hasFb = Boolean.parseBoolean(in.readString());
        this.hasPassword = Boolean.parseBoolean(in.readString());
        this.newMsgs = in.readInt();
        this.photoUrl = in.readString();
    }

    public ProfileData(Parcel in) {
        // Runs the default field setup before the parcel values overwrite it.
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
        dest.writeLong(birthdate);
        dest.writeInt(gender);
        dest.writeString(phone);
        dest.writeString(cardNr);
        dest.writeString(email);
        dest.writeString(String.valueOf(hasFb));
        dest.writeString(String.valueOf(hasPassword));
        dest.writeInt(newMsgs);
        dest.writeString(photoUrl);
    }

    // Setters/Getters
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int localityId) {
        this.locationId = localityId;
    }

    public long getBirthdate() {
        return birthdate;
    }

    /**
     * Expects "year-month-day". Example: "1990-05-17" sets year 1990, month index 4 and day 17.
     * The time of day stays that of the moment of the call, since only date fields are set. Input
     * that does not split into three parts leaves the birthdate unchanged.
     */
    public void setBirthdate(String mysqlFormat) {
        String[] dateArr = mysqlFormat.split("-");
        if (dateArr.length == 3) {
            Calendar cal = new GregorianCalendar();
            cal.set(Calendar.YEAR, Integer.valueOf(dateArr[0]));
            // Calendar months are zero-based
            cal.set(Calendar.MONTH, Integer.valueOf(dateArr[1]) - 1);
            cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dateArr[2]));
            birthdate = cal.getTimeInMillis();
        }
    }

    public int getGender() {
        return gender;
    }

    public void setGender(String gender) {
        // "m" maps to 0, "f" to 1 and anything else to -1; a null argument throws
        // NullPointerException.
        this.gender = gender.equals("m") ? 0 : (gender.equals("f") ? 1 : -1);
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

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
