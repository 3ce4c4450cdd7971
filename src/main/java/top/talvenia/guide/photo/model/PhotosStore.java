package top.talvenia.guide.photo.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import top.talvenia.guide.util.FileUtil;
import top.talvenia.guide.util.image.ImageProcessor;

/**
 * 相册数据: the device's albums, the current album, the selected photos and their scaled copies
 * for upload. One instance from init until destroy; ChoosePhotosActivity owns its life.
 */
public class PhotosStore {
    /**
     * 上传图片的最长边
     */
    public static final int SAVE_BOUND = 1024;

    private static PhotosStore instance;

    private Context mContext;
    private int mMaxSize;
    private String mCurrentAlbum;

    /**
     * Album name to its photos, newest first; albums in the order their newest photo was met.
     */
    private Map<String, List<PhotoInfo>> mBucketPhotosMap = new LinkedHashMap<String, List<PhotoInfo>>();
    private Map<Integer, PhotoInfo> mIdPhotosMap = new HashMap<Integer, PhotoInfo>();
    private List<PhotoInfo> mSelectPhotosList = new ArrayList<PhotoInfo>();

    /**
     * Selected photo to the path of its saved copy; guarded by this.
     */
    private Map<PhotoInfo, String> mNewPathMap = new HashMap<PhotoInfo, String>();
    private int mSavingCount = 0;
    private OnSaveListener mSaveListener;
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public interface OnSaveListener {
        /**
         * Called on the saving thread when the last pending save is done.
         */
        void onSaveFinish();
    }

    private PhotosStore() {
    }

    public static synchronized PhotosStore getInstance() {
        if (instance == null) {
            instance = new PhotosStore();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Drops the instance; saves already queued still finish, and the saved copies are kept
     * for whoever got their paths.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.mExecutor.shutdown();
            instance = null;
        }
    }

    public int getMaxSize() {
        return mMaxSize;
    }

    public void setMaxSize(int maxSize) {
        mMaxSize = maxSize;
    }

    public Map<String, List<PhotoInfo>> getBucketPhotosMap() {
        return mBucketPhotosMap;
    }

    public String getCurrentAlbum() {
        return mCurrentAlbum;
    }

    public void setCurrentAlbum(String currentAlbum) {
        mCurrentAlbum = currentAlbum;
    }

    /**
     * An ArrayList: ChoosePhotosActivity casts it.
     */
    public List<PhotoInfo> getSelectPhotosList() {
        return mSelectPhotosList;
    }

    /**
     * The album photo with this MediaStore id, or null, as for a camera photo, whose id is its path.
     */
    public PhotoInfo getPhoto(Object photoId) {
        return mIdPhotosMap.get(photoId);
    }

    /**
     * 读取系统相册 (MediaStore) 的图片, 按相册分组
     */
    public void loadOriginalPhotosPath() {
        mBucketPhotosMap.clear();
        mIdPhotosMap.clear();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }
        int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int bucketIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            PhotoInfo photoInfo = new PhotoInfo(cursor.getInt(idIndex), cursor.getString(dataIndex));
            String bucketName = cursor.getString(bucketIndex);
            List<PhotoInfo> photos = mBucketPhotosMap.get(bucketName);
            if (photos == null) {
                photos = new ArrayList<PhotoInfo>();
                mBucketPhotosMap.put(bucketName, photos);
            }
            photos.add(photoInfo);
            mIdPhotosMap.put((Integer) photoInfo.getPhotoId(), photoInfo);
        }
        cursor.close();
    }

    /**
     * 读取系统缩略图, 对应到已读取的图片; must follow loadOriginalPhotosPath.
     */
    public void loadThumbnailPhotosPath() {
        String[] projection = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        if (cursor == null) {
            return;
        }
        int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.IMAGE_ID);
        int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
        while (cursor.moveToNext()) {
            PhotoInfo photoInfo = mIdPhotosMap.get(cursor.getInt(idIndex));
            if (photoInfo != null) {
                photoInfo.setThumbnailPath(cursor.getString(dataIndex));
            }
        }
        cursor.close();
    }

    /**
     * 后台保存一份压缩后的图片. A photo unselected before its copy is written gets no copy.
     */
    public void saveToDisc(final PhotoInfo photoInfo) {
        synchronized (this) {
            mSavingCount++;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String newPath = saveScaledCopy(photoInfo.getPhotoPath());
                OnSaveListener listener = null;
                synchronized (PhotosStore.this) {
                    if (newPath != null) {
                        if (photoInfo.isSelected()) {
                            String oldPath = mNewPathMap.put(photoInfo, newPath);
                            if (oldPath != null) {
                                new File(oldPath).delete();
                            }
                        } else {
                            new File(newPath).delete();
                        }
                    }
                    mSavingCount--;
                    if (mSavingCount == 0) {
                        listener = mSaveListener;
                    }
                }
                if (listener != null) {
                    listener.onSaveFinish();
                }
            }
        });
    }

    /**
     * Returns the copy's path, or null when the photo could not be read or written.
     */
    private String saveScaledCopy(String photoPath) {
        Bitmap bitmap = ImageProcessor.scaleAndRotate(photoPath, SAVE_BOUND);
        if (bitmap == null) {
            Log.i("guide_debug", "图片处理失败: " + photoPath);
            return null;
        }
        File dir = new File(FileUtil.getRootStorePath(mContext) + File.separator + "upload");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, System.nanoTime() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * 删除该图片保存的副本
     */
    public void removeDiscFile(PhotoInfo photoInfo) {
        String newPath;
        synchronized (this) {
            newPath = mNewPathMap.remove(photoInfo);
        }
        if (newPath != null) {
            new File(newPath).delete();
        }
    }

    public synchronized boolean isSaveFinish() {
        return mSavingCount == 0;
    }

    /**
     * Paths of the saved copies, in selection order; a photo whose copy failed is left out.
     */
    public synchronized List<String> getNewPhotosPath() {
        ArrayList<String> paths = new ArrayList<String>();
        for (PhotoInfo photoInfo : mSelectPhotosList) {
            String newPath = mNewPathMap.get(photoInfo);
            if (newPath != null) {
                paths.add(newPath);
            }
        }
        return paths;
    }

    public synchronized void setSaveListener(OnSaveListener saveListener) {
        mSaveListener = saveListener;
    }
}
