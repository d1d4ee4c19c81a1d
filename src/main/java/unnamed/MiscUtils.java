/*
 * Collects static helpers in one class: conversions between JsonReader/JsonWriter streams,
 * org.json values and Bundle, readers that turn metadata data atoms from a ByteParser into tag
 * frames, an MPEG audio frame-length calculator backed by the rate tables declared here, layout
 * math for placing a view, and small stream, digest and resource helpers. The JSON readers recurse
 * into each other for nested values, and so do the JSON writers; toJsonString enters the writers
 * through writeJsonValue. Checked failures in the reader helpers leave through rethrowUnchecked,
 * while the writers turn JSONException into IOException. The one static field that methods here
 * assign is audioManager, inside the synchronized getAudioManager. The class is abstract, so a
 * concrete subclass must supply the view-drag callbacks at its end, while a few hooks have empty
 * defaults.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MiscUtils {
    /**
     * Cache written by getAudioManager; on the background path that method reads it after block()
     * returns and throws NullPointerException if it is still null.
     */
    public static AudioManager audioManager;

    /**
     * Shared marker instances created once at class load, each with a distinct name and the same
     * second argument 2.
     */
    public static final StateMarker COMPLETING_ALREADY = new StateMarker("COMPLETING_ALREADY", 2);
    public static final StateMarker COMPLETING_WAITING_CHILDREN = new StateMarker("COMPLETING_WAITING_CHILDREN", 2);
    public static final StateMarker COMPLETING_RETRY = new StateMarker("COMPLETING_RETRY", 2);
    public static final StateMarker TOO_LATE_TO_CANCEL = new StateMarker("TOO_LATE_TO_CANCEL", 2);
    public static final StateMarker SEALED = new StateMarker("SEALED", 2);

    public static final EmptyState FALSE_VALUE = new EmptyState(false);
    public static final EmptyState TRUE_VALUE = new EmptyState(true);

    /**
     * Default hooks that report no drag range and ignore scroll, idle and capture events;
     * subclasses override the ones they need.
     */
    public int getViewHorizontalDragRange(View child) { return 0; }
    public int getViewVerticalDragRange() { return 0; }

    public void onScrolled(int off, int absOff) { return; }
    public void onIdle() { return; }

    public void onViewCaptured(View view, int pointerId) { return; }

    public static final String[] MPEG_MIME_TYPES = new String[]{
            "audio/mpeg-L1",
            "audio/mpeg-L2",
            "audio/mpeg"
    };

    /**
     * Indexed by the two-bit sample-rate field in computeMpegFrameLength; index 3 is rejected
     * before lookup, and the chosen rate is halved for version 2 and quartered for version 0.
     */
    public static final int[] MPEG_SAMPLE_RATES =
            new int[]{
                    44100,
                    48000,
                    32000
            };

    /**
     * Each bitrate table has 14 entries, read at bitrateIndex - 1, because header indexes 0 and 15
     * are rejected, leaving 1..14 mapped to 0..13.
     */
    public static final int[] MPEG1_LAYER1_BITRATES =
            new int[]{
                    32_000,
                    64_000,
                    96_000,
                    128_000,
                    160_000,
                    192_000,
                    224_000,
                    256_000,
                    288_000,
                    320_000,
                    352_000,
                    384_000,
                    416_000,
                    448_000
            };

    public static final int[] MPEG2_LAYER1_BITRATES =
            new int[]{
                    32_000,
                    48_000,
                    56_000,
                    64_000,
                    80_000,
                    96_000,
                    112_000,
                    128_000,
                    144_000,
                    160_000,
                    176_000,
                    192_000,
                    224_000,
                    256_000
            };

    public static final int[] MPEG1_LAYER2_BITRATES =
            new int[]{
                    32_000,
                    48_000,
                    56_000,
                    64_000,
                    80_000,
                    96_000,
                    112_000,
                    128_000,
                    160_000,
                    192_000,
                    224_000,
                    256_000,
                    320_000,
                    384_000
            };

    public static final int[] MPEG1_LAYER3_BITRATES =
            new int[]{
                    32_000,
                    40_000,
                    48_000,
                    56_000,
                    64_000,
                    80_000,
                    96_000,
                    112_000,
                    128_000,
                    160_000,
                    192_000,
                    224_000,
                    256_000,
                    320_000
            };

    public static final int[] MPEG2_LAYER23_BITRATES =
            new int[]{
                    8_000,
                    16_000,
                    24_000,
                    32_000,
                    40_000,
                    48_000,
                    56_000,
                    64_000,
                    80_000,
                    96_000,
                    112_000,
                    128_000,
                    144_000,
                    160_000
            };

    public static final DefaultPool DEFAULT_POOL = new DefaultPool(10);

    public static final DefaultQueue DEFAULT_QUEUE = new DefaultQueue(7);

    /**
     * Returns the binary significand as a long, with the implicit leading bit restored for normal
     * values; for example 1.0 gives 2^52 and 1.5 gives 0x18000000000000.
     */
    public static long toSignificand(double d) {
        // Rejects infinity and NaN, for which Math.getExponent returns 1024; zero and subnormals
        // pass.
        Checks.checkArgument("not a normal value", isNormalValue(d));
        int exponent = Math.getExponent(d);
        // Keeps only the 52 stored fraction bits; the sign and exponent bits are dropped.
        long bits = Double.doubleToRawLongBits(d) & 0xfffffffffffffL;
        // Exponent -1023 means zero or subnormal, with no implicit bit, so the fraction is doubled
        // instead; zero yields 0.
        return (exponent == -1023) ? bits << 1 : bits | 0x0010000000000000L;
    }

    /**
     * Synchronized so concurrent callers take turns assigning the shared cache.
     */
    public static synchronized AudioManager getAudioManager(Context context) {
        Context appContext = context.getApplicationContext();
        // A non-null application context clears the cache, so the lookup below runs again; the
        // cached value is returned only when the application context is null.
        if (appContext != null) {
            audioManager = null;
        }
        if (audioManager != null) {
            return audioManager;
        }
        // A thread with its own looper other than the main one hands the fetch to the background
        // executor and waits; the main thread and threads without a looper fetch directly below.
        if (Looper.myLooper() != null
                && Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main looper the service is fetched on the background executor while this
            // thread waits for it.
            BlockingCondition conditionVariable = new BlockingCondition();
            CoreUtil.backgroundExecutor().execute(new ContextRunnable(appContext, 12, conditionVariable));
            // Waits until the background task signals the condition; the field is then checked
            // rather than a return value.
            conditionVariable.block();
            if (audioManager == null) {
                throw new NullPointerException();
            }
            return audioManager;
        }
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            throw new NullPointerException();
        }
        return audioManager;
    }

    /**
     * Appends each element as a string to the given list, or to a new one when state is null; a
     * null array returns the list unchanged, and a failing getString leaves through
     * rethrowUnchecked as an undeclared exception.
     */
    public static List jsonArrayToStringList(JSONArray jsonArray, ArrayList state) {
        try {
            if (state == null) {
                state = new ArrayList();
            }

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    state.add(jsonArray.getString(i));
                }
            }

            return state;
        } catch (Throwable thrown) {
            // rethrowUnchecked always throws, so this throw is never reached; it only tells Java
            // that no return follows.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Builds the metadata for event_data: keyed entries from frameObstructions are appended to
     * previousFriendlyObstructions, then every list in obstructions is appended in order. For
     * example, with trackType 1 and entries title (keyed), a non-keyed entry and
     * com.android.capture.fps (keyed), only title is added from the frame list.
     */
    public static void applyFriendlyObstructions(int trackType, MetadataList frameObstructions, FormatBuilder event_data, MetadataList previousFriendlyObstructions, MetadataList... obstructions) {
        if (previousFriendlyObstructions == null) {
            previousFriendlyObstructions = new MetadataList();
        }

        if (frameObstructions != null) {
            // Collects the keyed entries into an array starting at four slots, grown on demand
            // before they are filtered.
            Object[] arr = new Object[4];
            SeqIterator collector = ImmutableSeq.EMPTY_ITERATOR;
            CollectionChecks.checkNonnegative(4, "initialCapacity");

            int count = 0;
            for(MetadataEntry obstruction : frameObstructions.entries) {
                if (KeyedMetadataEntry.class.isAssignableFrom(obstruction.getClass())) {
                    KeyedMetadataEntry friendlyObstruction = KeyedMetadataEntry.class.cast(obstruction);
                    friendlyObstruction.getClass();
                    int length = arr.length;
                    int next = count + 1;
                    // The array is copied only when the returned capacity exceeds its current
                    // length, so slots past count stay null.
                    int capacity = CapacityUtil.expandedCapacity(length, next);

                    if (capacity > length) {
                        arr = Arrays.copyOf(arr, capacity);
                    }

                    arr[count] = friendlyObstruction;
                    count = next;
                }
            }

            ArraySeq collection = ImmutableSeq.asSeq(arr, count);
            int size = collection.size;

            for(int index = 0; index < size; index++) {
                KeyedMetadataEntry friendlyObstruction = (KeyedMetadataEntry) collection.get(index);
                // The capture-fps entry is kept only for trackType 2; every other key is kept for
                // any track type.
                if (!friendlyObstruction.key.equals("com.android.capture.fps") || trackType == 2) {
                    previousFriendlyObstructions = previousFriendlyObstructions.appendEntry(friendlyObstruction);
                }
            }
        }

        for (MetadataList previousObstructions : obstructions) {
            previousFriendlyObstructions = previousFriendlyObstructions.appendAll(previousObstructions);
        }

        // An empty result leaves event_data.metadata as it was rather than setting an empty list.
        if (previousFriendlyObstructions.entries.length > 0) {
            event_data.metadata = previousFriendlyObstructions;
        }
    }

    public static void logError(Exception e, String message) {
        Log.e("OMIDLIB", message, e);
    }
    /**
     * Translates from {@link HashType} to the algorithm used when creating a {@link
     * MessageDigest} instance.
     */
    public static String getDigestAlgorithmName(HashType hash) throws GeneralSecurityException {
        // Maps by ordinal, so the HashType constants must stay in this order; ordinals above 4
        // throw GeneralSecurityException.
        switch (hash.ordinal()) {
            case 0:
                return "SHA-1";
            case 1:
                return "SHA-224";
            case 2:
                return "SHA-256";
            case 3:
                return "SHA-384";
            case 4:
                return "SHA-512";
            default:
                throw new GeneralSecurityException("Unsupported hash " + hash.toString());
        }
    }

    /**
     * Reads one JSON array of scalars; JsonReader.nextString also returns numbers as text, while a
     * nested array, object, boolean or null throws and is rethrown unchecked.
     */
    public static ArrayList readStringList(JsonReader json) {
        try {
            ArrayList state = new ArrayList();
            json.beginArray();

            while (json.hasNext()) {
                state.add(json.nextString());
            }

            json.endArray();

            return state;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * True for every finite double, including zero and subnormals, where getExponent gives -1023;
     * false only for infinity and NaN, where it gives 1024.
     */
    public static boolean isNormalValue(double d) {
        return Math.getExponent(d) <= 1023;
    }

    /**
     * Reads one object from the stream, recursing through readJsonArray and itself for nested
     * values; every number is read as a double, so 3 is stored as 3.0.
     */
    public static JSONObject readJsonObject(JsonReader json) {
        try {
            JSONObject jsonObject = new JSONObject();
            json.beginObject();

            while (json.hasNext()) {
                String currentKey = json.nextName();
                // peek picks the branch without consuming the value, so the matching next call
                // below consumes it.
                JsonToken nextToken = json.peek();

                if (JsonToken.BEGIN_ARRAY.equals(nextToken)) {
                    jsonObject.put(currentKey, readJsonArray(json));
                } else if (JsonToken.BEGIN_OBJECT.equals(nextToken)) {
                    jsonObject.put(currentKey, readJsonObject(json));
                } else if (JsonToken.BOOLEAN.equals(nextToken)) {
                    jsonObject.put(currentKey, json.nextBoolean());
                } else if (JsonToken.NUMBER.equals(nextToken)) {
                    jsonObject.put(currentKey, json.nextDouble());
                } else if (JsonToken.STRING.equals(nextToken)) {
                    jsonObject.put(currentKey, json.nextString());
                } else {
                    // After a name the only other token possible is a JSON null, so a null value
                    // makes the whole object read return null with the reader left inside the
                    // object.
                    ParseLog.report("unexpected json token: " + nextToken);

                    return null;
                }
            }

            json.endObject();

            return jsonObject;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Reads an atom header of size and type, then, for the expected type, skips 8 more bytes and
     * reads the rest as text: 16 bytes precede the text, so atomSize 24 yields an 8-byte string.
     */
    public static TextTagFrame parseTextAttribute(int type, String key, ByteParser data) {
        int atomSize = data.readInt();
        int atomType = data.readInt();

        if (atomType == 1684108385) {
            data.skipBytes(8);

            String value = data.readString(atomSize - 16);
            return new TextTagFrame(key, /* locale= */ null, ImmutableSeq.of(value));
        }

        // Any other atom type gives a warning and null; the header bytes stay consumed.
        MediaLog.warn("MetadataUtil", "Failed to parse text attribute: " + AtomNames.typeToString(type));

        return null;
    }

    /**
     * Array counterpart of readJsonObject with the same token rules: numbers become doubles and a
     * null element aborts the read with null.
     */
    public static JSONArray readJsonArray(JsonReader json) {
        try {
            JSONArray jsonArray = new JSONArray();
            json.beginArray();

            while (json.hasNext()) {
                JsonToken nextToken = json.peek();

                if (JsonToken.BEGIN_ARRAY.equals(nextToken)) {
                    jsonArray.put(readJsonArray(json));
                } else if (JsonToken.BEGIN_OBJECT.equals(nextToken)) {
                    jsonArray.put(readJsonObject(json));
                } else if (JsonToken.BOOLEAN.equals(nextToken)) {
                    jsonArray.put(json.nextBoolean());
                } else if (JsonToken.NUMBER.equals(nextToken)) {
                    jsonArray.put(json.nextDouble());
                } else if (JsonToken.STRING.equals(nextToken)) {
                    jsonArray.put(json.nextString());
                } else {
                    ParseLog.report("unexpected json token: " + nextToken);

                    return null;
                }
            }

            json.endArray();

            return jsonArray;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }


    public static TagFrame parseUint8Attribute(
            int type, String key, ByteParser data, boolean isTextInformationFrame, boolean isGzip) {
        // A negative value means parseDataAtomAsInt failed and becomes a null result below.
        int value = parseDataAtomAsInt(data);
        if (isGzip) {
            // With isGzip every positive value becomes 1, for example 5 becomes 1, while 0 and the
            // -1 failure pass through unchanged.
            value = Math.min(1, value);
        }
        if (value >= 0) {
            // The text frame carries the number as its only value; otherwise a comment frame with
            // language "und" and the same number as its text is built.
            return isTextInformationFrame
                    ? new TextTagFrame(key, /* locale= */ null, ImmutableSeq.of(Integer.toString(value)))
                    : new CommentTagFrame("und", key, Integer.toString(value));
        }
        MediaLog.warn("MetadataUtil", "Failed to parse uint8 attribute: " + AtomNames.typeToString(type));
        return null;
    }

    /**
     * Reads a data atom holding an unsigned integer of 1 to 4 bytes.
     *
     * @param data decoded data atom.
     * @return parsed value, or -1 if the atom cannot be read as such an integer.
     */
    public static int parseDataAtomAsInt(ByteParser data) {
        int atomSize = data.readInt();
        int atomType = data.readInt();

        if (atomType == 1684108385) {
            // Skips the 8 bytes after the size and type, so the payload length is atomSize - 16.
            data.skipBytes(8);

            // Payload lengths 1 to 3 always fit in a non-negative int; for example atomSize 18
            // reads an unsigned short.
            switch (atomSize - 16) {
                case 1:
                    return data.readUnsignedByte();
                case 2:
                    return data.readUnsignedShort();
                case 3:
                    return data.readUnsignedInt24();
                case 4:
                    // A 4-byte value is accepted only with its top bit clear, so the result never
                    // turns negative and is never confused with the -1 failure.
                    if ((data.peekUnsignedByte() & 0x80) == 0) {
                        return data.readUnsignedIntToInt();
                    }
                // A 4-byte value with its top bit set falls through to here and ends in the
                // failure path, as do other lengths.
                default:
            }
        }

        MediaLog.warn("MetadataUtil", "Failed to parse data atom to int");
        return -1;
    }

    /**
     * Writes the object's keys in the order the iterator gives them, recursing for nested objects
     * and arrays after writing their name; a JSONException is rewrapped as IOException so callers
     * handle one checked type.
     */
    public static void writeJsonObject(JsonWriter jsonWriter, JSONObject jsonObj)
            throws IOException {
        try {
            jsonWriter.beginObject();
            Iterator<String> jsonIterator = jsonObj.keys();

            while (jsonIterator.hasNext()) {
                String key = jsonIterator.next();
                Object value = jsonObj.get(key);

                if (value instanceof String) {
                    jsonWriter.name(key).value((String) value);
                } else if (value instanceof Number) {
                    jsonWriter.name(key).value((Number) value);
                } else if (value instanceof Boolean) {
                    jsonWriter.name(key).value((Boolean) value);
                } else if (value instanceof JSONObject) {
                    writeJsonObject(jsonWriter.name(key), (JSONObject) value);
                } else if (value instanceof JSONArray) {
                    writeJsonArray(jsonWriter.name(key), (JSONArray) value);
                } else {
                    String text = String.valueOf(value);
                    int length = text.length();
                    // The extra 23 characters are exactly the length of the message prefix.
                    StringBuilder sb = new StringBuilder(length + 23);
                    sb.append("unable to write field: ");
                    sb.append(text);
                    throw new JSONException(sb.toString());
                }
            }

            jsonWriter.endObject();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * After the 8-byte size and type and 10 skipped bytes, the index sits at bytes 18-19 and the
     * count at 20-21, hence the atomSize of at least 22.
     */
    public static TextTagFrame parseIndexCountAttribute(int type, String key, ByteParser data) {
        int atomSize = data.readInt();
        int atomType = data.readInt();

        if (atomType == 1684108385 && atomSize >= 22) {
            data.skipBytes(10);

            int index = data.readUnsignedShort();
            // Index 0 is a failure; count 0 drops the count part, so index 3 with count 12 yields
            // "3/12" and index 3 with count 0 yields "3".
            if (index > 0) {
                String value = index + "";

                int count = data.readUnsignedShort();
                if (count > 0) {
                    StringBuilder sb = new StringBuilder(value.length() + 1 + String.valueOf(count).length());
                    sb.append(value);
                    sb.append("/");
                    sb.append(count);
                    value = sb.toString();
                }

                return new TextTagFrame(key, /* locale= */ null, ImmutableSeq.of(value));
            }
        }

        MediaLog.warn("MetadataUtil", "Failed to parse index/count attribute: " + AtomNames.typeToString(type));

        return null;
    }

    /**
     * Writes elements in index order with the same type rules and exception rewrapping as
     * writeJsonObject, without names.
     */
    public static void writeJsonArray(JsonWriter jsonWriter, JSONArray jsonArr) throws IOException {
        try {
            jsonWriter.beginArray();

            for (int elementIndex = 0; elementIndex < jsonArr.length(); elementIndex++) {
                Object value = jsonArr.get(elementIndex);

                if (value instanceof String) {
                jsonWriter.value((String) value);
                } else if (value instanceof Number) {
                    jsonWriter.value((Number) value);
                } else if (value instanceof Boolean) {
                    jsonWriter.value((Boolean) value);
                } else if (value instanceof JSONObject) {
                    writeJsonObject(jsonWriter, (JSONObject) value);
                } else if (value instanceof JSONArray) {
                    writeJsonArray(jsonWriter, (JSONArray) value);
                } else {
                    String text = String.valueOf(value);
                    int length = text.length();

                    StringBuilder sb = new StringBuilder(length + 23);
                    sb.append("unable to write field: ");
                    sb.append(text);
                    throw new JSONException(sb.toString());
                }
            }

            jsonWriter.endArray();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Returns the object stored under key; when the key is missing or holds a non-object value, a
     * new empty object is put under it, replacing any old value, and returned, so later writes to
     * it show up in state.
     */
    public static JSONObject getOrCreateJsonObject(String key, JSONObject state) throws JSONException {
         try {
             return state.getJSONObject(key);
         } catch (JSONException e) {
             JSONObject created = new JSONObject();
             state.put(key, created);

             return created;
         }
    }

    /**
     * Converts recursively: booleans, doubles, ints, longs and strings map directly, nested
     * objects become nested Bundles, and a null input gives null. Other values, such as
     * JSONObject.NULL, are logged and skipped, so the Bundle may hold fewer keys than the object.
     */
    public static Bundle jsonToBundle(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Iterator<String> iterator = jsonObject.keys();
        Bundle bundle = new Bundle();

        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.opt(key);
            if (value == null) {
                continue;
            }

            if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) value;
                // An empty array is dropped without a warning; an array of only nulls is dropped
                // with one.
                if (jsonArray.length() == 0) {
                    continue;
                }
                int length = jsonArray.length();
                Object sampleObject = null;
                // The first non-null element alone decides the array type; for example [null, 2,
                // "x"] becomes a double array.
                for (int i = 0; sampleObject == null && i < length; ++i) {
                    sampleObject = jsonArray.isNull(i) ? null : jsonArray.opt(i);
                }
                if (sampleObject == null) {
                    String str = String.valueOf(key);
                    int level = AdsLog.level;
                    AdsLog.warn("Expected JSONArray with at least 1 non-null element for key:".concat(str));
                    continue;
                }
                if (sampleObject instanceof JSONObject) {
                    Bundle[] bundleArray = new Bundle[length];
                    for (int i = 0; i < length; ++i) {
                        // JSON nulls stay as null slots; non-object elements also give null,
                        // because optJSONObject returns null and jsonToBundle maps null to null.
                        bundleArray[i] = jsonArray.isNull(i) ? null : jsonToBundle(jsonArray.optJSONObject(i));
                    }
                    bundle.putParcelableArray(key, bundleArray);
                    continue;
                }
                if (sampleObject instanceof Number) {
                    double[] dArray = new double[jsonArray.length()];
                    for (int i = 0; i < length; ++i) {
                        // optDouble gives NaN for nulls and for values it cannot read as a number.
                        dArray[i] = jsonArray.optDouble(i);
                    }
                    bundle.putDoubleArray(key, dArray);
                    continue;
                }
                if (sampleObject instanceof CharSequence) {
                    String[] stringArray = new String[length];
                    for (int i = 0; i < length; ++i) {
                        stringArray[i] = jsonArray.isNull(i) ? null : jsonArray.optString(i);
                    }
                    bundle.putStringArray(key, stringArray);
                    continue;
                }
                if (sampleObject instanceof Boolean) {
                    boolean[] booleanArray = new boolean[length];
                    for (int i = 0; i < length; ++i) {
                        // optBoolean gives false for nulls and non-boolean values.
                        booleanArray[i] = jsonArray.optBoolean(i);
                    }
                    bundle.putBooleanArray(key, booleanArray);
                    continue;
                }
                String str = "JSONArray with unsupported type " + sampleObject.getClass().getCanonicalName() + " for key:" + key;
                int level = AdsLog.level;
                AdsLog.warn(str);
                continue;
            }
            if (value instanceof JSONObject) {
                bundle.putBundle(key, jsonToBundle((JSONObject) value));
                continue;
            }
            String str = String.valueOf(key);
            int level = AdsLog.level;
            AdsLog.warn("Unsupported type for key:".concat(str));
        }
        return bundle;
    }

    /**
     * A null payload gives null, and a write failure is logged and also gives null, so callers
     * cannot tell the two apart.
     */
    public static String toJsonString(JsonPayload value) {
        if (value == null) {
            return null;
        }
        StringWriter stringWriter = new StringWriter();
        try {
            JsonWriter jsonWriter = new JsonWriter(stringWriter);
            writeJsonValue(jsonWriter, value);
            // Closing the writer is required before reading stringWriter, since it completes the
            // JSON document.
            jsonWriter.close();
        } catch (IOException e) {
            int level = AdsLog.level;
            AdsLog.error("Error when writing JSON.", e);
            return null;
        }
        return stringWriter.toString();
    }

    /**
     * Writes json value. A {@link JsonPayload} or {@link Map} is written as a json object and a
     * {@link List} as a json array, recursively. Otherwise, write any supported primitive
     * types which are Number, Boolean and String. Any other non-supported type of values are written
     * as Json nulls.
     *
     * @param jsonWriter The writer to write json to.
     * @param value      The value of the json.
     */
    public static void writeJsonValue(JsonWriter jsonWriter, Object value) throws IOException {
        if (value == null) {
            jsonWriter.nullValue();
        } else if (value instanceof Number) {
            jsonWriter.value((Number) value);
        } else if (value instanceof Boolean) {
            jsonWriter.value((Boolean) value);
        } else if (value instanceof String) {
            jsonWriter.value((String) value);
        } else if (value instanceof JsonPayload) {
            writeJsonObject(jsonWriter, ((JsonPayload) value).json);
        } else if (value instanceof Map) {
            jsonWriter.beginObject();
            Map<?, ?> items = (Map<?, ?>) value;
            for (Map.Entry<?, ?> entry : items.entrySet()) {
                Object key = entry.getKey();
                // Entries whose key is not a String are skipped without writing anything; the rest
                // are written in the map's iteration order.
                if (key instanceof String) {
                    Object item = entry.getValue();
                    writeJsonValue(jsonWriter.name((String) key), item);
                }
            }
            jsonWriter.endObject();
        } else if (value instanceof List) {
            jsonWriter.beginArray();
            List<?> items = (List<?>) value;
            for (Object item : items) {
                writeJsonValue(jsonWriter, item);
            }
            jsonWriter.endArray();
        } else {
            jsonWriter.nullValue();
        }
    }

    /**
     * Looks up a nested {@link JSONObject} in {@code baseObject} by following each key of
     * {@code pathToNestedJson} but the last, using {@link JSONObject#optJSONObject(String)}.
     *
     * @param baseObject       The {@link JSONObject} from which to obtain the requested nested JSON object.
     * @param pathToNestedJson An array of keys to traverse {@code baseObject}.
     * @return The nested {@link JSONObject}, or {@code null} if a level is missing.
     */
    public static JSONObject getNestedJsonObject(JSONObject baseObject, String[] pathToNestedJson) {
        // For example, the path {"a", "b", "c"} follows a then b and returns the object at a.b; a
        // path of length 0 or 1 returns baseObject itself.
        JSONObject nestedObject = baseObject;
        for (int i = 0; i < pathToNestedJson.length - 1; i++) {
            // A missing level ends the walk with null; a miss at the final step gives null through
            // the return below.
            if (nestedObject == null) {
                return null;
            }
            nestedObject = nestedObject.optJSONObject(pathToNestedJson[i]);
        }
        return nestedObject;
    }

    public static int clamp(int value, int min, int max) {
        // min is tested first, so if min exceeds max every value below min returns min; for
        // example clamp(5, 10, 0) gives 10.
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        } else {
            return value;
        }
    }

    public static Uri parseResourceUri(Context context, String value) {
        ResourceResolver util = ResourceResolver.INSTANCE;
        // Resource names are looked up in lower case, with underscores for hyphens.
        String lowerName = StringOps.replace(value.toLowerCase(Locale.ROOT), "-", "_");

        int resourceId = util.getIdentifier(context, lowerName, "drawable");
        // An identifier of 0 means no such resource, so drawable is tried first and raw second.
        if (resourceId != 0) {
            return Uri.parse("res:/" + resourceId);
        }

        int resourceId2 = util.getIdentifier(context, lowerName, "raw");
        if (resourceId2 != 0) {
            return Uri.parse("res:/" + resourceId2);
        }

        if (StringOps.startsWith(value, "asset:/", false)) {
            return Uri.parse("file:///android_asset/" + StringCut.removePrefix(value, "asset:/"));
        }
        return Uri.parse("file:///android_asset/" + value);
    }

    /**
     * Encodes str with the media type's charset when it names one; otherwise it uses UTF-8 and
     * tags the type with "; charset=utf-8", so "text/plain" becomes "text/plain; charset=utf-8".
     * If that re-parse throws, the body is sent with no media type.
     */
    public static BytesBody createRequestBody(ContentType mediaType, String str) {
        Charset c = DefaultCharsets.UTF_8;
        if (mediaType != null) {
            Pattern pattern = ContentType.PATTERN;
            Charset customCharset = mediaType.charset(null);
            if (customCharset == null) {
                try {
                    mediaType = CoreUtil.parseContentType(mediaType + "; charset=utf-8");
                } catch (IllegalArgumentException e) {
                    mediaType = null;
                }
            } else {
                c = customCharset;
            }
        }
        byte[] byteArray = str.getBytes(c);
        byteArray.getClass();
        int length = byteArray.length;
        RangeChecks.checkOffsetAndCount(byteArray.length, 0L, length);
        return new BytesBody(mediaType, length, byteArray);
    }

    public static byte[] getPackageSignatureSha1(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = PackageInfoSource.from(context).getPackageInfo(64, packageName);
        Signature[] signatures = packageInfo.signatures;
        // A package with zero or several signatures gives null rather than a digest of one of
        // them.
        if (signatures == null || signatures.length != 1) {
            return null;
        }

        int loops = 0;
        MessageDigest messageDigest;
        while (true) {
            // Makes at most two attempts at SHA1; a null instance or NoSuchAlgorithmException
            // counts as one attempt, and two failures return null.
            if (loops < 2) {
                try {
                    MessageDigest messageDigest2 = MessageDigest.getInstance("SHA1");
                    if (messageDigest2 != null) {
                        messageDigest = messageDigest2;
                        break;
                    }
                } catch (NoSuchAlgorithmException e) {
                }
                loops++;
            } else {
                messageDigest = null;
                break;
            }
        }

        if (messageDigest == null) {
            return null;
        }
        // SHA-1 output is 20 bytes, taken over the single signature's encoded bytes.
        return messageDigest.digest(packageInfo.signatures[0].toByteArray());
    }

    /**
     * Turns up to three strings into numbers, either plain or percentages, then picks a position,
     * either directly when translation is null or relative to one of seven anchors given by
     * translation's ordinal. Text that does not parse counts as 0, so "abc" and "abc%" both give
     * 0.
     */
    public static Position computeViewPosition(
            ViewAnchor translation,
            String left,
            String top,
            String right,
            int bottom,
            int maxWidth,
            int maxHeight,
            int originalHeight,
            float scale) {

        Float lf = null;

        float result;
        float parsedValue;
        // For left, a percent is taken of bottom; for example "50%" with bottom 400 gives 200, and
        // the result may be negative.
        if (left != null) {
            if (!StringOps.endsWith(left, "%", false)) {
                Float parsed = NumberParse.toFloatOrNull(left);
                if (parsed != null) {
                    parsedValue = parsed.floatValue();
                } else {
                    parsedValue = 0.0f;
                }
                result = parsedValue;
            } else {
                String left2 = StringCut.dropLast(1, left);
                float rubber = 0.0f;
                Float porcentage = NumberParse.toFloatOrNull(left2);
                if (porcentage != null) {
                    rubber = porcentage.floatValue();
                }
                rubber /= 100.0f;
                float base = bottom;
                result = base * rubber;
            }
            lf = Float.valueOf(result);
        } else {
            lf = null;
        }

        Float top2 = null;
        // For top, a percent is taken of maxWidth; for example "25%" with maxWidth 800 gives 200.
        if (top != null) {
            if (!StringOps.endsWith(top, "%", false)) {
                Float parsed = NumberParse.toFloatOrNull(top);
                if (parsed != null) {
                    parsedValue = parsed.floatValue();
                } else {
                    parsedValue = 0.0f;
                }
                result = parsedValue;
            } else {
                String topNumber = StringCut.dropLast(1, top);
                float rubber = 0.0f;
                Float porcentage = NumberParse.toFloatOrNull(topNumber);
                if (porcentage != null) {
                    rubber = porcentage.floatValue();
                }
                rubber /= 100.0f;
                float base = maxWidth;
                result = base * rubber;

            }
            top2 = Float.valueOf(result);
        } else {
            top2 = null;
        }

        Float right2 = null;
        if (right != null) {
            if (!StringOps.endsWith(right, "%", false)) {
                Float parsed = NumberParse.toFloatOrNull(right);
                if (parsed != null) {
                    parsedValue = parsed.floatValue();
                } else {
                    parsedValue = 0.0f;
                }
                result = parsedValue;
            } else {
                String rightNumber = StringCut.dropLast(1, right);
                float rubber = 0.0f;
                Float porcentage = NumberParse.toFloatOrNull(rightNumber);
                if (porcentage != null) {
                    rubber = porcentage.floatValue();
                }
                rubber /= 100.0f;
                float base = bottom;
                result = base * rubber;
            }
            // Negative right values are raised to 0, unlike left and top.
            if (result < 0.0f) {
                result = 0.0f;
            }
            right2 = Float.valueOf(result);
        } else {
            right2 = null;
        }

        Float bottom2 = null;
        // bottom2 is parsed from the right string again, with maxWidth as the percent base, and is
        // likewise floored at 0.
        if (right != null) {
            if (!StringOps.endsWith(right, "%", false)) {
                Float parsed = NumberParse.toFloatOrNull(right);
                if (parsed != null) {
                    parsedValue = parsed.floatValue();
                } else {
                    parsedValue = 0.0f;
                }
                result = parsedValue;
            } else {
                String rightNumber = StringCut.dropLast(1, right);
                float rubber = 0.0f;
                Float porcentage = NumberParse.toFloatOrNull(rightNumber);
                if (porcentage != null) {
                    rubber = porcentage.floatValue();
                }
                rubber /= 100.0f;
                float base = maxWidth;
                result = base * rubber;
            }
            if (result < 0.0f) {
                result = 0.0f;
            }
            bottom2 = Float.valueOf(result);
        } else {
            bottom2 = null;
        }

        // Without an anchor, x falls back from left to right to scale, and y from top to bottom2
        // to scale.
        if (translation == null) {
            float year;
            if (lf != null) {
                year = lf.floatValue();
            } else if (right2 != null) {
                year = right2.floatValue();
            } else {
                year = Float.valueOf(scale).floatValue();
            }
            float postencia;
            if (top2 != null) {
                postencia = top2.floatValue();
            } else if (bottom2 != null) {
                postencia = bottom2.floatValue();
            } else {
                postencia = Float.valueOf(scale).floatValue();
            }
            return new Position(year, postencia);
        } else {
            float grupo;
            if (right2 != null) {
                grupo = right2.floatValue();
            } else {
                // Both margins default to 20 when their strings are absent.
                grupo = 20.0f; // default margin
            }
            float cord;
            if (bottom2 != null) {
                cord = bottom2.floatValue();
            } else {
                cord = 20.0f;
            }
            // Largura restante após descontar a largura do elemento.
            float sorgo = bottom - maxHeight;
            // Metade da largura restante.
            float dAjust = sorgo / 2.0f;
            // Altura restante após descontar a altura do elemento.
            float dummy = maxWidth - originalHeight;
            // Metade da altura restante.
            float scalePos = dummy / 2.0f;
            // Posição inicial (ponto de origem) do elemento na tela.
            Position frame;
            // Ordinals 0-2 sit at the top edge, 3 in the center and 4-6 at the bottom edge, with x
            // at the margin, the center or the far side. For example bottom 1000, maxHeight 200,
            // maxWidth 800, originalHeight 100, right "30" and ordinal 6 give (800 - 30, 700 - 30)
            // = (770, 670).
            switch (translation.ordinal()) {
                case 0: {
                    frame = new Position(grupo, cord);
                    break;
                }
                case 1: {
                    frame = new Position(dAjust, cord);
                    break;
                }
                case 2: {
                    frame = new Position(sorgo - grupo, cord);
                    break;
                }
                case 3: {
                    frame = new Position(dAjust, scalePos);
                    break;
                }
                case 4: {
                    frame = new Position(grupo, dummy - cord);
                    break;
                }
                case 5: {
                    frame = new Position(dAjust, dummy - cord);
                    break;
                }
                case 6: {
                    frame = new Position(sorgo - grupo, dummy - cord);
                    break;
                }
                default: {
                    // Ordinals past 6 reach this branch; if Unreachable.fail returns, the method
                    // returns null.
                    Unreachable.fail();
                    return null;
                }
            }
            // A left value replaces the anchor's x: taken as is for ordinals 0 and 4, added to the
            // centered x for 1, 3 and 5, and measured back from the far side for 2 and 6; for
            // example ordinal 1 with left "10" and dAjust 400 gives x 410.
            if (lf != null) {
                float vazio = lf.floatValue();
                float ref;
                switch (translation.ordinal()) {
                    case 0:
                    case 4: {
                        ref = vazio;
                        break;
                    }
                    case 1:
                    case 3:
                    case 5: {
                        ref = vazio + dAjust;
                        break;
                    }
                    case 2:
                    case 6: {
                        ref = sorgo - vazio;
                        break;
                    }
                    default: {
                        Unreachable.fail();
                        return null;
                    }
                }
                frame.x = ref;
            }
            // A top value replaces the anchor's y the same way: as is for 0-2, added to the
            // centered y for 3, and measured up from the bottom for 4-6.
            if (top2 != null) {
                float vector = top2.floatValue();
                float vectors;
                switch (translation.ordinal()) {
                    case 0:
                    case 1:
                    case 2: {
                        vectors = vector;
                        break;
                    }
                    case 3: {
                        vectors = vector + scalePos;
                        break;
                    }
                    case 4:
                    case 5:
                    case 6: {
                        vectors = dummy - vector;
                        break;
                    }
                    default: {
                        Unreachable.fail();
                        return null;
                    }
                }
                frame.y = vectors;
            }
            return frame;
        }
    }

    /**
     * Skips exactly toSkip bytes unless the stream ends first, in which case it stops without
     * reporting the shortfall; zero returns at once.
     */
    public static void skipFully(ByteSource source, long toSkip) {
        Assertions.checkArgument(toSkip >= 0);
        while (toSkip > 0) {
            long skipped = source.skip(toSkip);
            if (skipped > 0) {
                toSkip -= skipped;
            } else {
                // skip may return 0 before the end, so one byte is read to either make progress or
                // detect the end by -1.
                boolean readResult = source.read() != -1;
                if (readResult) {
                    skipped = 1;
                    toSkip -= skipped;
                } else {
                    break;
                }
            }
        }
    }

    /**
     * A StateBox with a non-null state yields that state; any other value, including a StateBox
     * whose state is null, is returned as given.
     */
    public static final Object unwrapValue(Object value) {
        PendingState inner;
        if (value instanceof StateBox) {
            inner = ((StateBox) value).state;
        } else {
            inner = null;
        }
        return inner != null ? inner : value;
    }

    public static int computeMpegFrameLength(int headerData) {
        // The mask -2097152 keeps the top 11 bits, and all of them must be set or the word is not
        // a frame header.
        if ((headerData & -2097152) != -2097152) {
            return -1;
        }

        // Each two-bit field has one rejected value: version 1, layer 0 and sample-rate index 3;
        // bitrate indexes 0 and 15 are rejected as well.
        int version = (headerData >>> 19) & 3;
        if (version == 1) {
            return -1;
        }

        int layer = (headerData >>> 17) & 3;
        if (layer == 0) {
            return -1;
        }

        int bitrateIndex = (headerData >>> 12) & 15;
        if (bitrateIndex == 0 || bitrateIndex == 0xf) {
            return -1;
        }

        int sampleRateIndex = (headerData >>> 10) & 3;
        if (sampleRateIndex == 3) {
            return -1;
        }

        int bitrate;
        int sampleRate = MPEG_SAMPLE_RATES[sampleRateIndex];
        // Version 3 uses the table rate, version 2 half of it and version 0 a quarter; for example
        // index 0 with version 2 gives 22050.
        if (version == 2) {
            sampleRate /= 2;
        } else if (version == 0) {
            sampleRate /= 4;
        }
        int bitrateIndex2 = bitrateIndex - 1;
        // The padding bit adds one byte, or one four-byte slot in the layer-field-3 branch, where
        // the length is counted in four-byte units.
        int padding = (headerData >>> 9) & 1;
        if (layer == 3) {
            bitrate = version == 3 ? MPEG1_LAYER1_BITRATES[bitrateIndex2] : MPEG2_LAYER1_BITRATES[bitrateIndex2];
            return (((12 * bitrate) / sampleRate) + padding) * 4;
        }
        // For version 3, layer field 2 uses the MPEG1_LAYER2 table and layer field 1 the
        // MPEG1_LAYER3 table; other versions share one table for both.
        if (version == 3) {
            bitrate = layer == 2 ? MPEG1_LAYER2_BITRATES[bitrateIndex2] : MPEG1_LAYER3_BITRATES[bitrateIndex2];
        } else {
            bitrate = MPEG2_LAYER23_BITRATES[bitrateIndex2];
        }
        // Integer division truncates: version 3, layer field 1, bitrate index 9 (128000) and 44100
        // Hz give 144 * 128000 / 44100 = 417, or 418 with padding. Outside version 3, layer field
        // 1 uses 72 instead of 144.
        return version == 3 ? ((144 * bitrate) / sampleRate) + padding : (((layer == 1 ? 72 : 144) * bitrate) / sampleRate) + padding;
    }

    /**
     * Abstract members that each concrete subclass must implement; unlike the hooks near the top,
     * they have no defaults.
     */
    public abstract int clampViewPositionHorizontal(View child, int left);

    public abstract int clampViewPositionVertical(View child, int top);

    public abstract List filterItems(List items, String key);

    public abstract View getCapturedView(int index);

    public abstract boolean isInteractive();

    public abstract void onViewDragStateChanged(int state);

    public abstract void onViewPositionChanged(View changedView, int left, int top);

    public abstract void onViewReleased(View releasedChild, float xVelocity, float yVelocity);

    public abstract boolean tryCaptureView(View child, int pointerId);

    /**
     * T is inferred as RuntimeException at each call, so any Throwable, including a checked one,
     * is thrown unchanged without being declared; the erased cast never fails, and the method
     * never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
