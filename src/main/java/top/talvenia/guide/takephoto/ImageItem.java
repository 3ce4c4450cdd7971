/*
 * Serializable record of one picture: its id, thumbnail path, full path and selection flag.
 */
package top.talvenia.guide.takephoto;

import java.io.Serializable;

/** 
 * 一个图片实体类 
 */
public class ImageItem implements Serializable{
	public String  imageId;
	public String  thumbnailPath;
	public String  imagePath;
	public boolean isSelected = false;
}
