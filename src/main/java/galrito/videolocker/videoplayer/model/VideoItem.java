package galrito.videolocker.videoplayer.model;

import java.io.File;

/**
 * One row of a video list: a video when type is 1, an ad row otherwise.
 */
public class VideoItem {

    private String id, title, path, folder, duration, size, name;
    private int type;
    private boolean selected;

    public VideoItem() {
    }

    /**
     * Makes a video row. The date and resolution are not kept: the details sheets read them from
     * the file itself.
     */
    public VideoItem(String id, String title, String path, String folder, String date,
                     String duration, String resolution, String size) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.folder = folder;
        this.duration = duration;
        this.size = size;
        this.type = 1;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFolder() {
        return folder;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The file name of the path, extension included, unless setName gave another. Unhiding
     * keys the hidden copy by this name. Null when neither is set.
     */
    public String getName() {
        if (name != null)
            return name;
        return path == null ? null : new File(path).getName();
    }

    public void setName(String name) {
        this.name = name;
    }
}
