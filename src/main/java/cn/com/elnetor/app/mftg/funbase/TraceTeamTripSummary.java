/*
 * Models the trace team-trip summary reply as a code plus a DataBean tree that Gson fills from
 * JSON, with nested lists of fugitives, trackers, mines and lock-tracker avatars. The whole object
 * crosses Android Parcel boundaries as one JSON string: writeToParcel serializes it with Gson and
 * CREATOR parses that string back, so the parcel form and the JSON form share one shape. The
 * nested beans need no Parcel code of their own, and anything Gson cannot round-trip is lost on
 * the way through a Parcel.
 */
package cn.com.elnetor.app.mftg.funbase;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.Date;
import java.util.List;

/**
 * Reply of the trace team-trip summary (trace-team-trip-summary): the player's side, the fugitives and trackers of the team, equipment timers. Field names are the JSON keys.
 */
public class TraceTeamTripSummary implements Parcelable {

    /**
     * Reply status code. This class never checks it, and it stays 0 when the JSON has no such key.
     */
    public int code;
    /**
     * Null when the reply carries no data key, so callers must check it before reading any summary
     * field.
     */
    public DataBean data;

    /**
     * Payload of the summary. No DataBean field has a setter, so values come from Gson or from
     * direct assignment, and object fields, lists included, stay null when their key is missing.
     */
    public static class DataBean {

        public long tripId;
        public long teamId;
        public int myType;
        public String name;
        public String oid;
        public String image;
        public String ibeacon;
        public int ibeaconType;
        public int violationsTime;
        public int outLineTime;
        public int repair;
        /**
         * Declared long here and in TrackerBean, while most counters in this bean are int.
         */
        public long lockTracker;
        public int saftyTime;
        public String terrainDiff;
        /**
         * The cooling and over values stay raw strings. Nothing here parses them, so any
         * conversion happens in the code that reads them.
         */
        public String detectCooling;
        public String detectOver;
        public String hideCooling;
        public String hideOver;
        public String wiretapCooling;
        public String wiretapOver;
        public int countMine;
        public boolean catchLockerFugitive;
        public int teamMaxPeople;
        public int l_radis;
        public int t_radis;
        public int r_rate;
        public String mapPen;
        /**
         * These dates are read and written by Gson's default Date handling, the same on both sides
         * of the Parcel round trip. The class adds no date format of its own.
         */
        public Date startTime;
        public Date endTime;
        public Date cTime;
        /**
         * Each list stays null if the reply omits it. Nothing here substitutes an empty list,
         * unlike TripBean.getHasTeams.
         */
        public List<FugitivesBean> fugitives;
        public List<TrackerBean> tracker;
        public List<MinesBean> mines;
        public List<LockTrackerListBean> lockTrackerListBean;

        /**
         * One fugitive with its catch details. catchLat and catchLon are strings, unlike the
         * double lat and lon of MinesBean.
         */
        public static class FugitivesBean {

            public int userId;
            public String name;
            public String image;
            public String oid;
            public int status;
            public String ibeacon;
            public String hideCooling;
            public String hideOver;
            public int countLocks;
            public int countTrackers;
            public int catchUserId;
            public String catchName;
            public String catchImage;
            public String catchLat;
            public String catchLon;

            public int getUserId() {
                return userId;
            }

            public String getName() {
                return name;
            }

            public String getImage() {
                return image;
            }

            public String getOid() {
                return oid;
            }

            public int getStatus() {
                return status;
            }

            /**
             * The only setter in this reply model, so a caller can change a fugitive's status in
             * place after the summary arrives. The change is kept if the summary is later written
             * to a Parcel.
             */
            public void setStatus(int status) {
                this.status = status;
            }

            public String getIbeacon() {
                return ibeacon;
            }

            public String getHideCooling() {
                return hideCooling;
            }

            public String getHideOver() {
                return hideOver;
            }

            public int getCountLocks() {
                return countLocks;
            }

            public int getCountTrackers() {
                return countTrackers;
            }

            public int getCatchUserId() {
                return catchUserId;
            }

            public String getCatchName() {
                return catchName;
            }

            public String getCatchImage() {
                return catchImage;
            }

