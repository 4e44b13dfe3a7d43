/*
 * Describes one photo file by a name and path fixed at construction. It has two independent flags,
 * selected and checkBoxIsSelected, which are set and read separately so one can change without the
 * other.
 */
package cn.com.elnetor.app.mftg.spotdetector.poi;

/**
 * A photo file in a level 2 folder.
 */
public class Photo {

    private String name;
    private String path;
    private boolean selected;
    private boolean checkBoxIsSelected;

    public Photo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCheckBoxIsSelected() {
        return checkBoxIsSelected;
    }

    public void setCheckBoxIsSelected(boolean checkBoxIsSelected) {
        this.checkBoxIsSelected = checkBoxIsSelected;
    }
}
