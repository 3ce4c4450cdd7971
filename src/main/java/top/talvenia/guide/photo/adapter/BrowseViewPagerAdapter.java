/*
 * Turns a list of photos into full-screen pager pages, each a new black-backed ImageView that
 * PhotoLoader fills from the photo's path. The list is read from the shared PhotosStore at
 * construction and can be swapped with setData. After a swap, getItemPosition makes the pager
 * rebuild every page. Pages are created and removed as the pager asks, and the returned view is
 * itself the page's key.
 */
package top.talvenia.guide.photo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import top.talvenia.guide.photo.model.PhotoInfo;
import top.talvenia.guide.photo.model.PhotosStore;
import top.talvenia.guide.util.image.DisplayPhotoConfiguration;
import top.talvenia.guide.util.image.PhotoLoader;

/**
 * 大图浏览: one page per photo. Starts on the store's current album (BrowsePhotoActivity never
 * calls setData), so page positions match that album's list.
 */
public class BrowseViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<PhotoInfo> mPhotoList;
    /**
     * Built once and shared by every page, so all pages load with the same 800 bound and rotate
     * setting.
     */
    private DisplayPhotoConfiguration mConfiguration = new DisplayPhotoConfiguration.Builder().setBound(800).rotate().build();

    public BrowseViewPagerAdapter(Context context) {
        mContext = context;
        PhotosStore photosStore = PhotosStore.getInstance();
        // Null when no album is current or the name is not in the map; getCount then reports zero
        // pages.
        mPhotoList = photosStore.getBucketPhotosMap().get(photosStore.getCurrentAlbum());
    }

    public void setData(List<PhotoInfo> photoList) {
        mPhotoList = photoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPhotoList == null ? 0 : mPhotoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        PhotoLoader.getInstance().displayImage(mPhotoList.get(position).getPhotoPath(), imageView, mConfiguration);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * New data rebuilds every page.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
