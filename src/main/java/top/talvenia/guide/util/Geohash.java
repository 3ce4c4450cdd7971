package top.talvenia.guide.util;

/**
 * Geohash: a point as 12 base32 characters; points that share a longer prefix are nearer.
 */
public class Geohash {
    private static final char[] BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz".toCharArray();
    private static final int LENGTH = 12;

    public static String encode(double latitude, double longitude) {
        double[] lat = {-90.0, 90.0};
        double[] lon = {-180.0, 180.0};
        StringBuilder hash = new StringBuilder();
        // Bits alternate longitude, latitude, starting with longitude; every 5 bits make a char.
        boolean evenBit = true;
        int bit = 0;
        int ch = 0;
        while (hash.length() < LENGTH) {
            double[] range = evenBit ? lon : lat;
            double value = evenBit ? longitude : latitude;
            double mid = (range[0] + range[1]) / 2;
            if (value >= mid) {
                ch = (ch << 1) | 1;
                range[0] = mid;
            } else {
                ch = ch << 1;
                range[1] = mid;
            }
            evenBit = !evenBit;
            if (++bit == 5) {
                hash.append(BASE32[ch]);
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }
}
