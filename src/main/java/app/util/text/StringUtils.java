/*
 * Static helpers that join strings, numbers and objects through string concatenation or
 * StringBuilder appends. Two of them are arithmetic: a scaled difference and a rotated sum.
 */
package app.util.text;

import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class StringUtils {
    /**
     * The result is not a value between a and b. For example, a 10, b 4, fraction 0.5 and offset 1
     * give 6 × 0.5 + 1 = 4.
     */
    public static float interpolate(float a, float b, float fraction, float offset) {
        return (a - b) * fraction + offset;
    }

    /**
     * The sum wraps on int overflow, and rotateLeft uses only the low five bits of the distance.
     * So a sum of 1 with mod 33 gives 2.
     */
    public static int modSum(int a, int b, int c, int mod) {
        // The sum rotated left by mod bits.
        return Integer.rotateLeft(a + b + c, mod);
    }

    /**
     * String.valueOf turns null into "null". So a null text with offset 2 gives 6.
     */
    public static int textLengthOffset(String text, int offset) {
        return String.valueOf(text).length() + offset;
    }

    /**
     * capacity only sizes the builder at the start, which still grows as needed; ints are appended
     * in decimal.
     */
    public static String buildFiveParts(int capacity, String part1, int part2, String part3, int part4) {
        return new StringBuilder(capacity).append(part1).append(part2).append(part3).append(part4).toString();
    }

    public static String buildFourParts(int capacity, String part1, String part2, String part3) {
        return new StringBuilder(capacity).append(part1).append(part2).append(part3).toString();
    }

    /**
     * These append helpers change the caller's builder and return its whole contents, including
     * any text it already held.
     */
    public static String appendViewCount(RecyclerView recyclerView, StringBuilder builder) {
        builder.append(recyclerView.getChildCount());
        return builder.toString();
    }

    /**
     * A null uri or fragment is joined as the text "null".
     */
    public static String concatUri(String text, Uri uri) {
        return text + uri;
    }

    public static String concatFragment(String text1, Fragment fragment, String text2) {
        return text1 + fragment + text2;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    public static String appendIntAndText(StringBuilder builder, int number, String text) {
        builder.append(number);
        builder.append(text);
        return builder.toString();
    }

    public static String appendTwoTexts(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String text) {
        builder.append(parser.getPositionDescription());
        builder.append(text);
        return builder.toString();
    }

    /**
     * These builder helpers return the builder itself, so the caller can keep appending.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder newBuilderIntSuffix(String text, int number, String suffix) {
        return new StringBuilder().append(text).append(number).append(suffix);
    }

    public static StringBuilder newBuilderFull(String text1, int number1, String text2, int number2, String text3) {
        return new StringBuilder().append(text1).append(number1).append(text2).append(number2).append(text3);
    }

    public static StringBuilder newBuilderPair(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static String concatInt(String text, int number) {
        return text + number;
    }

    public static String concatStrings(String a, String b) {
        return a + b;
    }
}
