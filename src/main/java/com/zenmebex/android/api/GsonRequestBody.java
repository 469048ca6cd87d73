/*
 * JSON request body that Gson serializes from getObject(). By default that is the body itself, so
 * a subclass's fields become the JSON object (as in OAuthParams). createFromObject serializes any
 * given object instead.
 */
package com.zenmebex.android.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.OutputStreamWriter;

import okio.BufferedSink;

public class GsonRequestBody extends JsonRequestBody {
  @Override
  public void writeTo(BufferedSink sink) throws IOException {
    Gson gson = getGsonBuilder().create();
    OutputStreamWriter writer = new OutputStreamWriter(sink.outputStream(), "UTF-8");

    gson.toJson(getObject(), writer);
    // The writer is flushed so buffered text reaches the sink; the sink itself is left open.
    writer.flush();
  }

  protected GsonBuilder getGsonBuilder() {
    return new GsonBuilder();
  }

  protected Object getObject() {
    return this;
  }

  public static GsonRequestBody createFromObject(final Object object) {
    return new GsonRequestBody(){
      @Override
      protected Object getObject() {
        return object;
      }
    };
  }
}
