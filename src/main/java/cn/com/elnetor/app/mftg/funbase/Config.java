/*
 * Holds a set of boolean flags, a region string, an optional zoom limit and a score icon string in
 * a mutable object that can move between Android components as a Parcel. writeToParcel lays the
 * fields out in a fixed order, and the protected Parcel constructor reads them back in that same
 * order; CREATOR hands that constructor to the platform. The nullable id and largestZoom each
 * carry a leading presence byte, and each boolean travels as one byte. An object made with the
 * no-argument constructor starts with showDirection, showDistance and permitNav set to true and
 * every other field at its Java default.
 */
package cn.com.elnetor.app.mftg.funbase;

import android.os.Parcel;
import android.os.Parcelable;

public class Config implements Parcelable {
    public Long id;
    public boolean showMe;
    public String showRegion;
    public boolean showPoi;
    public boolean stopLarge;
    public Integer largestZoom;
    public boolean textOverLayer;
    /**
     * The true initializers here take effect only through the no-argument constructor; the full
     * constructor and the Parcel constructor both overwrite these three flags.
     */
    public boolean showDirection = true;//是否展示人物方向
    public boolean showDistance = true;//是否展示距离
    public boolean permitNav = true;//前端标示
    public String scoreIcon;//计分图标
    /**
     * Assigns every field as given, so passing false for showDirection, showDistance or permitNav
     * replaces their true defaults.
     */
    public Config(Long id, boolean showMe, String showRegion, boolean showPoi, boolean stopLarge, Integer largestZoom, boolean textOverLayer, boolean showDirection, boolean showDistance, boolean permitNav,String scoreIcon) {
        this.id = id;
        this.showMe = showMe;
        this.showRegion = showRegion;
        this.showPoi = showPoi;
        this.stopLarge = stopLarge;
        this.largestZoom = largestZoom;
        this.textOverLayer = textOverLayer;
        this.showDirection = showDirection;
        this.showDistance = showDistance;
        this.permitNav = permitNav;
        this.scoreIcon = scoreIcon;
    }

    public Config() {
    }
    public boolean getPermitNav() {
        return this.permitNav;
    }
    public String getScoreIcon() {
        return this.scoreIcon;
    }
    public void setScoreIcon(String scoreIcon) {
        this.scoreIcon = scoreIcon;
    }

    public void setPermitNav(boolean permitNav) {
        this.permitNav = permitNav;
    }

    public boolean getShowDirection() {
        return this.showDirection;
    }
    public void setShowDirection(boolean showDirection) {
        this.showDirection = showDirection;
    }


    public Long getId() {
        return this.id;
    }
    public boolean getShowMe() {
        return this.showMe;
    }
    public String getShowRegion() {
        return this.showRegion;
    }
    public boolean getShowPoi() {
        return this.showPoi;
    }
    public boolean getStopLarge() {
        return this.stopLarge;
    }
    public Integer getLargestZoom() {
        return this.largestZoom;
    }
    public boolean getTextOverLayer() {
        return this.textOverLayer;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setShowMe(boolean showMe) {
        this.showMe = showMe;
    }
    public void setShowRegion(String showRegion) {
        this.showRegion = showRegion;
    }
    public void setShowPoi(boolean showPoi) {
        this.showPoi = showPoi;
    }
    public void setStopLarge(boolean stopLarge) {
        this.stopLarge = stopLarge;
    }
    public void setLargestZoom(Integer largestZoom) {
        this.largestZoom = largestZoom;
    }
    public void setTextOverLayer(boolean textOverLayer) {
        this.textOverLayer = textOverLayer;
    }
    public boolean getShowDistance() {
        return this.showDistance;
    }
    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
    }

    @Override
    public int describeContents() {return 0;}

    /**
     * The write order must match the read order in Config(Parcel) exactly; a new field has to go
     * in at the same position in both, or every later field is read from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A presence byte lets a null Long survive the round trip: an id of 42 writes byte 1 and
        // then the long 42, while a null id writes only byte 0.
        if (this.id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.id);
        }
        dest.writeByte(this.showMe ? (byte) 1 : (byte) 0);
        // writeString accepts null, and readString returns it, so a null showRegion needs no
        // presence byte.
        dest.writeString(this.showRegion);
        dest.writeByte(this.showPoi ? (byte) 1 : (byte) 0);
        dest.writeByte(this.stopLarge ? (byte) 1 : (byte) 0);
        // largestZoom uses the same presence-byte scheme as id, with an int payload instead of a
        // long.
        if (this.largestZoom == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.largestZoom);
        }
        dest.writeByte(this.textOverLayer ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showDirection ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showDistance ? (byte) 1 : (byte) 0);
        dest.writeByte(this.permitNav ? (byte) 1 : (byte) 0);
        dest.writeString(this.scoreIcon);
    }

    protected Config(Parcel in) {
        // These defaults are overwritten by the bytes read below, so the parcel decides the final
        // value of all three flags.
        this.showDirection = true;
        this.showDistance = true;
        this.permitNav = true;
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readLong();
        }
        // Any nonzero byte reads as true, which matches the 1 or 0 written for each boolean.
        this.showMe = in.readByte() != 0;
        this.showRegion = in.readString();
        this.showPoi = in.readByte() != 0;
        this.stopLarge = in.readByte() != 0;
        if (in.readByte() == 0) {
            this.largestZoom = null;
        } else {
            this.largestZoom = in.readInt();
        }
        this.textOverLayer = in.readByte() != 0;
        this.showDirection = in.readByte() != 0;
        this.showDistance = in.readByte() != 0;
        this.permitNav = in.readByte() != 0;
        this.scoreIcon = in.readString();
    }

    /**
     * The platform locates this static field to rebuild Config objects; newArray returns an array
     * whose slots are all null.
     */
    public static final Creator<Config> CREATOR = new Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel source) {
            return new Config(source);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };
}
