/*
 * Plain holder that groups ImageItem entries under a bucket name, with a count.
 */
package top.talvenia.guide.takephoto;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
