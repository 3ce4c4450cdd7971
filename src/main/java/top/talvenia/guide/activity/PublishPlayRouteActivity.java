/*
 * Collects a trip's cost, hours, description and up to nine photos, then publishes it in two
 * stages. Chosen paths go into photoPaths and into a row of thumbnails. publish checks the text
 * fields, then uploadPhoto sends the photos strictly one after another and collects each answer
 * into pics. When the index reaches the end, addTripDemo sends the fields and pics as JSON, and on
 * success it reloads MyPlayRouteActivity and closes.
 */
package top.talvenia.guide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import top.talvenia.guide.R;
import top.talvenia.guide.base.BaseActivity;
import top.talvenia.guide.bean.MyTripsListPicBean;
import top.talvenia.guide.network.Http;
import top.talvenia.guide.network.HttpCallBack;
import top.talvenia.guide.network.ModelResult;
import top.talvenia.guide.photo.ChoosePhotosActivity;
import top.talvenia.guide.util.image.ImageProcessor;

/**
 * 发布游圈: cost, time, description and photos of a trip the guide offers. The photos are
 * uploaded one by one (each answer is a picture like those in a trip's pic_list), then the trip is
 * added with their list and MyPlayRouteActivity reloads.
 */
public class PublishPlayRouteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The cap counts photos already chosen, and the chooser is asked only for the rest, so 3
     * chosen leaves 6.
     */
    private static final int MAX_PHOTOS = 9;

    private EditText et_cost, et_time, et_description;
    private LinearLayout ll_photos;
    private ImageView image_add_photo;
    private Button btnPublish;

    /**
     * Paths in the order they will be uploaded, each with one thumbnail in ll_photos.
     */
    private List<String> photoPaths = new ArrayList<String>();
    /**
     * Server answers for the uploaded photos, in photoPaths order; uploadPhoto fills it and
     * addTripDemo reads it.
     */
    private List<MyTripsListPicBean> pics;

    /**
     * Parsed by publish before the uploads start, and read later by addTripDemo.
     */
    private int cost;
    private double time;
    private String description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_publish_play_route);
        super.onCreate(savedInstanceState);

        //设置标题
        tv_title.setText("发布游圈");
    }

    @Override
    protected void findViewById() {
        et_cost = (EditText) findViewById(R.id.et_cost);
        et_time = (EditText) findViewById(R.id.et_time);
        et_description = (EditText) findViewById(R.id.et_description);
        ll_photos = (LinearLayout) findViewById(R.id.ll_photos);
        image_add_photo = (ImageView) findViewById(R.id.image_add_photo);
        btnPublish = (Button) findViewById(R.id.btnPublish);
    }

    @Override
    protected void initView() {
        image_add_photo.setOnClickListener(this);
        btnPublish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_add_photo: //选择照片
                if (photoPaths.size() >= MAX_PHOTOS) {
                    DisPlayToast("最多只能选择" + MAX_PHOTOS + "张照片!");
                } else {
                    // The chooser answers with CHOOSE_PHOTO_CODE in onActivityResult.
                    ChoosePhotosActivity.startActivity(this, MAX_PHOTOS - photoPaths.size());
                }
                break;
            case R.id.btnPublish: //发布
                publish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK answer from the photo chooser that carries data adds photos; cancelling
        // changes nothing.
        if (requestCode == ChoosePhotosActivity.CHOOSE_PHOTO_CODE && resultCode == RESULT_OK && data != null) {
            List<String> paths = data.getStringArrayListExtra(ChoosePhotosActivity.IMAGES_PATH);
            if (paths != null) {
                for (String path : paths) {
                    // Paths are appended, so photos picked across several visits keep the order
                    // they were picked in.
                    photoPaths.add(path);
                    addPhotoView(path);
                }
            }
        }
    }

    /**
     * A thumbnail before the add button; tapping it takes the photo out again.
     */
    private void addPhotoView(final String path) {
        final ImageView imageView = new ImageView(this);
        // Thumbnails are square and as wide as the add button's layout width, so the row lines up.
        int size = image_add_photo.getLayoutParams().width;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = 10;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(ImageProcessor.getScaleBitmap(path, 200));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // List.remove takes out the first equal path, so a path picked twice loses one
                // entry per tap.
                photoPaths.remove(path);
                ll_photos.removeView(imageView);
            }
        });
        // Inserting at the add button's index keeps the button last after every added photo.
        ll_photos.addView(imageView, ll_photos.indexOfChild(image_add_photo));
    }

    private void publish() {
        String costText = et_cost.getText().toString().trim();
        String timeText = et_time.getText().toString().trim();
        description = et_description.getText().toString().trim();

        // The first empty field gets its toast and nothing is sent.
        if ("".equals(costText)) {
            DisPlayToast("请输入费用");
        } else if ("".equals(timeText)) {
            DisPlayToast("请输入游玩时长");
        } else if ("".equals(description)) {
            DisPlayToast("请输入游圈描述");
        } else {
            // Whole yuan, as a trip's cost is shown.
            cost = Integer.parseInt(costText);
            time = Double.parseDouble(timeText);
            // A fresh list for each try, so pics from an earlier publish that stopped halfway are
            // not sent again.
            pics = new ArrayList<MyTripsListPicBean>();
            // With no photos, uploadPhoto(0) finds 0 equal to the size and adds the trip at once.
            uploadPhoto(0);
        }
    }

    /**
     * Uploads photo index, then the next one from its callback; after the last one the trip is
     * added. A failed upload stops here (Http already showed why).
     */
    private void uploadPhoto(final int index) {
        // Ends the chain: with 3 photos, indexes 0, 1 and 2 upload and index 3 adds the trip.
        if (index == photoPaths.size()) {
            addTripDemo();
            return;
        }
        try {
            // The next upload only starts from this callback, so requests never overlap and pics
            // keeps the photos' order.
            new Http().uploadImage(new File(photoPaths.get(index)), this, new HttpCallBack() {
                @Override
                public void callback(ModelResult result) {
                    // Any other code ends the chain: the trip is not added, and pics is reset on
                    // the next publish.
                    if (result.getCode() == 0) {
                        MyTripsListPicBean pic = result.fromJson(new TypeToken<MyTripsListPicBean>() {
                        }.getType());
                        pics.add(pic);
                        uploadPhoto(index + 1);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addTripDemo() {
        try {
            // The pictures go back as the server answered them, the same objects a trip's
            // pic_list holds.
            JSONArray picArr = new JSONArray(new Gson().toJson(pics));
            // The saved phone and ticket_loginversion identify the guide for the request.
            new Http().addTripDemo(getSave("phone"), getSave("ticket_loginversion"), cost, time, description, picArr,
                    this, new HttpCallBack() {
                        @Override
                        public void callback(ModelResult result) {
                            if (result.getCode() == 0) {
                                DisPlayToast("发布成功");
                                // The list screen reloads through its static instance before this
                                // one closes.
                                MyPlayRouteActivity.myPlayRouteActivity.update();
                                finish();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
