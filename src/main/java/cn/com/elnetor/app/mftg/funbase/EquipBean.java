/*
 * Holds one equipment record: content, held count, name, description, a type string, cover image,
 * precondition, ownership ids, and creation and update stamps, all exposed as public fields with
 * matching accessors. getIntType turns the type string into a small int code from 0 to 5. The
 * static getEquipType and the instance getEquipIcon both turn that code into a drawable resource
 * id, so a caller can get an icon either from an EquipBean or from a bare code. For codes 0 to 5
 * the two icon methods return the same drawable.
 */
package cn.com.elnetor.app.mftg.funbase;

import cn.com.elnetor.app.mftg.R;

import java.util.Date;

public class EquipBean {
    public Long id;
    public String content;//内容信息

    public int count;//持有装备数量
    public String description;//简要描述
    public String name;//名称
    /**
     * getIntType accepts these uppercase strings, plus "VEDIO" as a second spelling for video; any
     * other value, including null or lowercase, maps to code 0.
     */
    public String type;//"PIECE"类型：AUDIO（音频）、VIDEO（显示）、TEXT（文本）、IMAGE（图像）、FRAGMENT(碎片)
    public String coverImg;//艺人照片
    public String preCondition;//前提条件
    /**
     * The constructor does not set canExchange or active, so they stay false unless they are
     * assigned directly.
     */
    public boolean canExchange;//是否可兑换  可以兑换
    public boolean active;//是否活跃

    public long belongTo;//所属艺人
    public String curl;//属性类型
    public long artistId;

    public Date createDate;//创建时间
    public String createBy;//创建人

    public Date updateDate;//修改时间
    public String updateBy;//修改人


    /**
     * Sets every field except canExchange, active and intType; intType is filled in later by
     * getIntType.
     */
    public EquipBean(Long id, String content, int count, String description, String name, String type,
            String coverImg, String preCondition, long belongTo, String curl, long artistId,
            Date createDate, String createBy, Date updateDate, String updateBy) {
        this.id = id;
        this.content = content;
        this.count = count;
        this.description = description;
        this.name = name;
        this.type = type;
        this.coverImg = coverImg;
        this.preCondition = preCondition;
        this.belongTo = belongTo;
        this.curl = curl;
        this.artistId = artistId;
        this.createDate = createDate;
        this.createBy = createBy;
        this.updateDate = updateDate;
        this.updateBy = updateBy;
    }

    public EquipBean() {
    }

    public Long getId() {
        return id;
    }

    /**
     * Holds only the result of the last getIntType call and is recomputed from type on each call,
     * so changing type through setType takes effect on the next call.
     */
    private int intType;


    /**
     * Calling equals on the literal lets a null type fall through to 0 without throwing. For
     * example, "TEXT" gives 3, "VIDEO" or "VEDIO" gives 1, "IMAGE" gives 4, "AUDIO" gives 2,
     * "FRAGMENT" gives 5, and anything else gives 0.
     */
    public int getIntType() {
        if ("TEXT".equals(type)) {
            intType = 3;
        } else if ("VIDEO".equals(type) || "VEDIO".equals(type)) {
            intType = 1;
        } else if ("IMAGE".equals(type)) {
            intType = 4;
        } else if ("AUDIO".equals(type)) {
            intType = 2;
        } else if ("FRAGMENT".equals(type)) {
            intType = 5;
        } else {
            intType = 0;
        }
        return intType;
    }
    /**
     * 获取装备类型
     */
    public static int getEquipType(EquipBean equip) {
        // getIntType returns only 0 to 5, and each of those has a case, so the starting -1 is
        // never returned. A null equip throws NullPointerException. For example, type "AUDIO"
        // gives code 2 and the audio drawable.
        int equipicon=-1;
        switch (equip.getIntType()) {
            case 0:
                equipicon = R.drawable.intergration_icon_57_3;
                break;
            case 1:
                equipicon = R.drawable.video_icon_64_x_38;
                break; //video
            case 2:
                equipicon = R.drawable.audio_53_x_33;
                break; //音频
            case 3:
                equipicon = R.drawable.text_icon_56_x_32;
                break;
            case 4:
                equipicon = R.drawable.picture_icon_45_x_50;
                break; //图片
            case 5:
                equipicon = R.drawable.piece_icon_52_x_37; //碎片
                break;
        }
        return equipicon;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCoverImg() {
        return this.coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getPreCondition() {
        return this.preCondition;
    }

    public void setPreCondition(String preCondition) {
        this.preCondition = preCondition;
    }

    public long getBelongTo() {
        return this.belongTo;
    }

    public void setBelongTo(long belongTo) {
        this.belongTo = belongTo;
    }

    public String getCurl() {
        return this.curl;
    }

    public void setCurl(String curl) {
        this.curl = curl;
    }

    public Date getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getCreateBy() {
        return this.createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public Date getUpdateDate() {
        return this.updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getUpdateBy() {
        return this.updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }
    public long getArtistId() {
        return this.artistId;
    }
    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }




    /**
     * 根据装备类型分配图标
     */
    public int getEquipIcon(int equipType) {
        // Does not read this object's fields; it maps the int argument alone. Any code outside 1
        // to 5, including 0 and negatives, keeps the default icon, which is the same drawable
        // getEquipType uses for code 0. For example, getEquipIcon(getIntType()) with type
        // "FRAGMENT" gives 5 and the piece drawable.
        int equipicon= R.drawable.intergration_icon_57_3;
        switch (equipType) {
            case 1:
                equipicon = R.drawable.video_icon_64_x_38;
                break; //video
            case 2:
                equipicon = R.drawable.audio_53_x_33;
                break; //音频
            case 3:
                equipicon = R.drawable.text_icon_56_x_32;
                break;
            case 4:
                equipicon = R.drawable.picture_icon_45_x_50;
                break; //图片
            case 5:
                equipicon = R.drawable.piece_icon_52_x_37; //碎片
                break;
        }
        return equipicon;
    }

}
