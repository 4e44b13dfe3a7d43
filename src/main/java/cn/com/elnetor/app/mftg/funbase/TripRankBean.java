/*
 * Carries the result of a finished trip: the player's rank, score and time, plus one list of
 * finished teams and one of unfinished teams. It crosses Parcel boundaries as one JSON string.
 * writeToParcel serialises the whole object with Gson and CREATOR parses that string back, so
 * every field, nested team lists included, comes through as far as Gson can write and read it.
 */
package cn.com.elnetor.app.mftg.funbase;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * Ranking of a finished trip: the player's team rank and the finished and unfinished teams. Field names are the JSON keys.
 */
public class TripRankBean implements Parcelable {

    public int rank;
    public int score;
    public long spendTime;
    public List<TeamRankBean> finishRank;
    public List<TeamRankBean> notFinishRank;

    public static class TeamRankBean {

        public long teamId;
        public String teamName;
        public String description;
        public int rankScore;
        public long spendTime;

        public long getTeamId() {
            return teamId;
        }

        public String getTeamName() {
            return teamName;
        }

        public String getDescription() {
            return description;
        }

        public int getRankScore() {
            return rankScore;
        }

        public long getSpendTime() {
            return spendTime;
        }
    }

    public int getRank() {
        return rank;
    }

    public int getScore() {
        return score;
    }

    public long getSpendTime() {
        return spendTime;
    }

    public List<TeamRankBean> getFinishRank() {
        return finishRank;
    }

    public List<TeamRankBean> getNotFinishRank() {
        return notFinishRank;
    }

    public static final Creator<TripRankBean> CREATOR = new Creator<TripRankBean>() {
        @Override
        public TripRankBean createFromParcel(Parcel in) {
            // Reads back exactly the one string that writeToParcel wrote. Any extra write added
            // there would have to be read here in the same order.
            return new Gson().fromJson(in.readString(), TripRankBean.class);
        }

        @Override
        public TripRankBean[] newArray(int size) {
            return new TripRankBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes out as one JSON string, so a new field needs no change here,
        // unlike parceling field by field.
        dest.writeString(new Gson().toJson(this));
    }
}
