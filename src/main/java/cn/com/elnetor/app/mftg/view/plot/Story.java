/*
 * Holds a parcelable list of story steps. Each step is a Storys entry with media addresses, score
 * and equipment values, display flags and an optional list of dialog Info lines. Story, Storys and
 * Info each write their fields to a Parcel and read them back in a protected constructor, so the
 * write order and the read order must match field by field. Nested lists go through writeTypedList
 * and createTypedArrayList, using the nested type's CREATOR.
 */
package cn.com.elnetor.app.mftg.view.plot;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Story implements Parcelable {

    /**
     * A null list is written as a count of -1 and read back as null, not as an empty list.
     */
    private List<Storys> storys;

    /**
     * Parcel constructor; it reads the list from the same position where writeToParcel wrote it.
     */
    protected Story(Parcel in) {
        storys = in.createTypedArrayList(Storys.CREATOR);
    }

    /**
     * Android uses CREATOR to rebuild a Story from a Parcel, for example when it is passed as an
     * intent extra.
     */
    public static final Creator<Story> CREATOR = new Creator<Story>() {
        @Override
        public Story createFromParcel(Parcel in) {
            return new Story(in);
        }

        @Override
        public Story[] newArray(int size) {
            return new Story[size];
        }
    };

    public List<Storys> getStorys() {
        return storys;
    }

    public void setStorys(List<Storys> storys) {
        this.storys = storys;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(storys);
    }

    /**
     * One step of a story. Its parcel order is sid, type, audio, img, overType, showType,
     * screenBtnText, video, canReplay, canProcessBar, canSkip, screenText, info, score, equipId,
     * name, nums, chance, ltId, content, badgeId. This differs from the declaration order, so a
     * new field has to go in at the same place in both writeToParcel and the constructor.
     */
    public static class Storys implements Parcelable {
        private int equipId; // 装备id
        private String sid; // 序号
        private String type; // 类型
        private int chance;
        private int nums; // 数量
        private int ltId;
        private String name; // 名称
        private String img; // 图片地址
        private String audio; // 音频地址
        private String video; // 视频地址
        private String content; // 内容
        private int score; // 积分数量
        private String badgeId;
        private int overType;
        /**
         * PlotVideoActivity embeds the video only for 1 and plays any other value fullscreen.
         */
        private int showType; // 视频播放方式（1：这屏显示，2：全屏）
        private int canReplay;
        private int canProcessBar; // 视频是否允许拖动
        /**
         * Parcelled as a single byte: 1 for true, 0 for false.
         */
        private boolean canSkip; // 是否允许跳过
        private String screenBtnText; // 按钮文案
        private String screenText;
        private List<Info> info;

        /**
         * A read order that drifts from the write order silently shifts values into the wrong
         * fields.
         */
        protected Storys(Parcel in) {
            sid = in.readString();
            type = in.readString();
            audio = in.readString();
            img = in.readString();
            overType = in.readInt();
            showType = in.readInt();
            screenBtnText = in.readString();
            video = in.readString();
            canReplay = in.readInt();
            canProcessBar = in.readInt();
            // Any non-zero byte reads back as true.
            canSkip = in.readByte() != 0;
            screenText = in.readString();
            // Read in the middle of the sequence to match writeTypedList(info) in writeToParcel.
            info = in.createTypedArrayList(Info.CREATOR);
            score = in.readInt();
            equipId = in.readInt();
            name = in.readString();
            nums = in.readInt();
            chance = in.readInt();
            ltId = in.readInt();
            content = in.readString();
            badgeId = in.readString();
        }

        public static final Creator<Storys> CREATOR = new Creator<Storys>() {
            @Override
            public Storys createFromParcel(Parcel in) {
                return new Storys(in);
            }

            @Override
            public Storys[] newArray(int size) {
                return new Storys[size];
            }
        };

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getAudio() {
            return audio;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public List<Info> getInfo() {
            return info;
        }

        public void setInfo(List<Info> info) {
            this.info = info;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public int getEquipId() {
            return equipId;
        }

        public void setEquipId(int equipId) {
            this.equipId = equipId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNums() {
            return nums;
        }

        public void setNums(int nums) {
            this.nums = nums;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public int getOverType() {
            return overType;
        }

        public void setOverType(int overType) {
            this.overType = overType;
        }

        public int getShowType() {
            return showType;
        }

        public void setShowType(int showType) {
            this.showType = showType;
        }

        public String getScreenBtnText() {
            return screenBtnText;
        }

        public void setScreenBtnText(String screenBtnText) {
            this.screenBtnText = screenBtnText;
        }

        public int getCanReplay() {
            return canReplay;
        }

        public void setCanReplay(int canReplay) {
            this.canReplay = canReplay;
        }

        public boolean getCanSkip() {
            return canSkip;
        }

        public void setCanSkip(boolean canSkip) {
            this.canSkip = canSkip;
        }

        public int getChance() {
            return chance;
        }

        public void setChance(int chance) {
            this.chance = chance;
        }

        public int getCanProcessBar() {
            return canProcessBar;
        }

        public void setCanProcessBar(int canProcessBar) {
            this.canProcessBar = canProcessBar;
        }

        public int getLtId() {
            return ltId;
        }

        public void setLtId(int ltId) {
            this.ltId = ltId;
        }

        public String getScreenText() {
            return screenText;
        }

        public void setScreenText(String screenText) {
            this.screenText = screenText;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getBadgeId() {
            return badgeId;
        }

        public void setBadgeId(String badgeId) {
            this.badgeId = badgeId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes in exactly the order that the Parcel constructor reads; flags is not used.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(sid);
            dest.writeString(type);
            dest.writeString(audio);
            dest.writeString(img);
            dest.writeInt(overType);
            dest.writeInt(showType);
            dest.writeString(screenBtnText);
            dest.writeString(video);
            dest.writeInt(canReplay);
            dest.writeInt(canProcessBar);
            // Parcel has no boolean writer in use here, so canSkip goes out as byte 1 or 0.
            dest.writeByte((byte) (canSkip ? 1 : 0));
            dest.writeString(screenText);
            dest.writeTypedList(info);
            dest.writeInt(score);
            dest.writeInt(equipId);
            dest.writeString(name);
            dest.writeInt(nums);
            dest.writeInt(chance);
            dest.writeInt(ltId);
            dest.writeString(content);
            dest.writeString(badgeId);
        }

        /**
         * One line of dialog with a speaker name, an avatar, text and a voice recording address.
         * It is parcelled in the order name, avatar, voiceUrl, content.
         */
        public static class Info implements Parcelable {
            private String avatar; // 头像
            private String name; // 名称
            private String content; // 内容
            private String voiceUrl; // 录音地址

            /**
             * Reads in write order, which is not the declaration order.
             */
            protected Info(Parcel in) {
                name = in.readString();
                avatar = in.readString();
                voiceUrl = in.readString();
                content = in.readString();
            }

            public static final Creator<Info> CREATOR = new Creator<Info>() {
                @Override
                public Info createFromParcel(Parcel in) {
                    return new Info(in);
                }

                @Override
                public Info[] newArray(int size) {
                    return new Info[size];
                }
            };

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getVoiceUrl() {
                return voiceUrl;
            }

            public void setVoiceUrl(String voiceUrl) {
                this.voiceUrl = voiceUrl;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name);
                dest.writeString(avatar);
                dest.writeString(voiceUrl);
                dest.writeString(content);
            }
        }
    }

}
