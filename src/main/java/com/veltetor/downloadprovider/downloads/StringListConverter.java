/*
 * Lets greenDAO store a List of strings as a single comma-joined column. A comma is written after
 * each element, and reading splits on commas. Example: ["a","b"] is stored as "a,b,", and split
 * drops the trailing empty piece, giving ["a","b"]. An element that contains a comma comes back as
 * two elements, an empty list is stored as "" and read back as [""], and null maps to null both
 * ways.
 */
package com.veltetor.downloadprovider.downloads;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class StringListConverter implements PropertyConverter<List<String>, String> {

    @Override
    public List<String> convertToEntityProperty(String databaseValue) {
        return fromDatabaseString(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(List<String> entityProperty) {
        return toDatabaseString(entityProperty);
    }
    public List<String> fromDatabaseString(String string) {
        // Arrays.asList returns a fixed-size list, so callers cannot add to or remove from the
        // result.
        return string == null ? null : Arrays.asList(string.split(","));
    }
    public String toDatabaseString(List<String> entityProperty) {
        if (entityProperty == null) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder();
            for(String part : entityProperty) {
                builder.append(part);
                // The comma follows every element, the last one included, and fromDatabaseString
                // depends on split dropping the resulting trailing empty string.
                builder.append(",");
            }
            return builder.toString();
        }
    }
}
