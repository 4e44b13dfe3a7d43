/*
 * Holds one collection library's record: its keys, style, display title, GPS and photo counts, and
 * creation date. It can travel through an Android Parcel. writeToParcel and the Parcel constructor
 * must handle the fields in the same order and with the same null markers, or the read fields
 * shift. Equality and hashing go by id alone.
 */
package cn.com.elnetor.app.mftg.spotdetector;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class CollectionLibraryBean implements Parcelable {

    /**
     * Android uses this to rebuild beans, and arrays of them, from a Parcel.
     */
    public static final Creator<CollectionLibraryBean> CREATOR = new Creator<CollectionLibraryBean>() {
        @Override
        public CollectionLibraryBean createFromParcel(Parcel in) {
            return new CollectionLibraryBean(in);
        }

        @Override
        public CollectionLibraryBean[] newArray(int size) {
            return new CollectionLibraryBean[size];
        }
    };
    private Long localKey;
    private Long id;
    /**
     * 记录类型,0=户外采集,其他=室内采集
     */
    private int style;
    /**
     * 显示名称
     */
    private String title;
    /**
     * GPS采集数量
     */
    private int gpsNum;
    /**
     * Stored photo count; rows display it for outdoor libraries only.
     */
    private int photoNum;
    /**
     * 创建日期
     */
    private Date createDate;

    public CollectionLibraryBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CollectionLibraryBean(Long localKey, Long id, int style, String title, int gpsNum, int photoNum, Date createDate) {
        this.localKey = localKey;
        this.id = id;
        this.style = style;
        this.title = title;
        this.gpsNum = gpsNum;
        this.photoNum = photoNum;
        this.createDate = createDate;
    }

    /**
     * Reads in writeToParcel's order. Each nullable Long is preceded by a byte, where 0 means null
     * and anything else means a long follows.
     */
    protected CollectionLibraryBean(Parcel in) {
        if (in.readByte() == 0) {
            localKey = null;
        } else {
            localKey = in.readLong();
        }
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        style = in.readInt();
        title = in.readString();
        gpsNum = in.readInt();
        photoNum = in.readInt();
        long tmpCreateDate = in.readLong();
        // -1 is the marker written for a null date.
        createDate = tmpCreateDate != -1 ? new Date(tmpCreateDate) : null;
    }

    @Override
    public boolean equals(Object obj) {
        // Two beans are equal when their ids match; a bean without an id equals only itself.
        // localKey, title and the other fields are ignored.
        if (obj instanceof CollectionLibraryBean){
            CollectionLibraryBean libraryBean = (CollectionLibraryBean) obj;
            return id == null ? libraryBean == this : id.equals(libraryBean.getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes. Every bean without an id hashes to
        // 0, and equals tells those apart by identity.
        return id != null ? id.hashCode() : 0;
    }

    public Date getCreateDate() {
        return this.createDate;
    }

    public int getGpsNum() {
        return this.gpsNum;
    }

    public Long getId() {
        return this.id;
    }

    public Long getLocalKey() {
        return this.localKey;
    }

    public int getPhotoNum() {
        return this.photoNum;
    }

    public int getStyle() {
        return this.style;
    }

    public String getTitle() {
        return this.title;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setGpsNum(int gpsNum) {
        this.gpsNum = gpsNum;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLocalKey(Long localKey) {
        this.localKey = localKey;
    }

    public void setPhotoNum(int photoNum) {
        this.photoNum = photoNum;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The presence byte lets a null Long be written, since writeLong takes only a value.
        if (localKey == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(localKey);
        }
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeInt(style);
        dest.writeString(title);
        dest.writeInt(gpsNum);
        dest.writeInt(photoNum);
        // The date is written as epoch milliseconds, with -1 standing for null, as the constructor
        // expects.
        dest.writeLong(createDate != null ? createDate.getTime() : -1);
    }
}
