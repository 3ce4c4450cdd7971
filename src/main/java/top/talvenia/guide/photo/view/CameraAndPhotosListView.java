/*
 * Lays out a three-column grid whose adapter puts one camera cell ahead of the album's photos, so
 * adapter position p maps to list index p - 1. Selection lives on each PhotoInfo's own flag. The
 * grid reads that flag when binding and changes it only in onCheckClick and onRemoveImage. Adds
 * and removes from a tap on a check are reported through the OnActionListener. setPhotosStore must
 * run before any check is tapped, because the selection limit and count are read from the store.
 */
package top.talvenia.guide.photo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.guide.R;
import top.talvenia.guide.photo.model.OnActionListener;
import top.talvenia.guide.photo.model.PhotoInfo;
import top.talvenia.guide.photo.model.PhotosStore;
import top.talvenia.guide.util.image.PhotoLoader;

/**
 * 相册图片网格: the camera first, then the photos of the current album. Tapping a photo's check
 * selects or unselects it (up to the store's max size); tapping the photo browses it. The camera
 * cell calls the hosting activity, which must implement TakePhotoCallBack.
 */
public class CameraAndPhotosListView extends GridView {
    private static final int COLUMNS = 3;

    private List<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
    private PhotosStore mPhotosStore;
    private OnActionListener mOnActionListener;
    private OnBrowseDetailListener mOnBrowseDetailListener;
    private PhotosAdapter mAdapter;
    /**
     * Side of each square cell in pixels, fixed at construction from the screen width; e.g. a
     * 1080-pixel screen at density 3 has 6-pixel spacing and cells of (1080 - 12) / 3 = 356.
     */
    private int mCellSize;

    public interface TakePhotoCallBack {
        void onTakePhoto();
    }

    public interface OnBrowseDetailListener {
        void onBrowseDetailListener(PhotoInfo photoInfo);
    }

    public CameraAndPhotosListView(Context context) {
        this(context, null);
    }

    public CameraAndPhotosListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Two density-independent pixels rounded to whole pixels, used for both the row and column
        // gaps.
        int spacing = Math.round(2 * getResources().getDisplayMetrics().density);
        setNumColumns(COLUMNS);
        setHorizontalSpacing(spacing);
        setVerticalSpacing(spacing);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Square cells across the screen width.
        mCellSize = (getResources().getDisplayMetrics().widthPixels - spacing * (COLUMNS - 1)) / COLUMNS;
        mAdapter = new PhotosAdapter();
        setAdapter(mAdapter);
    }

    public void setPhotosStore() {
        mPhotosStore = PhotosStore.getInstance();
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    public void setOnBrowseDetailListener(OnBrowseDetailListener onBrowseDetailListener) {
        mOnBrowseDetailListener = onBrowseDetailListener;
    }

    /**
     * Shows this album; null (no album on the device) leaves only the camera.
     */
    public void setData(List<PhotoInfo> photoList) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show after the
        // next notifyDataSetChanged.
        mPhotoList = photoList != null ? photoList : new ArrayList<PhotoInfo>();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A photo was unselected elsewhere (the selected strip): clear its check.
     */
    public void onRemoveImage(PhotoInfo photoInfo) {
        // Only the flag is cleared here and the OnActionListener is not called, unlike a tap on
        // the check.
        photoInfo.setSelected(false);
        mAdapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A selected photo is always unselected and reported through onRemove. An unselected one is
     * selected and reported through onAdd only while the store's selected list is below its max
     * size. At the limit, e.g. nine selected with a max of 9, the flag stays false and a toast
     * names the limit. This view never adds to the store's list itself.
     */
    private void onCheckClick(PhotoInfo photoInfo) {
        if (photoInfo.isSelected()) {
            photoInfo.setSelected(false);
            if (mOnActionListener != null) {
                mOnActionListener.onRemove(photoInfo);
            }
        } else if (mPhotosStore.getSelectPhotosList().size() >= mPhotosStore.getMaxSize()) {
            Toast.makeText(getContext(), "最多只能选择" + mPhotosStore.getMaxSize() + "张照片!", Toast.LENGTH_LONG).show();
        } else {
            photoInfo.setSelected(true);
            if (mOnActionListener != null) {
                mOnActionListener.onAdd(photoInfo);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private class PhotosAdapter extends BaseAdapter {
        private static final int TYPE_CAMERA = 0;
        private static final int TYPE_PHOTO = 1;

        @Override
        public int getCount() {
            // One extra slot for the camera, so an empty or null album still gives a count of 1.
            return mPhotoList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The camera cell has no PhotoInfo, so position 0 yields null.
            return position == 0 ? null : mPhotoList.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep recycling apart: the camera cell never receives a photo cell's
            // view, and a photo cell never receives the camera's.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_CAMERA : TYPE_PHOTO;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.photo_item_grid, parent, false);
                // Width fills the column and height is the computed cell size, which makes each
                // cell square.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mCellSize));
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.photo_item_image);
                holder.check = (ImageView) convertView.findViewById(R.id.photo_item_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position == 0) {
                holder.image.setScaleType(ImageView.ScaleType.CENTER);
                holder.image.setImageResource(android.R.drawable.ic_menu_camera);
                holder.check.setVisibility(View.GONE);
                // Listeners are set on every bind because a recycled view still holds the ones set
                // for an earlier position.
                holder.image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the context does not implement TakePhotoCallBack, the tap does
                        // nothing.
                        if (getContext() instanceof TakePhotoCallBack) {
                            ((TakePhotoCallBack) getContext()).onTakePhoto();
                        }
                    }
                });
                return convertView;
            }

            final PhotoInfo photoInfo = mPhotoList.get(position - 1);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            PhotoLoader.getInstance().displayImage(photoInfo.getThumbnailPath(), holder.image);
            holder.check.setVisibility(View.VISIBLE);
            // The checkbox shows the flag at bind time; onCheckClick refreshes the adapter, so
            // this runs again after each toggle.
            holder.check.setImageResource(photoInfo.isSelected()
                    ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
            holder.check.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCheckClick(photoInfo);
                }
            });
            holder.image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnBrowseDetailListener != null) {
                        mOnBrowseDetailListener.onBrowseDetailListener(photoInfo);
                    }
                }
            });
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView image;
        ImageView check;
    }
}
