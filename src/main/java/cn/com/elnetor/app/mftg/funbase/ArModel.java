package cn.com.elnetor.app.mftg.funbase;

/**
 * The AR resources of a task: the Android files (JSON array) and the assets info. Field names are the JSON keys.
 */
public class ArModel {

    public String androidArFiles;
    public String assetsInfo;

    public String getAndroidArFiles() {
        return androidArFiles;
    }

    public String getAssetsInfo() {
        return assetsInfo;
    }
}
