/*
 * Holds one team as Gson reads it and answers two questions about the signed-in user: amILeader()
 * compares the user's id with leaderId, and isMyTeam() looks for that id among hasMembers. Both
 * call UserInfoBean.getMyInfo().getId() on each use, and a null id makes both return false. Parcel
 * transport writes the whole bean as one Gson JSON string and reads it back.
 */
package cn.com.elnetor.app.mftg.funbase;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * A team of a trip. Field names are the server's JSON keys; the Parcel form is the Gson JSON of the bean.
 */
public class TeamInfoBean implements Parcelable {

    public Long id;
    public String name;
    public String description;
    public long leaderId;
    public int type;
    public boolean test;
    public List<UserInfoBean> hasMembers;

    public TeamInfoBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public long getLeaderId() {
        return leaderId;
    }

    public void setLeaderId(long leaderId) {
        this.leaderId = leaderId;
    }

    public int getType() {
        return type;
    }

    public boolean getTest() {
        return test;
    }

    public boolean isTest() {
        return test;
    }

    public boolean isNormal() {
        return !test;
    }

    public boolean amILeader() {
        Long myId = UserInfoBean.getMyInfo().getId();
        // The null check must come first: myId is a Long and leaderId a long, so == unboxes myId
        // and compares values.
        return myId != null && myId == leaderId;
    }

    public boolean isMyTeam() {
        Long myId = UserInfoBean.getMyInfo().getId();
        // A team without a member list is never the user's team.
        if (hasMembers != null && myId != null) {
            for (UserInfoBean member : hasMembers) {
                // Calls equals on the user's Long, so a member with a null id does not match and
                // does not throw.
                if (myId.equals(member.id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static final Creator<TeamInfoBean> CREATOR = new Creator<TeamInfoBean>() {
        @Override
        public TeamInfoBean createFromParcel(Parcel in) {
            // Uses a default Gson, not the application's, to match writeToParcel below.
            return new Gson().fromJson(in.readString(), TeamInfoBean.class);
        }

        @Override
        public TeamInfoBean[] newArray(int size) {
            return new TeamInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }
}
