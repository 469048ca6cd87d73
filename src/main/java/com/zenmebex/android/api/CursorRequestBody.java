package com.zenmebex.android.api;

import android.database.Cursor;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.Set;

import okio.BufferedSink;

public class CursorRequestBody extends JsonRequestBody {
    final Cursor cursor;
    final Map<String, DataType> mapping;

    public CursorRequestBody(Cursor cursor, Map<String, DataType> mapping) {
        this.cursor = cursor;
        this.mapping = mapping;
    }

    public enum DataType {
        Float, Integer, Boolean, String, JSON
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // No charset is given, so text is encoded with the platform default. The flush below
        // pushes buffered characters into the sink. The writer is not closed, so the sink stays
        // open.
        OutputStreamWriter writer = new OutputStreamWriter(sink.outputStream());
        writeJsonObjectFromCursor(new JsonWriter(writer));
        writer.flush();
    }

    /**
     * Writes a single JSON object containing the fields specified in the mapping using the data from the
     * row in the cursor
     * @param jsonWriter A writer that writes to an HTTP body
     * @throws IOException
     */
    public void writeJsonObjectFromCursor(JsonWriter jsonWriter) throws IOException {
        // writeJsonFromCursor writes only name/value pairs, so it must be wrapped in an object
        // like this.
        jsonWriter.beginObject();
        writeJsonFromCursor(jsonWriter, cursor, mapping);
        jsonWriter.endObject();
    }

    /**
     * Writes field name/values from the cursor to the JsonWriter, using the specified mapping for types.
     * If SQL value is null, the field will have a null value in the JSON.
     * Note that the JSON writing is performed by peeling columns from the current record in the cursor.
     * You may wish to ensure that your cursor is only has one record if you're calling this.
     * @param jsonWriter A JsonWriter.
     * @param cursor A SQLite cursor containing the data needing to be serialized. Presumably should be one row only.
     * @param mapping Maps field names to the data type and order they should be inserted into the json object.
     * @throws IOException
     */
    public static void writeJsonFromCursor(JsonWriter jsonWriter, Cursor cursor, Map<String, DataType> mapping) throws IOException {
        Set<String> fields = mapping.keySet();
        // Keys are emitted in the map's iteration order, so pass an ordered map when field order
        // matters.
        for (String field : fields) {
            // Returns -1 when the cursor has no column with this name.
            int index = cursor.getColumnIndex(field);
            jsonWriter.name(field);
            // A field mapped to null makes this switch throw NullPointerException.
            switch (mapping.get(field)) {
                case String:
                    jsonWriter.value(cursor.getString(index));
                    break;
                case Float:
                    // Checked first because what getDouble/getLong return for SQL NULL depends on
                    // the cursor implementation. This way NULL becomes JSON null.
                    jsonWriter.value(cursor.isNull(index) ? null : cursor.getDouble(index));
                    break;
                case Integer:
                    jsonWriter.value(cursor.isNull(index) ? null : cursor.getLong(index));
                    break;
                case Boolean:
                    // Never null. SQL NULL and any value other than 1 become false.
                    jsonWriter.value(cursor.getInt(index) == 1);
                    break;
                case JSON:
                    // Raw JSON text is written as is, unescaped, so the column must already hold
                    // valid JSON.
                    jsonWriter.jsonValue(cursor.getString(index));
            }
        }
    }


}
