/*
 * Checks fixed answers from Geohash, StringUtil.isIDCard and TimeConvert.
 */
package top.talvenia.guide.util;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

public class UtilRulesTest {

    @Test
    public void geohashEncodesKnownPoints() {
        // Full 12-character hashes for two points, and a 5-character prefix for a third.
        assertEquals("u4pruydqqvj8", Geohash.encode(57.64911, 10.40744));
        assertEquals("6gkzwgjzn820", Geohash.encode(-25.382708, -49.265506));
        assertTrue(Geohash.encode(42.6, -5.6).startsWith("ezs42"));
        // about a metre apart: same 8-character cell; a kilometre: another cell
        assertEquals(Geohash.encode(30.0, 120.0).substring(0, 8), Geohash.encode(30.00001, 120.00001).substring(0, 8));
        assertNotEquals(Geohash.encode(30.0, 120.0).substring(0, 8), Geohash.encode(30.01, 120.0).substring(0, 8));
    }

    @Test
    public void idCardNeedsEighteenCharsPastBirthdayAndCheckCode() {
        // Eighteen characters with an X check code pass, as does an all-digit number.
        assertTrue(StringUtil.isIDCard("11010519491231002X"));
        assertTrue(StringUtil.isIDCard("440301199003071230"));
        // Same as the first, but with check code 1 instead of X.
        assertFalse(StringUtil.isIDCard("110105194912310021"));
        // February 30 as the birth date.
        assertFalse(StringUtil.isIDCard("110105194902300020"));
        // A birth date of 2099-12-31.
        assertFalse(StringUtil.isIDCard("110105209912310029"));
        // Fourteen characters are refused, as are a lowercase x check code, empty and null.
        assertFalse(StringUtil.isIDCard("11010549123100"));
        assertFalse(StringUtil.isIDCard("11010519491231002x"));
        assertFalse(StringUtil.isIDCard(""));
        assertFalse(StringUtil.isIDCard(null));
    }

    @Test
    public void timeConvertReadsAndWritesServerTimes() {
        // Times are read and written as "yyyy-MM-dd HH:mm:ss". 10:00:15 is 1 h 30 min after
        // 08:30:15, which is 5,400,000 ms.
        Date d = TimeConvert.strToDateLong("2016-05-01 08:30:15");
        assertEquals("2016-05-01 08:30:15", TimeConvert.getStringDate(d));
        assertEquals(5400000, TimeConvert.strToDateLong("2016-05-01 10:00:15").getTime() - d.getTime());
        // Any other form parses to null.
        assertNull(TimeConvert.strToDateLong("2016/05/01"));
        // One decimal place: the float sum, slightly off 0.3, and 12.345 both come out with one
        // digit after the point.
        assertEquals("0.3", TimeConvert.getOneString(0.1f + 0.1f + 0.1f));
        assertEquals("12.3", TimeConvert.getOneString(12.345));
    }
}
