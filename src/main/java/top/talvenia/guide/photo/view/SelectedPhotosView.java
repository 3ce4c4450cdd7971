/*
 * Draws the store's selected photos as a horizontal row of thumbnails next to a finish button that
 * shows the count against the store's limit. updateBottomScroll rebuilds the row in full.
 * setPhotosStore calls it once, and it must be called again after each change because the view
 * does not redraw itself when a thumbnail is tapped. setPhotosStore has to run before
 * getCurrentCount or updateBottomScroll, since both read the store.
 */
package top.talvenia.guide.photo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import top.talvenia.guide.R;
import top.talvenia.guide.photo.model.OnActionListener;
import top.talvenia.guide.photo.model.PhotoInfo;
import top.talvenia.guide.photo.model.PhotosStore;
import top.talvenia.guide.util.image.PhotoLoader;

/**
 * 已选图片栏: the selected photos in a row (tap one to unselect it) and the finish button
 * showing "完成(已选/最多)", which asks the UploadPhotosCallBack to upload.
 */
public class SelectedPhotosView extends LinearLayout {
    private HorizontalScrollView mScrollView;
    private LinearLayout mContainer;
    private Button mUploadButton;

    private PhotosStore mPhotosStore;
    private UploadPhotosCallBack mUploadPhotosCallBack;
    private OnActionListener mOnActionListener;

    public interface UploadPhotosCallBack {
        void onUpload();
    }

    public SelectedPhotosView(Context context) {
        this(context, null);
    }

    public SelectedPhotosView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A background set in XML is kept; the light grey is used only when none was given.
        if (getBackground() == null) {
            setBackgroundColor(Color.parseColor("#f0f0f0"));
        }
        // The layout is inflated straight into this LinearLayout, so its scroll view, container
        // and button become children and are found by id just below.
        LayoutInflater.from(context).inflate(R.layout.photo_item_selected_bar, this, true);
        mScrollView = (HorizontalScrollView) findViewById(R.id.photo_selected_scroll);
        mContainer = (LinearLayout) findViewById(R.id.photo_selected_container);
        mUploadButton = (Button) findViewById(R.id.photo_selected_upload);
        mUploadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUploadPhotosCallBack != null) {
                    mUploadPhotosCallBack.onUpload();
                }
            }
        });
    }

    public void setPhotosStore() {
        mPhotosStore = PhotosStore.getInstance();
        // false because the first draw has no newly added photo to scroll to.
        updateBottomScroll(false);
    }

    public void setUploadPhotosCallBack(UploadPhotosCallBack uploadPhotosCallBack) {
        mUploadPhotosCallBack = uploadPhotosCallBack;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    public int getCurrentCount() {
        return mPhotosStore.getSelectPhotosList().size();
    }

    /**
     * Redraws the row from the store's selected list; after an add it scrolls to the new photo
     * at the end.
     */
    public void updateBottomScroll(boolean isAdd) {
        // Every thumbnail is dropped and inflated again from the list, so the row follows the
        // list's order and an unselected photo disappears on the next call.
        mContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final PhotoInfo photoInfo : mPhotosStore.getSelectPhotosList()) {
            View item = inflater.inflate(R.layout.photo_item_selected, mContainer, false);
            ImageView image = (ImageView) item.findViewById(R.id.photo_item_selected_image);
            PhotoLoader.getInstance().displayImage(photoInfo.getThumbnailPath(), image);
            // The tap neither removes the view nor touches the store's list; it clears the flag
            // and leaves the rest to the OnActionListener.
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoInfo.setSelected(false);
                    if (mOnActionListener != null) {
                        mOnActionListener.onRemove(photoInfo);
                    }
                }
            });
            mContainer.addView(item);
        }
        // E.g. three selected with a max of 9 gives "完成(3/9)".
        mUploadButton.setText("完成(" + getCurrentCount() + "/" + mPhotosStore.getMaxSize() + ")");
        if (isAdd) {
            // Posting defers the scroll until the new children are laid out, so fullScroll reaches
            // the real right edge.
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }
    }
}
