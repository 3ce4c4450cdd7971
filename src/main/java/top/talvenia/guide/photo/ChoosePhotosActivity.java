/*
 * Photo picker built on the shared PhotosStore singleton. It loads all photos into named buckets,
 * lists one album beside a camera entry, switches albums through a popup, captures new photos with
 * the camera, and shows the album in a pager overlay with a select toggle. The selection lives in
 * the store's select list; onAdd and onRemove keep that list, the bottom strip, the disc copies
 * and the toggle in step. An upload returns the chosen paths to a forwarded target intent or as
 * the activity result, waiting through a progress dialog for pending saves until onSaveFinish. The
 * selection and camera path survive process death through the saved instance state.
 */
package top.talvenia.guide.photo;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import top.talvenia.guide.R;
import top.talvenia.guide.photo.adapter.BrowseViewPagerAdapter;
import top.talvenia.guide.photo.model.OnActionListener;
import top.talvenia.guide.photo.model.PhotoInfo;
import top.talvenia.guide.photo.model.PhotosStore;
import top.talvenia.guide.photo.view.CameraAndPhotosListView;
import top.talvenia.guide.photo.view.MoreClickPopUp;
import top.talvenia.guide.photo.view.SelectedPhotosView;
import top.talvenia.guide.util.image.PhotoLoader;
import top.talvenia.guide.util.image.PhotoUtil;
import top.talvenia.guide.widget.AppTitleBar;
import top.talvenia.guide.xview.Find;
import top.talvenia.guide.xview.XView;

