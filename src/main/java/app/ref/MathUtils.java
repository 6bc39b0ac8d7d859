package app.ref;

import android.graphics.Color;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Small shared helpers: readers for the SafeParcel wire format used by the barcode creators,
 * number and colour helpers, text helpers and the OkHttp client used by the upload.
 * <p>
 * SafeParcel format: every field starts with a header int whose low 16 bits are the field id and
 * whose high 16 bits are the field size in bytes; a high half of 0xFFFF means the size follows as
 * a separate int. An object starts with a header whose id is {@link #OBJECT_HEADER}.
 */
public final class MathUtils {

    /** Field id of the header that opens a SafeParcel object. */
    private static final int OBJECT_HEADER = 0x4F45;

    private MathUtils() {
    }

    // ---- SafeParcel readers ----

    /** Size in bytes of the field that starts with the given header. */
    private static int readSize(Parcel p, int header) {
        if ((header & 0xFFFF0000) != 0xFFFF0000) {
            return (header >> 16) & 0xFFFF;
        }
        return p.readInt();
    }

    /**
     * Reads the object header and returns the parcel position where the object ends.
     */
    public static int beginObjectHeader(Parcel p) {
        int header = p.readInt();
        int size = readSize(p, header);
        int start = p.dataPosition();
        if ((header & 0xFFFF) != OBJECT_HEADER) {
            throw new BadParcelableException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        int end = start + size;
        if (end < start || end > p.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    /** Checks that the read stopped exactly at the object's end. */
    public static void finishObjectHeader(Parcel p, int end) {
        if (p.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
    }

    /** Moves past a field this reader does not know. */
    public static void skipUnknownField(Parcel p, int header) {
        p.setDataPosition(p.dataPosition() + readSize(p, header));
    }

    /** Checks that the field has exactly the given size. */
    public static void validateFieldSize(Parcel p, int header, int required) {
        int size = readSize(p, header);
        if (size != required) {
            throw new BadParcelableException("Expected size " + required + " got " + size
                    + " (0x" + Integer.toHexString(size) + ")");
        }
    }

    public static int readInt(Parcel p, int header) {
        validateFieldSize(p, header, 4);
        return p.readInt();
    }

    public static boolean readBoolean(Parcel p, int header) {
        validateFieldSize(p, header, 4);
        return p.readInt() != 0;
    }

    public static String readString(Parcel p, int header) {
        int size = readSize(p, header);
        int pos = p.dataPosition();
        if (size == 0) {
            return null;
        }
        String result = p.readString();
        p.setDataPosition(pos + size);
        return result;
    }

    public static String[] readStringArray(Parcel p, int header) {
        int size = readSize(p, header);
        int pos = p.dataPosition();
        if (size == 0) {
            return null;
        }
        String[] result = p.createStringArray();
        p.setDataPosition(pos + size);
        return result;
    }

    public static byte[] readByteArray(Parcel p, int header) {
        int size = readSize(p, header);
        int pos = p.dataPosition();
        if (size == 0) {
            return null;
        }
        byte[] result = p.createByteArray();
        p.setDataPosition(pos + size);
        return result;
    }

    /** T is the creator's type; the creator may be raw, as the barcode CREATORs are. */
    @SuppressWarnings("unchecked")
    public static <T> T readTypedObject(Parcel p, int header, Parcelable.Creator<?> creator) {
        int size = readSize(p, header);
        int pos = p.dataPosition();
        if (size == 0) {
            return null;
        }
        T result = (T) creator.createFromParcel(p);
        p.setDataPosition(pos + size);
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] readTypedArray(Parcel p, int header, Parcelable.Creator<?> creator) {
        int size = readSize(p, header);
        int pos = p.dataPosition();
        if (size == 0) {
            return null;
        }
        T[] result = (T[]) p.createTypedArray(creator);
        p.setDataPosition(pos + size);
        return result;
    }

    // ---- numbers and colours ----

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Darkens a colour: each channel is scaled by 1 - factor; alpha is kept. */
    public static int adjustColor(int color, float factor) {
        float scale = 1f - clamp(factor, 0f, 1f);
        return Color.argb(Color.alpha(color), Math.round(Color.red(color) * scale),
                Math.round(Color.green(color) * scale), Math.round(Color.blue(color) * scale));
    }

    /** The shade for a selected option: the colour darkened by factor. */
    public static int selectedShade(int color, float factor) {
        return adjustColor(color, factor);
    }

    /** The shade for an unselected option: the colour moved towards white by factor. */
    public static int unselectedShade(int color, float factor) {
        float f = clamp(factor, 0f, 1f);
        return Color.argb(Color.alpha(color), Math.round(Color.red(color) + (255 - Color.red(color)) * f),
                Math.round(Color.green(color) + (255 - Color.green(color)) * f),
                Math.round(Color.blue(color) + (255 - Color.blue(color)) * f));
    }

    // ---- text ----

    /** Kotlin's String.equals(other, ignoreCase): two nulls are equal. */
    public static boolean equalsIgnoreCase(String a, String b, boolean ignoreCase) {
        if (a == null) {
            return b == null;
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    /**
     * The text of the first &lt;name&gt; element in an XML reply, or null when the reply is null
     * or has no such element.
     */
    public static String extractValue(String xml, String name) {
        if (xml == null) {
            return null;
        }
        int start = xml.indexOf("<" + name + ">");
        if (start < 0) {
            return null;
        }
        start += name.length() + 2;
        int end = xml.indexOf("</" + name + ">", start);
        return end < 0 ? null : xml.substring(start, end).trim();
    }

    // ---- http ----

    /** An OkHttp client that answers an auth challenge with basic credentials. */
    public static OkHttpClient createClient(final String user, final String pass, long timeoutSeconds) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
        if (user != null && pass != null) {
            final String credential = Credentials.basic(user, pass);
            builder.authenticator((route, response) -> {
                // Gives up once the credentials were already sent and refused.
                if (credential.equals(response.request().header("Authorization"))) {
                    return null;
                }
                return response.request().newBuilder().header("Authorization", credential).build();
            });
        }
        return builder.build();
    }

    /**
     * Reads the response body line by line and hands each non-empty line to the listener as it
     * arrives. Returns false when there is no body to read, so the caller falls back to it.
     */
    public static boolean readResponse(Response response, DataListener listener) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            return false;
        }
        try (BufferedReader reader = new BufferedReader(body.charStream())) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    listener.onData(Collections.singletonList(line.trim()));
                }
            }
        }
        return true;
    }
}
