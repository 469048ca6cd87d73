/*
 * Base for request bodies that are sent as UTF-8 JSON, with two factories. One takes a ready JSON
 * string and pre-encodes it, so the length is known. The other streams ContentValues as a flat
 * object.
 */
package com.zenmebex.android.api;

import android.content.ContentValues;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;

public abstract class JsonRequestBody extends RequestBody {
  @Override
  public MediaType contentType() {
    return MediaType.parse("application/json; charset=utf-8");
  }

  public static JsonRequestBody create(final String data) {
    // Encoding once up front lets contentLength report the exact byte count, for example 2 for the
    // string {}.
    final byte[] content = data.getBytes(Util.UTF_8);
    return new JsonRequestBody() {
      @Override
      public long contentLength() throws IOException {
        return content.length;
      }

      @Override
      public void writeTo(BufferedSink sink) throws IOException {
        sink.write(content, 0, content.length);
      }
    };
  }

  /**
   * No contentLength override here, so the body's length is not known before writing.
   */
  public static JsonRequestBody create(final ContentValues params) {
    return new JsonRequestBody() {
      @Override
      public void writeTo(BufferedSink sink) throws IOException {
        OutputStreamWriter outputWriter = new OutputStreamWriter(sink.outputStream(), "UTF-8");
        JsonWriter jsonWriter = new JsonWriter(outputWriter);
        jsonWriter.beginObject();
        for(Map.Entry<String, Object> entry : params.valueSet()) {
          jsonWriter.name(entry.getKey());
          // Every value is written as its toString, so an Integer 5 becomes the string "5"; a null
          // value throws NullPointerException here.
          jsonWriter.value(entry.getValue().toString());
        }
        jsonWriter.endObject();
        outputWriter.flush();
      }
    };
  }
}
