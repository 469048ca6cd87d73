/*
 * Downloads one JSON resource for a gathering and replaces its rows in content providers.
 * load(Context, Resources) sends a GET that is conditional when an ETag is stored, saves any new
 * ETag on a 200 reply, and passes the body to load(Response, ...). That method clears the existing
 * rows, then inserts either an array in batches of 100 or a single object, plus the associated
 * records each record carries. Record classes, content URIs and the primary class all come from
 * the IMapping. Every attempt that has a URI ends with a local FINISHED_LOADING_RESOURCE broadcast
 * whose type is the resource id.
 */
package com.zenmebex.android.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.Config;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.IJsonRecord;
import com.zenmebex.android.util.BroadcastUtils;
import com.zenmebex.android.util.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

public class ResourceDependency {

    /**
     * Action of the local broadcast sent when a load attempt ends, whether it succeeded or not;
     * the intent's type carries the resource id so receivers can tell resources apart.
     */
    public static final String FINISHED_LOADING_RESOURCE = "ResourceDependency.FINISHED_LOADING_RESOURCE";

    static final String LOG_TAG = "org.tmpa.zenmebex.orgapp.ResourceDependency";
    final Gathering gathering;
    final String resourceId;
    final URI resourceUri;
    final IMapping mapping;
    /**
     * Holds the primary record class at index 0, followed by the mapping's associated record
     * classes; clear() deletes from the content URI of each one.
     */
    final Class<? extends IJsonRecord>[] recordClasses;
    /**
     * Optional hook that, when set, replaces the default per-class deletion in clear(), and so
     * also decides what load and unload remove.
     */
    public ClearResource clearResource;

    public interface ClearResource {
        void clear(ContentResolver resolver, Gathering g);
    }

    /**
     * Shared Gson instance with default settings, used to turn JSON elements into IJsonRecord
     * instances.
     */
    public static final Gson GSON = new GsonBuilder()
            .create();

    @SuppressWarnings("unchecked")
    public ResourceDependency(Gathering gathering, String resourceId, URI resourceUri, IMapping mapping) {
        this.gathering = gathering;
        this.resourceId = resourceId;
        this.resourceUri = resourceUri;
        this.mapping = mapping;

        final Class<? extends IJsonRecord>[] associatedRecordClasses = mapping.getAssociatedRecordClasses();
        // One slot longer than the associated classes so the primary class fits in front; for
        // example, two associated classes give an array of three with the primary at index 0.
        this.recordClasses = (Class<? extends IJsonRecord>[]) new Class[associatedRecordClasses.length + 1];
        this.recordClasses[0] = mapping.getRecordClass();
        System.arraycopy(associatedRecordClasses, 0, this.recordClasses, 1, associatedRecordClasses.length);
    }

    public Gathering getGathering() {
        return this.gathering;
    }

    public String getResourceId() {
        return this.resourceId;
    }

    public URI getResourceUri() {
        return this.resourceUri;
    }

    /**
     * Equality and hashing use only the exact class and the resource id, so two dependencies for
     * the same id count as one in sets and maps even if their URI or mapping differ.
     */
    @Override
    public boolean equals(Object o) {
        return o.getClass() == this.getClass() &&
                this.resourceId.equals(((ResourceDependency)o).resourceId);
    }

    @Override
    public int hashCode() {
        return this.resourceId.hashCode();
    }

    public Class<? extends IJsonRecord>[] getRecordClasses() {
        return recordClasses;
    }

    public Class<? extends IJsonRecord> getPrimaryRecordClass() {
        return this.mapping.getRecordClass();
    }

