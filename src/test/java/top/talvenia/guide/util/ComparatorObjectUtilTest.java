/*
 * Checks that ComparatorObjectUtil orders strings and treats any other pair as equal.
 */
package top.talvenia.guide.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ComparatorObjectUtilTest {

    @Test
    public void sortsStringsAndKeepsOthersInPlace() {
        List<Object> words = new ArrayList<Object>(Arrays.asList("西湖", "b", "a"));
        words.sort(new ComparatorObjectUtil());
        // Strings use String order, so the Chinese word, with higher code points, comes last.
        assertEquals(Arrays.asList("a", "b", "西湖"), words);
        List<Object> numbers = new ArrayList<Object>(Arrays.asList(3, 1, 2));
        numbers.sort(new ComparatorObjectUtil());
        // Non-strings compare equal, so the stable List.sort keeps their order; a string against a
        // number is equal too.
        assertEquals(Arrays.asList(3, 1, 2), numbers);
        assertEquals(0, new ComparatorObjectUtil().compare("a", 1));
    }
}
