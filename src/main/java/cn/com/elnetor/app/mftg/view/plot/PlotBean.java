/*
 * Carries two lists, ra and wa, through an Android Parcel. Both hold story groups of the same
 * shape: a story id, a show-alert flag and a list of Story.Storys. Every writeToParcel writes its
 * fields in exactly the order the matching Parcel constructor reads them. Changing one side
 * without the other shifts every later field. A null list is written as the typed-list null marker
 * and comes back as null.
 */
package cn.com.elnetor.app.mftg.view.plot;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PlotBean implements Parcelable {

    private List<Ra> ra;

    private List<Wa> wa;

    public List<Ra> getRa() {
        return ra;
    }

    public List<Wa> getWa() {
        return wa;
    }

    public void setRa(List<Ra> ra) {
        this.ra = ra;
    }

    public void setWa(List<Wa> wa) {
        this.wa = wa;
    }

    /**
     * Reads ra before wa, matching writeToParcel; reversing one side would swap the two lists.
     */
    protected PlotBean(Parcel in) {
        ra = in.createTypedArrayList(Ra.CREATOR);
        wa = in.createTypedArrayList(Wa.CREATOR);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<PlotBean> CREATOR = new Creator<PlotBean>() {
        @Override
        public PlotBean createFromParcel(Parcel in) {
            return new PlotBean(in);
        }

        @Override
        public PlotBean[] newArray(int size) {
            return new PlotBean[size];
        }
    };

    /**
     * Returning 0 declares that the object contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(ra);
        dest.writeTypedList(wa);
    }

    /**
     * One story group: an id, a flag, and the stories belonging to it.
     */
    public static class Ra implements Parcelable {
        private String storyId;

        private boolean showAlert;

        public String getStoryId() {
            return storyId;
        }

        public List<Story.Storys> getStorys() {
            return storys;
        }

        private List<Story.Storys> storys;

        public boolean isShowAlert() {
            return showAlert;
        }

        public void setShowAlert(boolean showAlert) {
            this.showAlert = showAlert;
        }

        public void setStoryId(String storyId) {
            this.storyId = storyId;
        }

        public void setStorys(List<Story.Storys> storys) {
            this.storys = storys;
        }


        /**
         * Reads storyId, showAlert, then storys, mirroring writeToParcel below.
         */
        protected Ra(Parcel in) {
            storyId = in.readString();
            showAlert = in.readByte() != 0;
            storys = in.createTypedArrayList(Story.Storys.CREATOR);
        }

        public static final Creator<Ra> CREATOR = new Creator<Ra>() {
            @Override
            public Ra createFromParcel(Parcel in) {
                return new Ra(in);
            }

            @Override
            public Ra[] newArray(int size) {
                return new Ra[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(storyId);
            // The boolean travels as a byte, 1 or 0, and any non-zero byte reads back as true.
            dest.writeByte((byte) (showAlert ? 1 : 0));
            dest.writeTypedList(storys);
        }
    }

    /**
     * Same fields and Parcel layout as Ra, but a separate type, so the two lists cannot hold each
     * other's entries.
     */
    public static class Wa implements Parcelable {
        private String storyId;

        private boolean showAlert;

        public String getStoryId() {
            return storyId;
        }

        public List<Story.Storys> getStorys() {
            return storys;
        }

        private List<Story.Storys> storys;

        public boolean isShowAlert() {
            return showAlert;
        }

        public void setShowAlert(boolean showAlert) {
            this.showAlert = showAlert;
        }

        public void setStoryId(String storyId) {
            this.storyId = storyId;
        }

        public void setStorys(List<Story.Storys> storys) {
            this.storys = storys;
        }


        /**
         * Reads storyId, showAlert, then storys, in the same order writeToParcel writes them.
         */
        protected Wa(Parcel in) {
            storyId = in.readString();
            showAlert = in.readByte() != 0;
            storys = in.createTypedArrayList(Story.Storys.CREATOR);
        }

        public static final Creator<Wa> CREATOR = new Creator<Wa>() {
            @Override
            public Wa createFromParcel(Parcel in) {
                return new Wa(in);
            }

            @Override
            public Wa[] newArray(int size) {
                return new Wa[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(storyId);
            dest.writeByte((byte) (showAlert ? 1 : 0));
            dest.writeTypedList(storys);
        }
    }
}