    public void load(Context context, Resources resources) {

        ContentResolver resolver = context.getContentResolver();
        // Without a URI the method returns before the try block, so no finished broadcast is sent
        // in this case.
        if (getResourceUri() == null) {
            Log.v(LOG_TAG, "No url provided for: " + getResourceId());
            return;
        }
        final Class<? extends IJsonRecord> primaryRecordClass = this.getPrimaryRecordClass();
        Log.v(LOG_TAG, "Loading '" + this.getResourceId() + "' from " + this.getResourceUri() + " using " + primaryRecordClass.getName());
        Response response = null;
        try {
            // The request carries If-None-Match when an ETag is stored (see getHeaders), so an
            // unchanged resource can answer 304 and leave the stored rows untouched.
            response = this.gathering.getEndpoint().get(this.getResourceUri(), this.getHeaders());
            int code = response.code();
            if (code == HttpURLConnection.HTTP_OK) {
                // The new ETag is stored before the body is parsed, so the next request is
                // conditional even if parsing this body later fails.
                final String newETag = response.header("ETag");
                if (newETag != null) {
                    this.getGathering().getETagStore().put(this.getResourceId(), newETag);
                }
                this.load(response, resources, resolver);
            } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // not modified or not authorized: nothing to load
            } else {
                // Any other status leaves the existing rows in place; only a 200 reply reaches the
                // clearing step.
                Log.e(LOG_TAG, "Loading '" + this.getResourceId() + "' failed: reason unknown - " + code);
            }
        } catch (IOException e) {
            Log.printStackTrace(e);
        } catch (InterruptedException e) {
            // kept for the thread's owner to see
            Thread.currentThread().interrupt();
        } finally {
            // Once a request was attempted, the finally block releases the response body and
            // broadcasts on every path, including after an IOException or an interruption.
            if (response != null) {
                response.body().close();
            }

            Intent intent = new Intent();
            // Receivers read the type to learn which resource finished.
            intent.setType(getResourceId());
            intent.setAction(FINISHED_LOADING_RESOURCE);
            BroadcastUtils.sendLocal(context, intent);
        }
    }

    public void load(final Response response, final Resources resources, final ContentResolver resolver)
            throws IOException, InterruptedException
    {
        final JsonReader reader = new JsonReader(new InputStreamReader(response.body().byteStream()));
        final Class<? extends IJsonRecord> primaryRecordClass = this.getPrimaryRecordClass();
        Log.v(LOG_TAG, "Loading '" + this.getResourceId() + "' using " + primaryRecordClass.getName());

        // The first token picks the path, and clear runs only after a recognised array or object,
        // so a reply starting with anything else keeps the old rows.
        if (reader.peek() == JsonToken.BEGIN_ARRAY) { // is an array
            this.clear(resolver);
            this.loadChunked(reader, primaryRecordClass, resources, resolver);
        } else if (reader.peek() == JsonToken.BEGIN_OBJECT) { // is an object
            this.clear(resolver);
            this.loadObject(reader, primaryRecordClass, resources, resolver);
        } else {
            Log.e(LOG_TAG, "Loading '" + this.getResourceId() + "' failed: no Object or Array detected in JSON.");
        }
    }

    public void unload(ContentResolver resolver) {
        this.clear(resolver);
    }

    /**
     * Without clearResource, each delete uses a null selection, which removes every row under each
     * record class's content URI for this gathering.
     */
    void clear(ContentResolver resolver) {
        if (this.clearResource != null) {
            this.clearResource.clear(resolver, this.gathering);
        } else {
            for (Class recordClass : this.getRecordClasses()) {
                resolver.delete(this.mapping.getContentUri(recordClass, this.gathering), null, null);
            }
        }
    }

    /**
     * Returns an empty map when ETags are disabled in Config or no ETag is stored for this
     * resource id.
     */
    Map<String, String> getHeaders() {
        final Map<String, String> headers = new HashMap<String, String>(1);
        final String etag = this.getGathering().getETagStore().get(this.getResourceId());
        if (Config.ETAGS && etag != null) {
            headers.put("If-None-Match", etag);
        }
        return headers;
    }

    /**
     * Reads the array one element at a time, buffering primary values in a 100-slot array and
     * associated values per class. Each time 100 primary records accumulate, both buffers are
     * bulk-inserted and the thread sleeps 500 ms. For 250 elements that gives inserts of 100, 100
     * and 50, and each batch's associated values go out together with it.
     */
    @SuppressWarnings("unchecked")
    public void loadChunked(final JsonReader reader, final Class<? extends IJsonRecord> primaryRecordClass, final Resources resources, final ContentResolver resolver)
            throws InterruptedException, IOException
    {
        try {
            final Map<Class, List<ContentValues>> associatedValuesMap = new HashMap<Class, List<ContentValues>>();
            ContentValues[] valuesArray = new ContentValues[100];
            reader.beginArray();
            int i = 0;
            while (reader.hasNext()) {
                final IJsonRecord record = GSON.fromJson(reader, primaryRecordClass);
                valuesArray[i] = record.toContentValues(resources, this.gathering);

                // Associated records are grouped by class across the whole batch, so each class
                // gets one bulkInsert per batch instead of one per record.
                final Map<Class, List<IJsonRecord>> associatedRecordsMap = record.getAssociatedRecords();
                if (associatedRecordsMap != null) {
                    for (Map.Entry<Class, List<IJsonRecord>> associatedRecordsEntry : associatedRecordsMap.entrySet()) {
                        List<ContentValues> associatedValues = associatedValuesMap.get(associatedRecordsEntry.getKey());
                        if (associatedValues == null) {
                            associatedValues = new ArrayList<ContentValues>();
                            associatedValuesMap.put(associatedRecordsEntry.getKey(), associatedValues);
                        }
                        for (IJsonRecord associatedRecord : associatedRecordsEntry.getValue()) {
                            associatedValues.add(associatedRecord.toContentValues(resources, this.gathering));
                        }
                    }
                }

                i++;

                if (i == 100) {
                    this.logResourceChunkInsert(i);
                    resolver.bulkInsert(this.mapping.getContentUri(primaryRecordClass, this.gathering), valuesArray);
                    for (Map.Entry<Class, List<ContentValues>> associatedValuesEntry : associatedValuesMap.entrySet()) {
                        Uri uri = this.mapping.getContentUri(associatedValuesEntry.getKey(), this.gathering);
                        resolver.bulkInsert(uri, associatedValuesEntry.getValue().toArray(new ContentValues[associatedValuesEntry.getValue().size()]));
                    }
                    // Both buffers start over for the next batch; the remainder branch below
                    // relies on i counting only entries written since the last flush.
                    associatedValuesMap.clear();
                    Thread.sleep(500);
                    valuesArray = new ContentValues[100];
                    i = 0;
                }
            }

            if (i > 0) {
                // Copies only the i filled slots so the final bulkInsert gets no empty entries;
                // for example, after 250 elements i is 50 and a 50-element array is sent.
                ContentValues[] subValuesArray = new ContentValues[i];
                System.arraycopy(valuesArray, 0, subValuesArray, 0, subValuesArray.length);
                this.logResourceChunkInsert(subValuesArray.length);
                resolver.bulkInsert(this.mapping.getContentUri(primaryRecordClass, this.gathering), subValuesArray);
                for (Map.Entry<Class, List<ContentValues>> associatedValuesEntry : associatedValuesMap.entrySet()) {
                    Uri uri = this.mapping.getContentUri(associatedValuesEntry.getKey(), this.gathering);
                    resolver.bulkInsert(uri, associatedValuesEntry.getValue().toArray(new ContentValues[associatedValuesEntry.getValue().size()]));
                }
                Thread.sleep(500);
            }

            reader.endArray();

            reader.close();
        } catch (IllegalStateException e) {
            Log.printStackTrace(e);
        } catch (JsonIOException e) {
            Log.printStackTrace(e);
        } catch (JsonSyntaxException e) {
            Log.printStackTrace(e);
        }

    }

    /**
     * Handles a reply that is a single JSON object: one insert for the record, then one bulkInsert
     * per associated class it reports. Gson exceptions are not caught in this method.
     */
    void loadObject(final JsonReader reader, final Class<? extends IJsonRecord> primaryRecordClass, final Resources resources, final ContentResolver resolver) {
        final IJsonRecord record = GSON.fromJson(reader, primaryRecordClass);
        resolver.insert(
                this.mapping.getContentUri(primaryRecordClass, this.gathering),
                record.toContentValues(resources, this.gathering));

        final Map<Class, List<IJsonRecord>> associatedRecordsMap = record.getAssociatedRecords();
        if (associatedRecordsMap != null) {
            for (Map.Entry<Class, List<IJsonRecord>> associatedRecordsEntry : associatedRecordsMap.entrySet()) {
                Uri uri = this.mapping.getContentUri(associatedRecordsEntry.getKey(), this.gathering);
                List<IJsonRecord> associatedRecords = associatedRecordsEntry.getValue();
                ContentValues[] associatedValues = new ContentValues[associatedRecords.size()];
                for (int i = 0; i < associatedRecords.size(); i++) {
                    associatedValues[i] = associatedRecords.get(i).toContentValues(resources, this.gathering);
                }
                resolver.bulkInsert(uri, associatedValues);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void update(final Resources resources, final ContentResolver resolver, InputStream inputStream) {
        final JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
        final IJsonRecord record = GSON.fromJson(reader, this.getPrimaryRecordClass());
        resolver.update(
                this.mapping.getContentUri(this.getPrimaryRecordClass(), this.gathering),
                record.toContentValues(resources, this.gathering), "id IS NOT NULL", null);
    }

    /**
     * Does nothing in this class; loadChunked calls it with each batch size just before inserting,
     * for example 100 for a full batch.
     */
    void logResourceChunkInsert(int chunkSize) {
    }
}
