package cn.com.elnetor.app.mftg.funbase;

/**
 * App version record of api/mobile/client-versions. Field names are the JSON keys.
 */
public class UpdateInfo {

    public String type;
    public int versionCode;
    public String versionName;
    public String description;
    public String apkUrl;
    public String apkMd5;
    public long apkSize;
    public boolean canSkip;
}
