package cn.com.elnetor.app.mftg.funbase;

import java.util.Date;
import java.util.List;

/**
 * The list of resource files of a trip model and their total size, kept in table CACHE_FILES_BEAN. Field names are the JSON keys.
 */
public class CacheFilesBean {

    public Long id;
    public long tripModelId;
    public String updateDate;
    public long filesSize;
    public List<String> data;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTripModelId() {
        return tripModelId;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public long getFilesSize() {
        return filesSize;
    }

    public List<String> getData() {
        return data;
    }
}
