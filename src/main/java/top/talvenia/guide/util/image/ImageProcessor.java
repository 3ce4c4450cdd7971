/*
 * Decodes image files into bitmaps of limited size: the decoding methods first read only the
 * dimensions with inJustDecodeBounds, derive an inSampleSize, and then decode for real.
 * scaleAndRotate adds the EXIF orientation from readPictureDegree and a final Matrix scale, while
 * rotateImage applies only the orientation to a bitmap already decoded. When a derived bitmap
 * replaces its source, the source is recycled, so callers must keep only the returned bitmap.
 */
package top.talvenia.guide.util.image;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class ImageProcessor {
    /**
     * Doubles the sample size while half the sampled size still exceeds reqOutBound on either
     * side, so the sampled image ends within twice the bound. Example: 4000x3000 with bound 800
     * gives halved values of 2000x1500, then 1000x750 at size 2, then 500x375 at size 4, where the
     * loop stops, so 4 is returned.
     */
    public static int calculateInSampleSize(Options options, int reqOutBound) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        height /= 2;
        width /= 2;

        while (height > reqOutBound || width > reqOutBound) {
            inSampleSize *= 2;
            height /= 2;
            width /= 2;
        }

        return inSampleSize;
    }

    /**
     * Decodes the file sampled by calculateInSampleSize, then rotates it by the EXIF degree and
     * scales it through one Matrix so its longer side matches reqOutBound. It returns null for an
     * empty path, unreadable bounds or a failed decode.
     */
    public static Bitmap scaleAndRotate(String path, int reqOutBound) {
        if (path == null || "".equals(path)) {
            return null;
        }

        Options optOfSrc = new Options();
        optOfSrc.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(path, optOfSrc);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        int width = optOfSrc.outWidth;
        int height = optOfSrc.outHeight;

        if (height <= 0 || height <= 0) {
            return null;
        }

        optOfSrc.inJustDecodeBounds = false;

        int inScaleSrt = calculateInSampleSize(optOfSrc, reqOutBound);
        optOfSrc.inSampleSize = inScaleSrt;

        int scaleW, scaleH;
        // Expected sampled size, used both for the fit ratio and as the source rectangle in
        // createBitmap; in the 4000x3000 example it is 1000x750.
        scaleW = width / inScaleSrt;
        scaleH = height / inScaleSrt;

        // RGB_565 takes two bytes per pixel instead of four and has no alpha channel.
        optOfSrc.inPreferredConfig = Config.RGB_565;

        Bitmap srcOfOrig = BitmapFactory.decodeFile(path, optOfSrc);

        Bitmap dst;
        if (srcOfOrig == null) {
            return null;
        }

        float scaleOfW = (float) reqOutBound / scaleW;
        float scaleOfH = (float) reqOutBound / scaleH;
        // The smaller ratio puts the longer side exactly on the bound: 800/1000=0.8 against
        // 800/750≈1.07 gives 0.8.
        float real_scale = scaleOfW < scaleOfH ? scaleOfW : scaleOfH;
        int degree = readPictureDegree(path);

        Matrix matrix = new Matrix();
        // Without rotation, a scale above 0.9 skips the matrix, so images already near or below
        // the bound are not enlarged. With rotation, the same matrix also applies real_scale, even
        // when that scale is above 1.
        if (degree != 0 || real_scale <= 0.9) {
            matrix.setRotate(degree);
            matrix.postScale(real_scale, real_scale);
        } else {
            matrix = null;
        }

        dst = Bitmap.createBitmap(srcOfOrig, 0, 0, scaleW, scaleH, matrix, true);

        // Recycles the intermediate only when createBitmap made a new bitmap, since recycling the
        // returned bitmap would hand back an unusable one.
        if (dst != srcOfOrig) {
            if (srcOfOrig != null && !srcOfOrig.isRecycled()) {
                srcOfOrig.recycle();
            }
        }
        return dst;
    }

    /**
     * Rotates a decoded bitmap by the file's EXIF degree; with no rotation, the same bitmap comes
     * back. On success, orig is recycled. A null path gives null, and any Throwable during
     * rotation, such as OutOfMemoryError, is swallowed, yielding null and leaving orig intact.
     */
    public static Bitmap rotateImage(String path, Bitmap orig) {
        Bitmap dst = null;
        if (path == null) {
            return null;
        }
        int degree = readPictureDegree(path);
        if (degree != 0) {
            try {
                Matrix m = new Matrix();
                m.setRotate(degree);
                dst = Bitmap.createBitmap(orig, 0, 0, orig.getWidth(),
                        orig.getHeight(), m, true);
                if (dst != orig) {
                    if (orig != null && !orig.isRecycled()) {
                        orig.recycle();
                    }
                }
            } catch (Throwable t) {
            }
        } else {
            dst = orig;
        }
        return dst;
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270. Mirrored orientations, a missing tag and
     * an unreadable file all give 0.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * The sample size is the larger integer ratio of source to target: 3000x2000 to 400x300 gives
     * 7 and 6, so 7. The decoder rounds that down to a power of two and treats 0 as 1.
     */
    public static Bitmap zoomImage(String filePath, int width, int height) {
        Options op = new Options();
        op.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, op); // 获取尺寸信息
        int widthRatio = op.outWidth / width;
        int heightRatio = op.outHeight / height;
        int ratio = widthRatio > heightRatio ? widthRatio : heightRatio;
        op.inSampleSize = ratio;
        // outWidth and outHeight are filled in by the decode, so values set here do not steer the
        // size.
        op.outWidth = width;
        op.outHeight = height;
        op.inJustDecodeBounds = false;
        op.inPurgeable = true;
        op.inInputShareable = true;
        bmp = BitmapFactory.decodeFile(filePath, op);
        return bmp;
    }

    /**
     * Decodes with the caller's sampleSize; the dimensions computed from it only go into the
     * output fields.
     */
    public static Bitmap zoomImage(String filePath, int sampleSize) {
        Options op = new Options();
        op.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, op); // 获取尺寸信息
        int width = op.outWidth / sampleSize;
        int height = op.outHeight / sampleSize;
        op.inSampleSize = sampleSize;
        op.outWidth = width;
        op.outHeight = height;
        op.inJustDecodeBounds = false;
        op.inPurgeable = true;
        op.inInputShareable = true;
        bmp = BitmapFactory.decodeFile(filePath, op);
        return bmp;
    }

    /**
     * Computes a smaller target when flag is set and the height exceeds SCALE_HEIGHT, but it sets
     * no inSampleSize, so the decode runs at the file's own size.
     */
    public static Bitmap zoomImage(String filePath, boolean flag,
                                   int SCALE_HEIGHT) {

        Options op = new Options();
        op.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, op); // 获取尺寸信息
        int originWidth = op.outWidth;
        int originHeight = op.outHeight;
        int width = op.outWidth;
        int height = op.outHeight;

        if (flag && originHeight > SCALE_HEIGHT) {
            try {
                // Integer division runs before the float conversion: 2500/1000 gives 2.0, so a
                // width of 2000 becomes 1000. A SCALE_HEIGHT of 0 throws ArithmeticException,
                // which the catch absorbs, leaving the original size.
                float scale = originHeight / SCALE_HEIGHT;
                width = (int) (originWidth / scale);
                height = SCALE_HEIGHT;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        op.outWidth = width;
        op.outHeight = height;
        op.inJustDecodeBounds = false;
        op.inPurgeable = true;
        op.inInputShareable = true;
        bmp = BitmapFactory.decodeFile(filePath, op);
        return bmp;
    }

    /**
     * 获得一个限制大小的Bitmap
     *
     * @param filePath 文件路径
     * @param bound    最大宽高下限
     * @return 限制大小之内的Bitmap
     */
    public static Bitmap getScaleBitmap(String filePath, int bound) {
        Options options = new Options();
        options.inJustDecodeBounds = true; // 获得图片的大小
        options.inDither = false;

        BitmapFactory.decodeFile(filePath, options); // 并不读出
        Bitmap src = null;
        // Only images larger than the bound are sampled, by the longer side divided by bound:
        // 4000x3000 with bound 1000 gives 4, decoding about 1000x750.
        if (options.outWidth > bound || options.outHeight > bound) {
            int idx = 1;
            if (options.outWidth > options.outHeight) {
                idx = options.outWidth / bound;
            } else {
                idx = options.outHeight / bound;
            }

            if (idx <= 0) {
                idx = 1;
            }
            options.inJustDecodeBounds = false; // 读出图片
            options.inSampleSize = idx;

            src = BitmapFactory.decodeFile(filePath, options);
        } else {
            // Full-size decode without options, so inDither=false does not apply here.
            src = BitmapFactory.decodeFile(filePath);
        }
        return src;
    }

    /**
     * True only for an existing, readable, non-empty file; null gives false.
     */
    public static boolean isPhotoPathValid(String photoPath) {
        if (photoPath != null) {
            File file = new File(photoPath);
            if (file.exists() && file.canRead() && file.length() > 0) {
                return true;
            }
        }
        return false;
    }
}
