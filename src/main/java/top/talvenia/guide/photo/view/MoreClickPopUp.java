/*
 * Builds a dropdown list of album names over a map from album name to its photos, given at
 * construction and read again on each showMorePop. The adapter draws each row from that map and
 * marks the row whose name equals the store's current album. A tap dismisses the popup and passes
 * the row's name to the PopItemClick. Because the popup holds the map it was given, albums added
 * to it later appear the next time it is shown.
 */
package top.talvenia.guide.photo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import top.talvenia.guide.R;
import top.talvenia.guide.photo.model.PhotoInfo;
import top.talvenia.guide.photo.model.PhotosStore;
import top.talvenia.guide.util.image.PhotoLoader;

/**
 * 相册列表弹窗: every album with its cover and count, the current one checked. Tapping an album
 * closes the popup and hands its name to the PopItemClick.
 */
public class MoreClickPopUp extends PopupWindow {
    private Context mContext;
    private PhotosStore mPhotosStore;
    /**
     * Album name to its photos; the first photo's thumbnail is the cover and the list size is the
     * count.
     */
    private Map<String, List<PhotoInfo>> mBucketPhotosMap;
    /**
     * Copy of the map's keys taken in showMorePop; rows follow the map's iteration order, and list
     * positions index into this list.
     */
    private List<String> mBucketNames = new ArrayList<String>();
    private AlbumAdapter mAdapter;
    private PopItemClick mItemClick;

    public interface PopItemClick {
        void popItemClick(String bucketName);
    }

    public MoreClickPopUp(Context context, PhotosStore photosStore, Map<String, List<PhotoInfo>> bucketPhotosMap) {
        super(context);
        mContext = context;
        mPhotosStore = photosStore;
        mBucketPhotosMap = bucketPhotosMap;

        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        mAdapter = new AlbumAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismiss runs first, so the popup is gone before the listener reacts to the
                // chosen album.
                dismiss();
                if (mItemClick != null) {
                    mItemClick.popItemClick(mBucketNames.get(position));
                }
            }
        });

        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable makes the popup receive key events, so back closes it instead of reaching the
        // window below.
        setFocusable(true);
        setOutsideTouchable(true);
        // A background lets a tap outside close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setItemClick(PopItemClick itemClick) {
        mItemClick = itemClick;
    }

    /**
     * Shows the albums under the anchor (the title bar).
     */
    public void showMorePop(View anchor) {
        // The names are rebuilt on every show and the adapter is refreshed before showAsDropDown,
        // so the first layout already uses the current keys.
        mBucketNames.clear();
        mBucketNames.addAll(mBucketPhotosMap.keySet());
        mAdapter.notifyDataSetChanged();
        showAsDropDown(anchor);
    }

    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mBucketNames.size();
        }

        @Override
        public Object getItem(int position) {
            return mBucketNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_item_album, parent, false);
            }
            ImageView cover = (ImageView) convertView.findViewById(R.id.photo_item_album_cover);
            TextView name = (TextView) convertView.findViewById(R.id.photo_item_album_name);
            TextView count = (TextView) convertView.findViewById(R.id.photo_item_album_count);
            ImageView check = (ImageView) convertView.findViewById(R.id.photo_item_album_check);

            String bucketName = mBucketNames.get(position);
            // The names come from this same map's keys, so the lookup finds a list as long as the
            // map is not changed between showMorePop and drawing.
            List<PhotoInfo> photos = mBucketPhotosMap.get(bucketName);
            name.setText(bucketName);
            count.setText("(" + photos.size() + "张)");
            if (photos.size() > 0) {
                PhotoLoader.getInstance().displayImage(photos.get(0).getThumbnailPath(), cover);
            }
            // INVISIBLE rather than GONE keeps the check's space, so every row keeps the same
            // layout whether or not it is the current album.
            check.setVisibility(bucketName.equals(mPhotosStore.getCurrentAlbum()) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
