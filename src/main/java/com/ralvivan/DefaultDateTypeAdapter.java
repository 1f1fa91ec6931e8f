/*
 * Converts java.util.Date, java.sql.Date and Timestamp values to and from JSON strings for Gson.
 * Each constructor fills an ordered list of DateFormat objects. The first entry, always in US
 * locale, is the only one used for writing, while reading tries every entry in order, then ISO
 * 8601, before failing. The list is shared by all calls and guarded by its own monitor because
 * DateFormat instances keep mutable parse state. Reading always produces a plain Date first and
 * then copies its milliseconds into the requested subtype.
 */
package com.ralvivan;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.internal.PreJava9DateFormatProvider;
import com.google.gson.internal.JavaVersion;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class DefaultDateTypeAdapter extends TypeAdapter<Date> {
    private static final String NAME = "DefaultDateTypeAdapter";

    /**
     * Order matters: index 0 drives write and toString, and later entries are only read fallbacks.
     * The list is never empty after construction, since every constructor adds a US format first.
     */
    private final List<DateFormat> formats = new ArrayList<DateFormat>();
    /**
     * Restricted by validateDateType to exactly three classes, so the final else branch in read
     * cannot be reached.
     */
    private final Class<? extends Date> dateType;

    DefaultDateTypeAdapter(Class<? extends Date> dateType) {
        this.dateType = validateDateType(dateType);
        formats.add(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US));
        // The default-locale format is added only when the default differs from US, so a US
        // machine holds no duplicate entry.
        if (!Locale.getDefault().equals(Locale.US)) {
            formats.add(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT));
        }
        // On Java 9 and later, an extra US format from PreJava9DateFormatProvider is added as a further
        // fallback for reading.
        if (JavaVersion.isJava9OrLater()) {
            formats.add(PreJava9DateFormatProvider.getUSDateTimeFormat(DateFormat.DEFAULT, DateFormat.DEFAULT));
        }
    }

    /**
     * The pattern variant adds no pre-Java 9 fallback, so on a US-default machine the list holds a
     * single SimpleDateFormat.
     */
    DefaultDateTypeAdapter(Class<? extends Date> dateType, String datePattern) {
        this.dateType = validateDateType(dateType);
        formats.add(new SimpleDateFormat(datePattern, Locale.US));
        if (!Locale.getDefault().equals(Locale.US)) {
            formats.add(new SimpleDateFormat(datePattern));
        }
    }

    /**
     * Uses date-only formats, so written strings carry no time part.
     */
    DefaultDateTypeAdapter(Class<? extends Date> dateType, int style) {
        this.dateType = validateDateType(dateType);
        formats.add(DateFormat.getDateInstance(style, Locale.US));
        if (!Locale.getDefault().equals(Locale.US)) {
            formats.add(DateFormat.getDateInstance(style));
        }
        if (JavaVersion.isJava9OrLater()) {
            formats.add(PreJava9DateFormatProvider.getUSDateFormat(style));
        }
    }

    public DefaultDateTypeAdapter(int dateStyle, int timeStyle) {
        this(Date.class, dateStyle, timeStyle);
    }

    public DefaultDateTypeAdapter(Class<? extends Date> dateType, int dateStyle, int timeStyle) {
        this.dateType = validateDateType(dateType);
        formats.add(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US));
        if (!Locale.getDefault().equals(Locale.US)) {
            formats.add(DateFormat.getDateTimeInstance(dateStyle, timeStyle));
        }
        if (JavaVersion.isJava9OrLater()) {
            formats.add(PreJava9DateFormatProvider.getUSDateTimeFormat(dateStyle, timeStyle));
        }
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        // DateFormat is not thread-safe, so formatting takes the same lock as parsing.
        synchronized (formats) {
            String dateFormatAsString = formats.get(0).format(value);
            out.value(dateFormatAsString);
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        Date date = parseDate(in.nextString());
        if (dateType == Date.class) {
            return date;
        } else if (dateType == Timestamp.class) {
            return new Timestamp(date.getTime());
        } else if (dateType == java.sql.Date.class) {
            return new java.sql.Date(date.getTime());
        } else {
            throw new AssertionError();
        }
    }

    private Date parseDate(String value) {
        synchronized (formats) {
            // The first format whose parse succeeds wins; a ParseException only moves on to the
            // next entry.
            for (DateFormat dateFormat : formats) {
                try {
                    return dateFormat.parse(value);
                } catch (ParseException ignored) {
                }
            }
            // ISO 8601 is the last resort; its failure surfaces as JsonParseException carrying the
            // original text.
            try {
                return ISO8601Utils.parse(value, new ParsePosition(0));
            } catch (ParseException e) {
                throw new JsonParseException(value, e);
            }
        }
    }

    @Override
    public String toString() {
        // Describes the writing format only: its pattern for a SimpleDateFormat, otherwise the
        // format's simple class name.
        DateFormat defaultFormat = formats.get(0);
        if (defaultFormat instanceof SimpleDateFormat) {
            return "DefaultDateTypeAdapter" + '(' + ((SimpleDateFormat) defaultFormat).toPattern() + ')';
        } else {
            return "DefaultDateTypeAdapter" + '(' + defaultFormat.getClass().getSimpleName() + ')';
        }
    }

    /**
     * Compares by identity, so null and subclasses of the three allowed types are rejected with
     * IllegalArgumentException.
     */
    private static Class<? extends Date> validateDateType(Class<? extends Date> dateType) {
        if (dateType != Date.class && dateType != java.sql.Date.class && dateType != Timestamp.class) {
            throw new IllegalArgumentException("Date type must be one of " + Date.class + ", " + Timestamp.class + ", or "
                    + java.sql.Date.class + " but was " + dateType);
        }
        return dateType;
    }

}
