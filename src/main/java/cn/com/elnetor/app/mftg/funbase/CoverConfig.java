/*
 * Holds the settings for one cover: a type code, image, audio and video strings, several int
 * display options, on-screen texts and a skip flag, linked to a trip model by id. The object is
 * mutable through its public fields or its accessors and can be passed between Android components
 * as a Parcel. writeToParcel writes the fields in declaration order, and the protected Parcel
 * constructor reads them back in exactly that order; CREATOR hands that constructor to the
 * platform. Only the two Long ids can be null, and each is preceded by a presence byte. The int
 * fields are copied as they are, and the meaning of their values is not interpreted here.
 */
package cn.com.elnetor.app.mftg.funbase;

import android.os.Parcel;
import android.os.Parcelable;

public class CoverConfig implements Parcelable{
    /**
     * id and tripModelId are boxed and may be null; the parcel code keeps null distinct from 0.
     */
    public Long id;

    public Long  tripModelId;
    /**
     * The int options and coverSkip have no initializers, so the no-argument constructor leaves
     * them at 0 and false.
     */
    public int coverType;
    public String coverImg;
    public String coverAudio;
    public String coverVideo;
    public int picShowType;
    public int jumpOverType;
    public String screenText;
    public String screenBtnText;
    public int videoShowType;
    public int videoReplay;
    public int videoProcessBar;
    public boolean coverSkip;

    /**
     * Assigns every field as given, with no checks on the int codes or the strings.
     */
    public CoverConfig(Long id, Long tripModelId, int coverType, String coverImg, String coverAudio, String coverVideo, int picShowType, int jumpOverType, String screenText, String screenBtnText, int videoShowType, int videoReplay, int videoProcessBar, boolean coverSkip) {
        this.id = id;
        this.tripModelId = tripModelId;
        this.coverType = coverType;
        this.coverImg = coverImg;
        this.coverAudio = coverAudio;
        this.coverVideo = coverVideo;
        this.picShowType = picShowType;
        this.jumpOverType = jumpOverType;
        this.screenText = screenText;
        this.screenBtnText = screenBtnText;
        this.videoShowType = videoShowType;
        this.videoReplay = videoReplay;
        this.videoProcessBar = videoProcessBar;
        this.coverSkip = coverSkip;
    }

    public CoverConfig() {
    }

    public String getCoverAudio() {
        return coverAudio;
    }

    public String getCoverImg() {
        return coverImg;
    }

    /**
     * getCoverSkip and isCoverSkip both return the same field.
     */
    public boolean getCoverSkip() {
        return coverSkip;
    }

    public int getCoverType() {
        return coverType;
    }

    public String getCoverVideo() {
        return coverVideo;
    }

    public Long getId() {
        return id;
    }

    public int getJumpOverType() {
        return jumpOverType;
    }

    public int getPicShowType() {
        return picShowType;
    }

    public String getScreenBtnText() {
        return screenBtnText;
    }

    public String getScreenText() {
        return screenText;
    }

    public Long getTripModelId() {
        return tripModelId;
    }

    public int getVideoProcessBar() {
        return videoProcessBar;
    }

    public int getVideoReplay() {
        return videoReplay;
    }

    public int getVideoShowType() {
        return videoShowType;
    }

    public boolean isCoverSkip() {
        return coverSkip;
    }

    public void setCoverAudio(String coverAudio) {
        this.coverAudio = coverAudio;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public void setCoverSkip(boolean coverSkip) {
        this.coverSkip = coverSkip;
    }

    public void setCoverType(int coverType) {
        this.coverType = coverType;
    }

    public void setCoverVideo(String coverVideo) {
        this.coverVideo = coverVideo;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setJumpOverType(int jumpOverType) {
        this.jumpOverType = jumpOverType;
    }

    public void setPicShowType(int picShowType) {
        this.picShowType = picShowType;
    }

    public void setScreenBtnText(String screenBtnText) {
        this.screenBtnText = screenBtnText;
    }

    public void setScreenText(String screenText) {
        this.screenText = screenText;
    }

    public void setTripModelId(Long tripModelId) {
        this.tripModelId = tripModelId;
    }

    public void setVideoProcessBar(int videoProcessBar) {
        this.videoProcessBar = videoProcessBar;
    }

    public void setVideoReplay(int videoReplay) {
        this.videoReplay = videoReplay;
    }

    public void setVideoShowType(int videoShowType) {
        this.videoShowType = videoShowType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both write and read begin with the two Long ids, then the ints and strings in declaration
     * order, and end with coverSkip; reordering either side breaks the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (this.id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.id);
        }
        // With tripModelId set to 7, this writes byte 1 followed by the long 7; with null, it
        // writes only byte 0, and the reader sets null again.
        if (this.tripModelId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.tripModelId);
        }
        // Ints need no presence byte because they cannot be null; a value of 0 round-trips as 0.
        dest.writeInt(this.coverType);
        dest.writeString(this.coverImg);
        dest.writeString(this.coverAudio);
        dest.writeString(this.coverVideo);
        dest.writeInt(this.picShowType);
        dest.writeInt(this.jumpOverType);
        dest.writeString(this.screenText);
        dest.writeString(this.screenBtnText);
        dest.writeInt(this.videoShowType);
        dest.writeInt(this.videoReplay);
        dest.writeInt(this.videoProcessBar);
        // The boolean is written as one byte, 1 or 0.
        dest.writeByte(this.coverSkip ? (byte) 1 : (byte) 0);
    }

    /**
     * Every read consumes exactly what the matching write produced, so the two Long presence bytes
     * are checked before their longs are read.
     */
    protected CoverConfig(Parcel in) {
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readLong();
        }
        if (in.readByte() == 0) {
            this.tripModelId = null;
        } else {
            this.tripModelId = in.readLong();
        }
        this.coverType = in.readInt();
        this.coverImg = in.readString();
        this.coverAudio = in.readString();
        this.coverVideo = in.readString();
        this.picShowType = in.readInt();
        this.jumpOverType = in.readInt();
        this.screenText = in.readString();
        this.screenBtnText = in.readString();
        this.videoShowType = in.readInt();
        this.videoReplay = in.readInt();
        this.videoProcessBar = in.readInt();
        // Any nonzero byte becomes true.
        this.coverSkip = in.readByte() != 0;
    }

    /**
     * The platform uses this static field to rebuild CoverConfig objects.
     */
    public static final Creator<CoverConfig> CREATOR = new Creator<CoverConfig>() {
        @Override
        public CoverConfig createFromParcel(Parcel source) {
            return new CoverConfig(source);
        }

        @Override
        public CoverConfig[] newArray(int size) {
            return new CoverConfig[size];
        }
    };
}