public class ChoosePhotosActivity extends Activity implements SelectedPhotosView.UploadPhotosCallBack,
        CameraAndPhotosListView.TakePhotoCallBack, OnActionListener, PhotosStore.OnSaveListener,
        CameraAndPhotosListView.OnBrowseDetailListener, View.OnClickListener{
    /**
     * Request code used by the overloads that call startActivityForResult; the result carries the
     * path list under IMAGES_PATH.
     */
    public static final int CHOOSE_PHOTO_CODE = 3;
    public static final String IMAGES_PATH = "images_path";
    public static final String MAX_COUNT = "max_count";
    public static final String TARGET_INTENT = "target_intent";

    // 拍照
    public static final int TAKE_PHOTO = 1;

    /**
     * 相机名字
     * */
    public static final String[] CAMARA_NAMES = new String[] {"Camera", "DCIM", "我的相机"};

    @Find(R.id.browse_viewpager)
    private ViewPager mViewPager;
    @Find(R.id.browse_back)
    private ImageView mBackView;
    @Find(R.id.title_bar)
    private AppTitleBar mTitleBar;
    @Find(R.id.photos_selected)
    private SelectedPhotosView mSelectedPhotosView;
    @Find(R.id.photos_listview)
    private CameraAndPhotosListView mCameraAndPhotosListView;

    @Find(R.id.browse_select)
    private ImageView mSelectView;
    @Find(R.id.browse_unselect)
    private ImageView mUnselectView;

    @Find(R.id.browse_actionbar)
    private View mBrowseActionbar;

    private ProgressDialog mProgressDialog;

    /**
     * Stays 0 when the intent has no extra; it is copied into the store's max size, and
     * onTakePhoto compares the current count with it.
     */
    private int maxImageCount = 0;
    private Toast mToast;
    /**
     * The file the camera writes into; it is kept in the saved state so onActivityResult can still
     * find it after the process is recreated.
     */
    private String picOutPath;

    private PhotosStore mPhotosStore;
    private MoreClickPopUp mClickPopUp;
    private BrowseViewPagerAdapter mBrowseViewPagerAdapter;

    private PhotoInfo mCurrentPhotoInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs first, because initData calls setPhotosStore and setData on views that
        // injection in initView fills.
        initView();
        initData();
        // Restoring after initData lets getPhoto look up the freshly loaded photos.
        if (savedInstanceState != null) {
            // Back after the process was killed, e.g. while the camera was open: the camera's
            // path and the selection come back; album photos are matched to the reloaded ones by id.
            picOutPath = savedInstanceState.getString("cameraPath");
            for (PhotoInfo saved : (ArrayList<PhotoInfo>) savedInstanceState.getSerializable("srcPathList")) {
                PhotoInfo photoInfo = mPhotosStore.getPhoto(saved.getPhotoId());
                if (photoInfo == null) {
                    photoInfo = saved;
                }
                // The flag is set before onAdd so the views show the photo as selected; onAdd
                // skips photos already in the list, and it saves each restored photo to disc
                // again.
                photoInfo.setSelected(true);
                onAdd(photoInfo);
            }
        }
    }

    public void initView() {
        // requestWindowFeature has to come before setContentView, which is why initView begins
        // with it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_select_layout);
        XView.injectView(findViewById(R.id.select_view_root), this, ChoosePhotosActivity.class);
        initBrowseActionBar();
        initCameraAndPhotosListView();
        initSelectdPhotosView();
        initPagerAdapter();
        // Starts in list mode; the pager overlay stays hidden until a photo is tapped.
        showBrowse(false);
        mTitleBar.setBarClickListener(new AppTitleBar.TitleBarClick() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                onBarRightClick();
            }
        });
    }

    private void initBrowseActionBar() {
        mSelectView.setOnClickListener(this);
        mUnselectView.setOnClickListener(this);
        mBackView.setOnClickListener(this);
    }

    private void initPagerAdapter() {
        mBrowseViewPagerAdapter = new BrowseViewPagerAdapter(this);
        mViewPager.setAdapter(mBrowseViewPagerAdapter);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void initSelectdPhotosView() {
        mSelectedPhotosView.setUploadPhotosCallBack(this);
        mSelectedPhotosView.setOnActionListener(this);
    }

    private void initCameraAndPhotosListView() {
        mCameraAndPhotosListView.setOnActionListener(this);
        mCameraAndPhotosListView.setOnBrowseDetailListener(this);
    }

    /**
     * Switches between list mode (title bar) and browse mode (pager and its action bar); INVISIBLE
     * keeps each view's layout space.
     */
    private void showBrowse(boolean isShow) {
        if(isShow) {
            mTitleBar.setVisibility(View.INVISIBLE);
            mBrowseActionbar.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setVisibility(View.VISIBLE);
            mBrowseActionbar.setVisibility(View.INVISIBLE);
            mViewPager.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", picOutPath);
        // The cast requires the select list to be an ArrayList, and restoring relies on PhotoInfo
        // being Serializable.
        outState.putSerializable("srcPathList", (ArrayList<PhotoInfo>)mPhotosStore.getSelectPhotosList());
    }

    /**
     * The popup is created once and reused; the item listener is set again on every call and
     * replaces the earlier one.
     */
    public void onBarRightClick() {
        if(mClickPopUp == null) {
            mClickPopUp = new MoreClickPopUp(this, mPhotosStore, mPhotosStore.getBucketPhotosMap());
        }
        mClickPopUp.showMorePop(mTitleBar);
        mClickPopUp.setItemClick(new MoreClickPopUp.PopItemClick() {
            @Override
            public void popItemClick(String bucketName) {
                // The list shows the chosen bucket first, and then that bucket becomes the current
                // album, so the pager and onBrowseDetailListener read the same list.
                mCameraAndPhotosListView.setData(mPhotosStore.getBucketPhotosMap().get(bucketName));
                mPhotosStore.setCurrentAlbum(bucketName);
             }
        });
    }

    private void initData() {
        mPhotosStore = PhotosStore.getInstance();
        mPhotosStore.init(this);
        if(getIntent() != null) {
            maxImageCount = getIntent().getIntExtra(MAX_COUNT, 0);
            mPhotosStore.setMaxSize(maxImageCount);
        }

        PhotoLoader.getInstance().init(this);
        mSelectedPhotosView.setPhotosStore();
        mCameraAndPhotosListView.setPhotosStore();

        //加载图片
        mPhotosStore.loadOriginalPhotosPath();
        mPhotosStore.loadThumbnailPhotosPath();
        // initDefaultAlbum is called twice; both calls give the same bucket, because the map does
        // not change between them.
        mCameraAndPhotosListView.setData(mPhotosStore.getBucketPhotosMap().get(initDefaultAlbum()));
        mPhotosStore.setCurrentAlbum(initDefaultAlbum());

        mPhotosStore.setSaveListener(this);
    }

    /**
     *  默认优先选中相机相册，再获得最多图片的相册
     * */
    private String initDefaultAlbum() {
        // Buckets named in CAMARA_NAMES win, in array order. Otherwise the bucket with the most
        // photos wins, and on a tie the first one reached in keySet order keeps it. For {A:3, B:7,
        // C:7} iterated A, B, C, the result is B. The result is null when no bucket holds a photo.
        for(String cameraName: CAMARA_NAMES) {
            if(mPhotosStore.getBucketPhotosMap().get(cameraName) != null) {
                return cameraName;
            }
        }
        String defalutAlbum = null;
        int maxCount = 0;
        for(String bucketName: mPhotosStore.getBucketPhotosMap().keySet()) {
            if(mPhotosStore.getBucketPhotosMap().get(bucketName).size() > maxCount) {
                defalutAlbum = bucketName;
                maxCount = mPhotosStore.getBucketPhotosMap().get(bucketName).size();
            }
        }
        return defalutAlbum;

    }

    public int getCurrentCount() {
        return mSelectedPhotosView.getCurrentCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With an SD card, the camera wrote the full image to picOutPath through EXTRA_OUTPUT.
        // Without one, the bitmap in the data extra is written there as a quality-100 JPEG first.
        // On IOException the photo is not added.
        if(requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            //返回相机图片
            if(PhotoUtil.existsSDCard()) {
                onAdd(new PhotoInfo(picOutPath, true));
            } else {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                try {
                    FileOutputStream out = new FileOutputStream(picOutPath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    onAdd(new PhotoInfo(picOutPath, true));
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }
    }


    /**
     * 打开图片(相册)页面
     * @param fragment
     * @param maxImageCount 最大选图数量
     */
    public static void startActivity(Fragment fragment, int maxImageCount) {
        // Does nothing when the fragment is null or not attached to an activity.
        if (fragment != null && fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), ChoosePhotosActivity.class);
            intent.putExtra(MAX_COUNT, maxImageCount);
            fragment.startActivityForResult(intent, CHOOSE_PHOTO_CODE);
        }
    }

    public static void startActivity(Context context, int maxImageCount) {
        // Nothing is started for a zero max count or for a context that is not an Activity.
        if(context != null && maxImageCount != 0) {
            Intent intent = new Intent(context, ChoosePhotosActivity.class);
            intent.putExtra(MAX_COUNT, maxImageCount);
            if(context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, CHOOSE_PHOTO_CODE);
            }
        }
    }

    /**
     * Starts without asking for a result; the chosen paths go into targetIntent instead.
     */
    public static void startActivity(Context context, Intent targetIntent, int maxCount) {
        if(context != null && maxCount != 0) {
            Intent intent = new Intent(context, ChoosePhotosActivity.class);
            intent.putExtra(MAX_COUNT, maxCount);
            intent.putExtra(TARGET_INTENT, targetIntent);
            context.startActivity(intent);
        }
    }


    @Override
    public void onTakePhoto() {
        // Equality check: taking a photo is refused only when the count equals the maximum
        // exactly.
        if(mSelectedPhotosView.getCurrentCount() == maxImageCount) {
            Toast.makeText(this, "最多只能选择"+maxImageCount+"张照片!", Toast.LENGTH_LONG).show();
        } else {
            // The file name comes from nanoTime; any existing file at that path is deleted so the
            // camera writes a fresh one.
            picOutPath = PhotoUtil.getPhotoPath(this) + System.nanoTime() + ".png";
            File out = new File(picOutPath);
            if (out.exists()) {
                out.delete();
            }
            Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera starts only if some activity resolves the capture intent; otherwise the
            // tap does nothing.
            if (isIntentAvailable(this, takeIntent)) {
                if(PhotoUtil.existsSDCard()) {
                    takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
                }
                startActivityForResult(takeIntent, TAKE_PHOTO);
            }
        }
    }

    private boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }

    public void onUploadPhotos(List<String> selectImgsPathList) {
        Intent targetIntent = getIntent().getParcelableExtra(TARGET_INTENT);
        if(targetIntent != null) {
            targetIntent.putStringArrayListExtra(IMAGES_PATH, (ArrayList<String>)selectImgsPathList);
            // FLAG_ACTIVITY_FORWARD_RESULT passes on this activity's pending result request, so
            // the target's result reaches whoever started this picker. setFlags replaces any flags
            // the intent already had.
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(targetIntent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putStringArrayListExtra(IMAGES_PATH, (ArrayList<String>)selectImgsPathList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * A single toast is created lazily and reused, so onUpload can check isShown and avoid
     * stacking repeats.
     */
    private Toast getToast() {
        if(mToast == null) {
            mToast =  Toast.makeText(getApplicationContext(), "拍张照吧!", Toast.LENGTH_LONG);
        }
        return mToast;
    }

    @Override
    public void onUpload() {
        if(mPhotosStore.getSelectPhotosList().size() == 0) {
            // The toast shows only if it is not already on screen and the activity is not
            // finishing.
            if (!getToast().getView().isShown() && !isFinishing()) {
                getToast().show();
            }
        } else if(!mPhotosStore.isSaveFinish()) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("处理图片中...");
            mProgressDialog.show();
        } else {
            onUploadPhotos(mPhotosStore.getNewPhotosPath());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the shared loader and store singletons; onCreate initialises them again
        // through init on the next launch.
        PhotoLoader.getInstance().destroy();

        PhotosStore.destroy();

        System.gc();
    }

    @Override
    public void onAdd(PhotoInfo photoInfo) {
        if(photoInfo != null && !mPhotosStore.getSelectPhotosList().contains(photoInfo)) {
            mPhotosStore.getSelectPhotosList().add(photoInfo);
            mSelectedPhotosView.updateBottomScroll(true);

            mPhotosStore.saveToDisc(photoInfo);

            updateSelectStatus();
        }
    }

    @Override
    public void onRemove(PhotoInfo photoInfo) {
        if(photoInfo != null && mPhotosStore.getSelectPhotosList().contains(photoInfo)) {
            mPhotosStore.getSelectPhotosList().remove(photoInfo);
            // The list view is told about the removal only for photos whose id is an Integer.
            if( photoInfo.getPhotoId() instanceof Integer) {
                mCameraAndPhotosListView.onRemoveImage(photoInfo);
            }
            mSelectedPhotosView.updateBottomScroll(false);
            mPhotosStore.removeDiscFile(photoInfo);
            updateSelectStatus();
        }
    }

    @Override
    public void onSaveFinish() {
        // Checked on the UI thread, after any onUpload that is running there has set the dialog.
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

    /**
     *  查看图片(点击图片触发)
     * */
    @Override
    public void onBrowseDetailListener(PhotoInfo photoInfo) {
        // The current photo and toggle are set first. The album data is set before setCurrentItem,
        // so the index refers to the new data. Without animation, the pager opens directly on the
        // tapped photo.
        mCurrentPhotoInfo = photoInfo;
        showBrowse(true);
        updateSelectStatus();
        //刷新状态
        mBrowseViewPagerAdapter.setData(mPhotosStore.getBucketPhotosMap().get(mPhotosStore.getCurrentAlbum()));
        //切换到对应页面
        mViewPager.setCurrentItem(mPhotosStore.getBucketPhotosMap().get(mPhotosStore.getCurrentAlbum()).indexOf(mCurrentPhotoInfo), false);
    }

    private void updateSelectStatus() {
        // Null until a photo has been browsed; onAdd and onRemove also call this for taps from the
        // list and the bottom strip.
        if(mCurrentPhotoInfo != null) {
            mSelectView.setVisibility(mCurrentPhotoInfo.isSelected()? View.VISIBLE: View.INVISIBLE);
            mUnselectView.setVisibility(!mCurrentPhotoInfo.isSelected()? View.VISIBLE: View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.browse_back:
                showBrowse(false);
                break;

            case R.id.browse_unselect:
                // Compares against the store's max size with >=, so a full selection shows a toast
                // and changes nothing.
                if(mPhotosStore.getSelectPhotosList().size() >= mPhotosStore.getMaxSize()) {
                    Toast.makeText(this, "最多只能选择"+mPhotosStore.getMaxSize()+"张照片!", Toast.LENGTH_LONG).show();
                } else {
                    mCurrentPhotoInfo.setSelected(true);
                    // Refreshes the list so its item shows the new state before onAdd updates the
                    // strip and the disc.
                    mCameraAndPhotosListView.notifyDataSetChanged();
                    onAdd(mCurrentPhotoInfo);
                }
                break;
            case R.id.browse_select:
                mCurrentPhotoInfo.setSelected(false);
                onRemove(mCurrentPhotoInfo);
                break;


            default:
                break;
        }
    }


    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Pager positions index the current album's list directly; a null entry keeps the
            // previous photo.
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
