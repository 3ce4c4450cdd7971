package top.talvenia.guide.photo.model;

import java.io.Serializable;

/**
 * 一张图片. Album photos carry their MediaStore _ID (an Integer) as id; a photo just taken with
 * the camera is not in any album and its path is its id.
 */
public class PhotoInfo implements Serializable {
    private Object photoId;
    private String photoPath;
    private String thumbnailPath;
    private boolean isSelected = false;

    public PhotoInfo(String photoPath, boolean isSelected) {
        this.photoId = photoPath;
        this.photoPath = photoPath;
        this.isSelected = isSelected;
    }

    public PhotoInfo(int photoId, String photoPath) {
        this.photoId = photoId;
        this.photoPath = photoPath;
    }

    public Object getPhotoId() {
        return photoId;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * The MediaStore thumbnail when one was found, else the photo itself.
     */
    public String getThumbnailPath() {
        return thumbnailPath != null ? thumbnailPath : photoPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
