/*
 * Shows the photos of the shared PhotosStore's current album in a full-screen pager, opening at
 * the photo whose id arrives in the intent. A select/unselect toggle on each page adds the shown
 * photo to the store's select list or takes it out, and the disc copy is saved or removed to
 * match. When SelectedPhotosView asks for an upload, the paths go out at once, or a progress
 * dialog waits until onSaveFinish reports that pending saves are done. The paths go to the
 * forwarded target intent when one was passed in, otherwise back to the caller as the result. The
 * activity registers as the store's save listener in onResume and clears it in onDestroy.
 */
package top.talvenia.guide.photo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import top.talvenia.guide.R;
import top.talvenia.guide.photo.adapter.BrowseViewPagerAdapter;
import top.talvenia.guide.photo.model.OnActionListener;
import top.talvenia.guide.photo.model.PhotoInfo;
import top.talvenia.guide.photo.model.PhotosStore;
import top.talvenia.guide.photo.view.SelectedPhotosView;
import top.talvenia.guide.xview.Find;
import top.talvenia.guide.xview.XView;

public class BrowsePhotoActivity extends Activity implements View.OnClickListener, OnActionListener, SelectedPhotosView.UploadPhotosCallBack, PhotosStore.OnSaveListener {

    /**
     * Extra key for the photo id: startActivity stores it as a Serializable, initData reads it
     * into mPhotoId, and getCurrentPosition compares it with equals against each photo's id.
     */
    public static final String PHOTO_ID = "photo_id";

    private BrowseViewPagerAdapter mBrowseViewPagerAdapter;

    @Find(R.id.browse_viewpager)
    private ViewPager mViewPager;
    @Find(R.id.browse_back)
    private ImageView mBackView;

    @Find(R.id.browse_select_photos)
    private SelectedPhotosView mSelectedPhotosView;
    @Find(R.id.browse_select)
    private ImageView mSelectView;
    @Find(R.id.browse_unselect)
    private ImageView mUnselectView;

    private ProgressDialog mProgressDialog;

    private Object mPhotoId;

    private PhotosStore mPhotosStore;