            public String getCatchLat() {
                return catchLat;
            }

            public String getCatchLon() {
                return catchLon;
            }
        }

        /**
         * One tracker of the team, with its own lockTracker and repair values alongside the
         * same-named fields of DataBean.
         */
        public static class TrackerBean {

            public int userId;
            public String image;
            public long lockTracker;
            public int repair;

            public int getUserId() {
                return userId;
            }

            public String getImage() {
                return image;
            }

            public long getLockTracker() {
                return lockTracker;
            }

            public int getRepair() {
                return repair;
            }
        }

        /**
         * One placed mine with a double position. touchers is kept as a single raw string and is
         * not parsed here.
         */
        public static class MinesBean {

            public String equipId;
            public double lat;
            public double lon;
            public int status;
            public String touchers;

            public String getEquipId() {
                return equipId;
            }

            public double getLat() {
                return lat;
            }

            public double getLon() {
                return lon;
            }

            public int getStatus() {
                return status;
            }

            public String getTouchers() {
                return touchers;
            }
        }

        /**
         * Holds only an avatar string for each entry of lockTrackerListBean.
         */
        public static class LockTrackerListBean {

            public String avatar;

            public String getAvatar() {
                return avatar;
            }
        }

        public long getTripId() {
            return tripId;
        }

        public long getTeamId() {
            return teamId;
        }

        public int getMyType() {
            return myType;
        }

        public String getName() {
            return name;
        }

        public String getOid() {
            return oid;
        }

        public String getImage() {
            return image;
        }

        public String getIbeacon() {
            return ibeacon;
        }

        public int getIbeaconType() {
            return ibeaconType;
        }

        public int getViolationsTime() {
            return violationsTime;
        }

        public int getOutLineTime() {
            return outLineTime;
        }

        public int getRepair() {
            return repair;
        }

        public long getLockTracker() {
            return lockTracker;
        }

        public int getSaftyTime() {
            return saftyTime;
        }

        public String getTerrainDiff() {
            return terrainDiff;
        }

        public String getDetectCooling() {
            return detectCooling;
        }

        public String getDetectOver() {
            return detectOver;
        }

        public String getHideCooling() {
            return hideCooling;
        }

        public String getHideOver() {
            return hideOver;
        }

        public String getWiretapCooling() {
            return wiretapCooling;
        }

        public String getWiretapOver() {
            return wiretapOver;
        }

        public int getCountMine() {
            return countMine;
        }

        public boolean isCatchLockerFugitive() {
            return catchLockerFugitive;
        }

        public int getTeamMaxPeople() {
            return teamMaxPeople;
        }

        public int getL_radis() {
            return l_radis;
        }

        public int getT_radis() {
            return t_radis;
        }

        public int getR_rate() {
            return r_rate;
        }

        public String getMapPen() {
            return mapPen;
        }

        public Date getStartTime() {
            return startTime;
        }

        public Date getEndTime() {
            return endTime;
        }

        public Date getcTime() {
            return cTime;
        }

        public List<FugitivesBean> getFugitives() {
            return fugitives;
        }

        public List<TrackerBean> getTracker() {
            return tracker;
        }

        public List<MinesBean> getMines() {
            return mines;
        }

        public List<LockTrackerListBean> getLockTrackerListBean() {
            return lockTrackerListBean;
        }
    }

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Rebuilds the summary from the single JSON string that writeToParcel wrote, so both sides
     * must keep reading and writing exactly one string.
     */
    public static final Creator<TraceTeamTripSummary> CREATOR = new Creator<TraceTeamTripSummary>() {
        @Override
        public TraceTeamTripSummary createFromParcel(Parcel in) {
            // A new default Gson is created on each call, matching the one used in writeToParcel.
            return new Gson().fromJson(in.readString(), TraceTeamTripSummary.class);
        }

        @Override
        public TraceTeamTripSummary[] newArray(int size) {
            // Parcel uses this to allocate typed arrays, whose entries start as null.
            return new TraceTeamTripSummary[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object, nested lists included, as one JSON string. By default Gson
        // skips the static CREATOR and omits null fields, so those fields read back as null.
        dest.writeString(new Gson().toJson(this));
    }
}
