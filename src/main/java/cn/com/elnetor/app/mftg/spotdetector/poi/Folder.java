/*
 * Tree node for a material library. A level 1 folder fills subFolders and a level 2 folder fills
 * photos. Both lists start empty and the getters return them directly, so callers build the tree
 * by adding to them.
 */
package cn.com.elnetor.app.mftg.spotdetector.poi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A directory of a material library: level 1 holds sub folders, level 2 holds photos.
 */
public class Folder {

    private String id;
    private String name;
    private String path;
    private boolean selected;
    private List<Folder> subFolders = new ArrayList<>();
    private List<Photo> photos = new ArrayList<>();

    public Folder(String id, String path) {
        this.id = id;
        this.path = path;
        // The name defaults to the last path segment: path "/a/b/Trees" gives "Trees". A later
        // setPath does not update it.
        this.name = new File(path).getName();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<Folder> getSubFolders() {
        return subFolders;
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