    private PhotoInfo mCurrentPhotoInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_brower_layout);
        // Injection must come after setContentView, so the @Find fields can resolve from the
        // inflated root; initView depends on those fields.
        XView.injectView(findViewById(R.id.root_view), this, BrowsePhotoActivity.class);
        initActionBar();
        // initData must run before initView, because getCurrentPosition needs mPhotoId and
        // initView needs mPhotosStore.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPhotosStore.setSaveListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared store outlives this screen, so it must not keep it as its listener.
        mPhotosStore.setSaveListener(null);
    }

    private void initData() {

        mPhotosStore = PhotosStore.getInstance();

        mPhotoId = getIntent().getSerializableExtra(PHOTO_ID);
    }

    private void initView() {
        mSelectedPhotosView.setPhotosStore();
        mSelectedPhotosView.updateBottomScroll(true);
        mSelectedPhotosView.setUploadPhotosCallBack(this);
        mSelectedPhotosView.setOnActionListener(this);

        mBrowseViewPagerAdapter = new BrowseViewPagerAdapter(this);
        mViewPager.setAdapter(mBrowseViewPagerAdapter);
        mViewPager.setCurrentItem(getCurrentPosition());

        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // Unlike getCurrentPosition, this line does not check for a missing album list.
        mCurrentPhotoInfo =  mPhotosStore.getBucketPhotosMap().get(mPhotosStore.getCurrentAlbum()).get(getCurrentPosition());

        mSelectView.setOnClickListener(this);
        mUnselectView.setOnClickListener(this);
        updateSelectStatus();

        mBackView.setOnClickListener(this);
    }

    private void initActionBar() {
        if(getActionBar() != null) {
            getActionBar().hide();
        }
    }

    /**
     * Carries the photo id and an optional target intent; onUploadPhotos later reads the target
     * intent back from this screen's own intent.
     */
    public static void startActivity(Context context, Object photoId, Intent targetItent) {
        Intent intent = new Intent(context, BrowsePhotoActivity.class);
        intent.putExtra(PHOTO_ID, (Serializable)photoId);
        intent.putExtra(ChoosePhotosActivity.TARGET_INTENT, targetItent);
        context.startActivity(intent);
    }

    /**
     * Linear scan that returns the index of the first photo whose id equals mPhotoId; returns 0
     * when the album list is missing or no id matches, so the pager falls back to the first page.
     */
    public int getCurrentPosition() {
        List<PhotoInfo> photoList = PhotosStore.getInstance().getBucketPhotosMap().get(PhotosStore.getInstance().getCurrentAlbum());
        if(photoList != null) {
            for(PhotoInfo photoInfo: photoList) {
                if(photoInfo.getPhotoId().equals(mPhotoId)) {
                    return photoList.indexOf(photoInfo);
                }
            }
        }
        return 0;
    }

    private void updateSelectStatus() {
        // Exactly one of the two icons is visible: the select icon when the photo is selected, the
        // unselect icon otherwise.
        mSelectView.setVisibility(mCurrentPhotoInfo.isSelected()? View.VISIBLE: View.INVISIBLE);
        mUnselectView.setVisibility(!mCurrentPhotoInfo.isSelected()? View.VISIBLE: View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.browse_back:
                finish();
                break;

            case R.id.browse_unselect:
                // Tapping the unselect icon selects the photo; the flag is set before onAdd so
                // that updateSelectStatus inside it shows the select icon.
                mCurrentPhotoInfo.setSelected(true);
                onAdd(mCurrentPhotoInfo);
                break;
            case R.id.browse_select:
                mCurrentPhotoInfo.setSelected(false);
                onRemove(mCurrentPhotoInfo);
                break;

            default:
                break;
        }
    }

    @Override
    public void onAdd(PhotoInfo photoInfo) {
        // A photo already in the list is skipped, so a repeated add neither duplicates the entry
        // nor saves it to disc again.
        if(photoInfo != null && !mPhotosStore.getSelectPhotosList().contains(photoInfo)) {
            mPhotosStore.getSelectPhotosList().add(photoInfo);
            mSelectedPhotosView.updateBottomScroll(true);
            updateSelectStatus();

            mPhotosStore.saveToDisc(photoInfo);
        }
    }

    @Override
    public void onRemove(PhotoInfo photoInfo) {
        if(photoInfo != null && mPhotosStore.getSelectPhotosList().contains(photoInfo)) {
            mPhotosStore.getSelectPhotosList().remove(photoInfo);
            mSelectedPhotosView.updateBottomScroll(false);
            updateSelectStatus();

            mPhotosStore.removeDiscFile(photoInfo);
        }
    }

    @Override
    public void onUpload() {
        // Three cases: an empty selection only shows a toast; pending saves show a dialog and
        // leave the upload to onSaveFinish; otherwise the upload happens now.
        if(mPhotosStore.getSelectPhotosList().size() == 0) {
            Toast.makeText(this, "总得给宝贝拍张照吧!", Toast.LENGTH_LONG).show();
        } else  if(!mPhotosStore.isSaveFinish()) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("处理图片中...");
            mProgressDialog.show();
        } else {
            onUploadPhotos(mPhotosStore.getNewPhotosPath());
        }
    }

    /**
     * With a target intent, the paths are attached to it, it is started, and this screen finishes;
     * without one, the paths go back as a RESULT_OK result. The cast requires the list to be an
     * ArrayList.
     */
    public void onUploadPhotos(List<String> selectImgsPathList) {
        Intent targetIntent = getIntent().getParcelableExtra(ChoosePhotosActivity.TARGET_INTENT);
        if(targetIntent != null) {
            targetIntent.putStringArrayListExtra(ChoosePhotosActivity.IMAGES_PATH, (ArrayList<String>)selectImgsPathList);
            startActivity(targetIntent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putStringArrayListExtra(ChoosePhotosActivity.IMAGES_PATH, (ArrayList<String>)selectImgsPathList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onSaveFinish() {
        // The dialog exists only after onUpload found saves pending. It is checked on the UI
        // thread, so an onUpload running there has set it first; the dismiss and the activity
        // start stay on the UI thread, whichever thread reports the save.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    onUploadPhotos(mPhotosStore.getNewPhotosPath());
                }
            }
        });
    }


    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Pager positions index the current album's list directly; a null entry leaves the
            // previous photo and toggle in place.
            PhotoInfo photoInfo = mPhotosStore.getBucketPhotosMap().get(mPhotosStore.getCurrentAlbum()).get(position);
            if(photoInfo != null) {
                mCurrentPhotoInfo = photoInfo;
                updateSelectStatus();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
