/*
 * greenDAO converter between a Date property and its TEXT column. It uses one fixed pattern in
 * both directions, and null stays null either way.
 */
package pl.evrinia.Evrinia.data.models;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stores a Date as TEXT "yyyy-MM-dd HH:mm:ss" in the default time zone, so SQLite's date() reads it.
 */
public class DateStringConverter implements PropertyConverter<Date, String> {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Override
    public Date convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        try {
            // Locale.US keeps digits ASCII whatever the device locale. A new formatter per call
            // avoids sharing one across threads, which SimpleDateFormat does not support.
            return new SimpleDateFormat(FORMAT, Locale.US).parse(databaseValue);
        } catch (ParseException e) {
            // Text that does not match the pattern fails the read with an unchecked exception
            // instead of giving null.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String convertToDatabaseValue(Date entityProperty) {
        return entityProperty == null ? null : new SimpleDateFormat(FORMAT, Locale.US).format(entityProperty);
    }
}
