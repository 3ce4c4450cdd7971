/*
 * Checks ImageProcessor's sample size and its EXIF-based scaling and turning, and
 * PhotoLoaderEngine's loading, caching and display into an ImageView. It uses jpeg, shows and
 * waitFor from ChoosePhotosActivityTest.
 */
package top.talvenia.guide.util.image;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static top.talvenia.guide.photo.ChoosePhotosActivityTest.*;

import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import top.talvenia.guide.R;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessorTest {
    /**
     * Only the size fields are set, as a bounds-only decode leaves them, and the bound is 800.
     */
    private static int sample(int w, int h) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = w;
        o.outHeight = h;
        return ImageProcessor.calculateInSampleSize(o, 800);
    }

    @Test
    public void sampleSizeHalvesUntilHalfFitsBound() {
        // The size doubles while half of either side, divided by it, is above 800. 1600 halves to
        // 800, not above, so 1. 1602 halves to 801, so 2, then 400. 4000 halves to 2000: above at
        // 1 and at 2 (1000), not at 4 (500), so 4.
        assertEquals(1, sample(1600, 1200));
        assertEquals(2, sample(1602, 10));
        assertEquals(4, sample(3000, 4000));
    }

    @Test
    public void scaleAndRotateFitsTheBoundAndTurnsByExif() throws Exception {
        // An empty path gives null, and a missing file reads as 0 degrees.
        assertNull(ImageProcessor.scaleAndRotate("", 100));
        assertEquals(0, ImageProcessor.readPictureDegree("/none.jpg"));
        // EXIF orientation, degrees, width fitted to 100
        // the last is already within the bound: turned, not scaled
        for (int[] c : new int[][] {{1, 0, 100}, {6, 90, 75}, {3, 180, 100}, {8, 270, 75}, {2, 0, 100}, {6, 90, 75, 100}}) {
            // c[3] only marks the 100x75 case; the others use a 1600x1200 file. Each file gets its
            // orientation tag written before it is read.
            String path = c.length > 3 ? jpeg("n", 100, 75) : jpeg("e", 1600, 1200);
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + c[0]);
            exif.saveAttributes();
            assertEquals(c[1], ImageProcessor.readPictureDegree(path));
            // A quarter turn swaps the sides, so a 100x75 fit comes out 75 wide; orientation 2
            // reads as no turn.
            assertEquals(c[2], ImageProcessor.scaleAndRotate(path, 100).getWidth());
        }
    }

    @Test
    public void engineLoadsMissesToTheBoundCachesThemAndShowsOnlyLatestRequest() throws Exception {
        PhotoLoaderEngine engine = new PhotoLoaderEngine(getApplication());
        ImageView view = new ImageView(getApplication());
        List<String> done = new ArrayList<>();
        PhotoLoadingListener placeholder = new PhotoLoader.SimplePhotoLoadingListener() {
            @Override
            public void onLoadingFailed(String path, View v, FailReason reason) {
                done.add(path);
            }

            @Override
            public void onLoadingComplete(String path, View v, Bitmap loaded) {
                done.add(loaded.getWidth() + "");
            }
        };
        // Bound 100 gives old a sample size of 8 by the rule above (800 stays above 100 at 1, 2
        // and 4, not at 8), so it decodes 1600 / 8 = 200 wide.
        DisplayPhotoConfiguration bound = new DisplayPhotoConfiguration.Builder().setBound(100).build();
        String old = jpeg("o", 1600, 1200), latest = jpeg("l", 40, 30);
        engine.loadPhoto(old, view, placeholder, bound);
        waitFor(() -> done.size() == 1);
        // the second time from the cache, at once
        engine.loadPhoto(old, view, placeholder, bound);
        assertEquals(2, done.size());
        // A missing file calls onLoadingFailed with its path.
        engine.loadPhoto("/none.jpg", view, placeholder, bound);
        waitFor(() -> done.size() == 3);
        assertEquals(List.of("200", "200", "/none.jpg"), done);

        // For two loads in a row into one view, the placeholder shows at once, and only the later,
        // 40-wide photo ends up in the view.
        engine.loadPhoto(jpeg("p", 400, 300), view, placeholder, bound);
        engine.loadPhoto(latest, view, placeholder, bound);
        assertEquals(R.drawable.image_place_hold, Shadows.shadowOf(view.getDrawable()).getCreatedFromResId());
        waitFor(() -> shows(view, 40));

        Bitmap fresh = Bitmap.createBitmap(6, 6, Bitmap.Config.RGB_565);
        // displayToView sets the bitmap for the view's latest path. A call for an earlier path,
        // here with a null bitmap, leaves it in place.
        engine.displayToView(latest, fresh, view);
        engine.displayToView(old, null, view);
        assertSame(fresh, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
