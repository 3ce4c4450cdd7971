/*
 * Drives ChoosePhotosActivity and BrowsePhotoActivity under Robolectric against a media provider
 * registered in setUp, which serves eight generated JPEGs in three albums and one 40x30 thumbnail
 * for photo id 1. Each test opens the chooser through open, which drops the PhotosStore singleton
 * first. It then clicks grid cells, the selected strip, the album popup or the browse pager, and
 * checks toasts, intents and returned paths. Scaled copies are saved in the background, so tests
 * and tearDown poll isSaveFinish through waitFor before uploading or destroying the store. Grid
 * cell 0 is the camera cell, and photos start at cell 1.
 */
package top.talvenia.guide.photo;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static android.view.View.VISIBLE;
import static top.talvenia.guide.R.id.*;

import android.app.Activity;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.database.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.*;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import top.talvenia.guide.Screens;
import top.talvenia.guide.photo.model.PhotosStore;
import top.talvenia.guide.util.image.PhotoLoader;

/**
 * Every test runs on a 360x640 dp xxhdpi screen, with ViewToast shadowing Toast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ChoosePhotosActivityTest.ViewToast.class)
public class ChoosePhotosActivityTest {
    /**
     * Builds each toast with ShadowToast's own makeText, then gives it a plain TextView as its
     * view.
     */
    @Implements(Toast.class)
    public static class ViewToast extends ShadowToast { // as a device does at targetSdk 22
        @Implementation
        protected static Toast makeText(Context c, CharSequence text, int d) {
            Toast t = ShadowToast.makeText(c, text, d);
            t.setView(new TextView(c));
            return t;
        }
    }

    /**
     * Toast shown when a pick beyond the max of 2 is tried: a third grid check, a third pager
     * pick, or the camera cell with two already chosen.
     */
    private static final String MAX = "最多只能选择2张照片!";
    /**
     * Rows for every non-thumbnail query: id, path, album and image_id 0. The provider reads this
     * list on each query, so a test can drop rows before the next open.
     */
    private final List<Object[]> rows = new ArrayList<>();
    private ViewGroup grid;

    @Before
    public void setUp() throws Exception {
        // Camera gets photos 0, 2 and 3, WeiXin gets 1, 4, 5 and 6, and Shots gets 7.
        String[] albums = "Camera,WeiXin,Camera,Camera,WeiXin,WeiXin,WeiXin,Shots".split(",");
        // Ids run 1 to 8, and each photo is half the size of the one before: p0 is 1600x1200 and
        // p7 is 12x9 (1600 >> 7, 1200 >> 7).
        for (int i = 0; i < 8; i++) rows.add(new Object[] {i + 1, jpeg("p" + i, 1600 >> i, 1200 >> i), albums[i], 0});
        String thumb = jpeg("t", 40, 30);
        // MediaStore queries made through the app's resolver land here; only query answers.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[] {"_id", "_data", "bucket_display_name", "image_id"});
                // A path containing "thumb" gets one row tied to image_id 1, which is Camera's p0.
                // Any other path gets every listed row, whatever the selection.
                if (uri.getPath().contains("thumb")) c.addRow(new Object[] {0, thumb, "", 1}); else rows.forEach(c::addRow);
                return c;
            }
            public boolean onCreate() { return true; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Lets background saves finish before the singleton is dropped for the next test.
        waitFor(store()::isSaveFinish);
        PhotosStore.destroy();
    }

    /**
     * Writes a black JPEG of w x h into the cache dir; reusing a name overwrites the file.
     */
    public static String jpeg(String name, int w, int h) throws Exception {
        File f = new File(getApplication().getCacheDir(), name + ".jpg");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f.getPath();
    }

    /**
     * Sleeps 20 ms and then runs queued main-looper work, up to 500 times (about 10 s). It then
     * asserts done, so a timeout fails the test.
     */
    public static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++, idleMainLooper()) Thread.sleep(20);
        assertTrue(done.getAsBoolean());
    }

    /**
     * A non-null target is the intent the chooser starts on upload. The started intent is read
     * from the caller's shadow.
     */
    private ChoosePhotosActivity open(int max, Intent target) {
        PhotosStore.destroy();
        Activity caller = Robolectric.setupActivity(Activity.class);
        if (target == null) ChoosePhotosActivity.startActivity(caller, max);
        else ChoosePhotosActivity.startActivity(caller, target, max);
        ChoosePhotosActivity a = Screens.start(ChoosePhotosActivity.class, shadowOf(caller).getNextStartedActivity());
        grid = a.findViewById(photos_listview);
        return a;
    }

    private static PhotosStore store() {
        return PhotosStore.getInstance();
    }

    /**
     * Runs work posted by earlier clicks and loads before looking up the cell.
     */
    private void click(int cell, int id) {
        idleMainLooper();
        grid.getChildAt(cell).findViewById(id).performClick();
    }

    /**
     * Tells which of several loads reached the view, by bitmap width.
     */
    public static boolean shows(ImageView v, int w) {
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == w;
    }

    private static List<String> paths(Intent i) {
        return i.getStringArrayListExtra(ChoosePhotosActivity.IMAGES_PATH);
    }

    @Test
    public void opensCameraElseLargestAlbumWithThumbnailsAndSwitches() throws Exception {
        ChoosePhotosActivity a = open(2, null);
        assertTrue(PhotoLoader.getInstance().isInited());
        // Camera opens first, with three photos plus the camera cell, even though WeiXin has four.
        assertEquals(4, grid.getChildCount());
        // Cell 1 holds p0, whose image_id has the 40-wide thumbnail, so width 40 means the
        // thumbnail was shown and not the 1600-wide file.
        waitFor(() -> shows(grid.getChildAt(1).findViewById(photo_item_image), 40));

        a.findViewById(title_bar_right).performClick();
        ListView albums = (ListView) shadowOf(getApplication()).getLatestPopupWindow().getContentView();
        idleMainLooper();
        // Item 1 is WeiXin: four photos plus the camera cell.
        albums.performItemClick(albums.getChildAt(1), 1, 1);
        idleMainLooper();
        assertEquals(5, grid.getChildCount());
        assertEquals("WeiXin", store().getCurrentAlbum());

        // With no Camera rows, the next open takes WeiXin, the larger of the two albums left (four
        // photos against one).
        rows.removeIf(r -> r[2].equals("Camera"));
        open(2, null);
        assertEquals("WeiXin", store().getCurrentAlbum());
    }

    @Test
    public void takenPhotoJoinsSelectionAndGoesToTarget() throws Exception {
        // Gives the capture intent an activity to resolve to, so the camera cell can start it.
        shadowOf(getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), new ResolveInfo());
        ChoosePhotosActivity a = open(2, new Intent("post"));
        click(1, photo_item_check);
        click(0, photo_item_image);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivity().getAction());
        // the process dies while the camera is open
        Bundle state = new Bundle();
        // The new activity gets the same intent and the saved bundle with no store, so the checked
        // photo has to come back from the bundle.
        a.onSaveInstanceState(state);
        PhotosStore.destroy();
        a = Robolectric.buildActivity(ChoosePhotosActivity.class, a.getIntent()).setup(state).get();
        grid = a.findViewById(photos_listview);
        // The 80x60 bitmap in "data" is added to the selection.
        a.onActivityResult(ChoosePhotosActivity.TAKE_PHOTO, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.RGB_565)));
        click(0, photo_item_image);
        // The restored photo and the taken one fill the max of 2.
        assertEquals(MAX, getTextOfLatestToast());

        waitFor(store()::isSaveFinish);
        a.findViewById(photo_selected_upload).performClick();
        // With a target, upload starts it, carrying both paths.
        Intent target = shadowOf(a).getNextStartedActivity();
        assertEquals("post", target.getAction());
        assertEquals(2, paths(target).size());
    }

    @Test
    public void selectsInGridStripAndPagerUpToMax() throws Exception {
        ChoosePhotosActivity a = open(2, null);
        click(1, photo_item_check);
        click(2, photo_item_check);
        // The third check is refused, and the count stays at 2/2.
        click(3, photo_item_check);
        assertEquals(MAX, getTextOfLatestToast());
        ViewGroup strip = a.findViewById(photo_selected_container);
        assertEquals("完成(2/2)", ((TextView) a.findViewById(photo_selected_upload)).getText());
        // A strip entry is removed from the selection when clicked.
        strip.getChildAt(0).performClick();
        assertEquals(1, strip.getChildCount());

        // Tapping the image, not the check, opens the pager.
        click(1, photo_item_image);
        ViewPager pager = a.findViewById(browse_viewpager);
        // unselect shows while the current photo is out of the selection and adds it when clicked;
        // select shows while the photo is in and removes it.
        View select = a.findViewById(browse_select), unselect = a.findViewById(browse_unselect);
        assertEquals(VISIBLE, pager.getVisibility());
        unselect.performClick();
        assertEquals(VISIBLE, select.getVisibility());
        pager.setCurrentItem(2);
        // The assert below must see a toast from this click, not the one from the grid.
        ShadowToast.reset();
        unselect.performClick();
        assertEquals(MAX, getTextOfLatestToast());
        pager.setCurrentItem(1);
        select.performClick();
        assertEquals(1, strip.getChildCount());
    }

    @Test
    public void uploadWaitsForScaledCopiesAndReturnsPaths() throws Exception {
        ChoosePhotosActivity a = open(2, null);
        View upload = a.findViewById(photo_selected_upload);
        // With nothing selected, upload only shows a prompt toast.
        upload.performClick();
        assertEquals("拍张照吧!", getTextOfLatestToast());
        synchronized (store()) { // holds saves back
            // The store's lock keeps this check's save from finishing, so upload finds it pending
            // and shows the dialog.
            click(1, photo_item_check);
            upload.performClick();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(a::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The returned path is a saved copy: 1600x1200 p0 comes back as 1024x768.
        BufferedImage copy = ImageIO.read(new File(paths(shadowOf(a).getResultIntent()).get(0)));
        assertEquals("1024x768", copy.getWidth() + "x" + copy.getHeight());
    }

    @Test
    public void browsePhotoPagesSelectsAndReturnsPaths() throws Exception {
        // Passing 3 and no target, the pager opens at item 1.
        BrowsePhotoActivity.startActivity(open(2, null), 3, null);
        BrowsePhotoActivity b = Screens.next(BrowsePhotoActivity.class);
        ViewPager pager = b.findViewById(browse_viewpager);
        assertEquals(1, pager.getCurrentItem());
        View upload = b.findViewById(photo_selected_upload);
        // The prompt here differs from the chooser's.
        upload.performClick();
        assertEquals("总得给宝贝拍张照吧!", getTextOfLatestToast());
        b.findViewById(browse_unselect).performClick();
        assertEquals(VISIBLE, b.findViewById(browse_select).getVisibility());
        // Page 0 is unselected, so its unselect button shows.
        pager.setCurrentItem(0);
        assertEquals(VISIBLE, b.findViewById(browse_unselect).getVisibility());
        // Upload returns one path as the result once the copy is saved.
        waitFor(store()::isSaveFinish);
        upload.performClick();
        assertEquals(1, paths(shadowOf(b).getResultIntent()).size());
    }
}
