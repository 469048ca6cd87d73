/*
 * Pushes locally changed rows of one gathering's content providers to that gathering's server
 * endpoint. upload() calls one method per resource kind. Each builds a field-to-type map, and
 * sometimes a column projection, then funnels into the innermost uploadResource. That method
 * queries the rows whose dirty_at is set, sends each one as a POST, DELETE or PUT, and clears
 * dirty_at when the response succeeds. Request bodies are made per row through a
 * CursorRequestBodyBuilder, so custom bodies (the contact avatar multipart, survey responses with
 * nested answers) plug in at the same point as the default CursorRequestBody.
 */
package com.zenmebex.android.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringConfiguration;
import com.zenmebex.android.data.providers.CheckInProvider;
import com.zenmebex.android.data.providers.CompletedTaskProvider;
import com.zenmebex.android.data.providers.ContactProvider;
import com.zenmebex.android.data.providers.FavoriteResourceProvider;
import com.zenmebex.android.data.providers.LeadProvider;
import com.zenmebex.android.data.providers.LikeProvider;
import com.zenmebex.android.data.providers.MessageViewProvider;
import com.zenmebex.android.data.providers.NewsStoryViewsProvider;
import com.zenmebex.android.data.providers.NoteProvider;
import com.zenmebex.android.data.providers.PersonalEventProvider;
import com.zenmebex.android.data.providers.RatingProvider;
import com.zenmebex.android.data.providers.SurveyAnswerProvider;
import com.zenmebex.android.data.providers.SurveyResponseProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.FileUtils;
import com.zenmebex.android.util.Log;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GatheringUploader {
  /**
   * Taken from the context in the constructor; used both by the upload loop and by the inner
   * classes that run extra queries or read image files.
   */
  private final ContentResolver contentResolver;
  private final Gathering gathering;
  private final Context context;
  private final Resources resources;

  public GatheringUploader(Context context, Resources resources, Gathering gathering) {
    this.context = context;
    this.resources = resources;
    this.gathering = gathering;

    contentResolver = context.getContentResolver();
  }

  /**
   * Resources are sent one after another in this fixed order. An IOException on a row is caught
   * inside uploadResource, so it does not stop the later resources.
   */
  public void upload() {
    // Check-ins are skipped entirely unless the endpoint reports an authenticated session.
    if (gathering.getEndpoint().isAuthenticated()) {
      uploadCheckins();
    }
    uploadCompletedTasks();
    uploadContacts();
    uploadFavorites();
    uploadLeads();
    uploadLikes();
    uploadMessageStates();
    uploadNewsStoryStates();
    uploadNotes();
    uploadPersonalEvents();
    uploadSurveyResponses();
    uploadRatingStates();
  }

  /**
   * Uses the default projection (every column plus _rowid and updated_at aliases); attendee_id is
   * mapped only while the attendance tracker feature is enabled.
   */
  private void uploadCheckins() {
    final Map<String, CursorRequestBody.DataType> map = new HashMap<>();
    if (gathering.getConfiguration().getFeatures().get(Feature.Type.ATTENDANCE_TRACKER).isEnabled()) {
      map.put("attendee_id", CursorRequestBody.DataType.Integer);
    }
    map.put("kind", CursorRequestBody.DataType.String);
    map.put("resource_id", CursorRequestBody.DataType.Integer);
    map.put("checked_in_at", CursorRequestBody.DataType.String);
    map.put("updated_at", CursorRequestBody.DataType.String);

    uploadResource("check_ins",
      CheckInProvider.getContentUri(gathering.getId()),
      map,
      false,
      false);
  }


  /**
   * Marked compound, so every dirty completed-task row is POSTed to the collection URI even when
   * it has an _id.
   */
  private void uploadCompletedTasks() {
    final Map<String, CursorRequestBody.DataType> map = new HashMap<>();
    map.put("task_id", CursorRequestBody.DataType.Integer);
    map.put("completed_at", CursorRequestBody.DataType.String);
    map.put("updated_at", CursorRequestBody.DataType.String);
    map.put("removed_at", CursorRequestBody.DataType.String);

    uploadResource("completed_tasks",
      CompletedTaskProvider.getContentUri(gathering.getId()),
      map,
      true,
      false);
  }

  /**
   * Per-row body factory. uploadResource calls it with the cursor already positioned on the row
   * being sent.
   */
  interface CursorRequestBodyBuilder<T extends RequestBody> {
    T buildRequestBody(Cursor cursor);
  }

  /**
   * Contacts are sent as a multipart body: an optional avatar image part plus the mapped fields as
   * a part named "object".
   */
  private void uploadContacts() {
    final Map map = new HashMap();
    map.put("uuid", CursorRequestBody.DataType.String);
    map.put("avatar_image_url", CursorRequestBody.DataType.String);
    map.put("first_name", CursorRequestBody.DataType.String);
    map.put("last_name", CursorRequestBody.DataType.String);
    map.put("job_title", CursorRequestBody.DataType.String);
    map.put("organization", CursorRequestBody.DataType.String);
    map.put("phone", CursorRequestBody.DataType.String);
    map.put("email", CursorRequestBody.DataType.String);
    map.put("color", CursorRequestBody.DataType.String);
    map.put("note", CursorRequestBody.DataType.String);
    map.put("user_contact", CursorRequestBody.DataType.Boolean);
    map.put("updated_at", CursorRequestBody.DataType.String);
    map.put("removed_at", CursorRequestBody.DataType.String);

    // _rowid is needed to clear dirty_at after a successful send. _id decides between POST for new
    // contacts and PUT for contacts the server already knows.
    String[] columns = new String[]{"rowid as _rowid",
      "_id",
      "uuid",
      "avatar_image_url",
      "first_name",
      "last_name",
      "job_title",
      "organization",
      "phone",
      "email",
      "color",
      "note",
      "user_contact",
      "dirty_at as updated_at",
      "removed_at"
    };

    CursorRequestBodyBuilder bodyBuilder = new CursorRequestBodyBuilder<MultipartBody>() {
      @Override
      public MultipartBody buildRequestBody(Cursor cursor) {
        CursorHelper cursorHelper = new CursorHelper(cursor);

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();

        // With the column "avatar" this reads the path from avatar_image_url and, if present, adds
        // a part also named "avatar".
        addImageFromCursor(multipartBuilder, cursorHelper, "avatar");
        multipartBuilder.addFormDataPart("object", null, new CursorRequestBody(cursor, map));

        return multipartBuilder.build();
      }

      private void addImageFromCursor(MultipartBody.Builder multipartBuilder, CursorHelper cursorHelper, String column) {
        // The stored URL is treated as a local cache file path; a null value adds no image part.
        String cacheFile = cursorHelper.getString(column + "_image_url");

        if (cacheFile != null) {
          File file = new File(cacheFile);
          Uri uri = Uri.fromFile(file);
          String scheme = uri.getScheme();

          try {
            if (scheme == null || scheme.equals(ContentResolver.SCHEME_FILE)) {
              String name = file.getName();
              // The file is read fully into memory through the content resolver and attached as
              // image/jpeg under the file's own name.
              byte[] bytes = FileUtils.getBytes(contentResolver.openInputStream(uri));
              multipartBuilder.addFormDataPart(column,
                name,
                RequestBody.create(MediaType.parse("image/jpeg"), bytes));
            }
          } catch (IOException e) {
            // A failed read only drops the image part; the contact's JSON part is still added and
            // the row is still sent.
            e.printStackTrace();
          }
        }
      }
    };

    uploadResource("contacts",
      ContactProvider.getContentUri(gathering.getId()),
      columns,
      bodyBuilder,
      false,
      false);
  }

  /**
   * One projection array and one map are reused for two resources. entity_id is aliased first as
   * event_id and then as exhibitor_id, and the map entry is swapped to match.
   */
  private void uploadFavorites() {
    final Map<String, CursorRequestBody.DataType> map = new HashMap<>();
    map.put("updated_at", CursorRequestBody.DataType.String);
    map.put("removed_at", CursorRequestBody.DataType.String);

    String[] columns = new String[]{"rowid as _rowid",
      "entity_id",
      "dirty_at as updated_at",
      "removed_at"
    };

    map.put("event_id", CursorRequestBody.DataType.Integer);
    // Slot 1 is rewritten in place. The query inside uploadResource has already finished with the
    // array before the next rewrite.
    columns[1] = "entity_id as event_id";

    uploadResource("favorited_events",
      FavoriteResourceProvider.getEventsContentUri(gathering.getId()),
      columns,
      map,
      false,
      false);

    // Removed so that the exhibitor rows are not given an event_id field in their bodies.
    map.remove("event_id");

    map.put("exhibitor_id", CursorRequestBody.DataType.Integer);
    columns[1] = "entity_id as exhibitor_id";

    uploadResource("favorited_exhibitors",
      FavoriteResourceProvider.getExhibitorsContentUri(gathering.getId()),
      columns,
      map,
      false,
      false);

    map.remove("exhibitor_id");
  }

  private void uploadLeads() {
    // Nothing is sent unless the "leads" feature is enabled.
    if (!gathering.getConfiguration().getFeatures().get("leads").isEnabled()) {
      return;
    }

    final Map<String, CursorRequestBody.DataType> map = new HashMap<>();
    map.put("lead_code", CursorRequestBody.DataType.String);
    map.put("notes", CursorRequestBody.DataType.String);
    map.put("scanned_at", CursorRequestBody.DataType.String);
    map.put("updated_at", CursorRequestBody.DataType.String);
    map.put("removed_at", CursorRequestBody.DataType.String);
    // custom_values is typed JSON rather than String, unlike every other field here.
    map.put("custom_values", CursorRequestBody.DataType.JSON);


    String[] columns = new String[]{"rowid as _rowid",
      "_id",
      "lead_code",
      "notes",
      "sort_scanned_at as scanned_at",
      "custom_values",
      "dirty_at as updated_at",
      "removed_at"
    };

    // Leads are the only deletable resource. A lead row that has both an _id and a removed_at is
    // sent as a DELETE instead of a PUT.
    uploadResource("leads",
      LeadProvider.getContentUri(gathering.getId()),
      columns,
      map,
      false,
      true);

  }


  /**
   * Compound, so each dirty like is POSTed. An unlike travels as a POST carrying removed_at, not
   * as a DELETE.
   */
  private void uploadLikes() {
    final Map<String, CursorRequestBody.DataType> map = new HashMap<>();
    map.put("kind", CursorRequestBody.DataType.String);
    map.put("resource_id", CursorRequestBody.DataType.Integer);
    map.put("removed_at", CursorRequestBody.DataType.String);
    map.put("updated_at", CursorRequestBody.DataType.String);

    String[] columns = new String[]{"rowid as _rowid",
      "entity_id as resource_id",
      "kind",
      "dirty_at as updated_at",
      "removed_at"
    };

    uploadResource("likes",
      LikeProvider.getContentUri(gathering.getId()),
      columns,
      map,
      true,
      false);
  }

  private void uploadMessageStates() {
    final Map<String, CursorRequestBody.DataType> map = new HashMap<>();
    map.put("updated_at", CursorRequestBody.DataType.String);
    map.put("removed_at", CursorRequestBody.DataType.String);

    // Aliasing message_id to _id means a row with a message_id is PUT to messages/{message_id},
    // carrying only its timestamps.
    String[] columns = new String[]{"rowid as _rowid",
      "message_id AS _id",
      "dirty_at as updated_at",
      "removed_at"
    };

    uploadResource("messages",
      MessageViewProvider.getContentUri(gathering.getId()),
      columns,
      map,
      false,
      false);
  }

  private void uploadNewsStoryStates() {
    final Map<String, CursorRequestBody.DataType> map = new HashMap<>();
    map.put("updated_at", CursorRequestBody.DataType.String);

    // Same pattern as messages: news_story_id becomes the _id used in the PUT URI, and only
    // updated_at is mapped.
    String[] columns = new String[]{"rowid as _rowid",
      "news_story_id as _id",
      "dirty_at as updated_at"
    };

    uploadResource("news_stories",
      NewsStoryViewsProvider.getContentUri(gathering.getId()),
      columns,
      map,
      false,
      false);
  }


  /**
   * Compound and without removed_at, so every changed rating is POSTed with its current amount.
   */
  private void uploadRatingStates() {
    final Map<String, CursorRequestBody.DataType> map = new HashMap<>();
    map.put("updated_at", CursorRequestBody.DataType.String);
    map.put("kind", CursorRequestBody.DataType.String);
    map.put("amount", CursorRequestBody.DataType.Integer);
    map.put("resource_id", CursorRequestBody.DataType.Integer);

    String[] columns = new String[]{"rowid as _rowid",
      "resource_id",
      "dirty_at as updated_at",
      "kind",
      "amount"
    };

    uploadResource("ratings",
      RatingProvider.getContentUri(gathering.getId()),
      columns,
      map,
      true,
      false);
  }

  /**
   * Compound, so notes are always POSTed even though _id is in the default projection.
   */
  private void uploadNotes() {
    final Map<String, CursorRequestBody.DataType> map = new HashMap<>();
    map.put("path", CursorRequestBody.DataType.String);
    map.put("title", CursorRequestBody.DataType.String);
    map.put("text", CursorRequestBody.DataType.String);
    map.put("updated_at", CursorRequestBody.DataType.String);
    map.put("removed_at", CursorRequestBody.DataType.String);

    String[] columns = new String[]{"rowid as _rowid",
      "_id",
      "path",
      "title",
      "text",
      "dirty_at as updated_at",
      "removed_at"
    };

    uploadResource("notes",
      NoteProvider.getContentUri(gathering.getId()),
      columns,
      map,
      true,
      false);
  }

  private void uploadPersonalEvents() {
    final Map<String, CursorRequestBody.DataType> map = new HashMap<>();
    map.put("uuid", CursorRequestBody.DataType.String);
    map.put("name", CursorRequestBody.DataType.String);
    map.put("description", CursorRequestBody.DataType.String);
    map.put("start_date", CursorRequestBody.DataType.String);
    map.put("end_date", CursorRequestBody.DataType.String);
    map.put("updated_at", CursorRequestBody.DataType.String);
    map.put("removed_at", CursorRequestBody.DataType.String);

    // starts_at and ends_at are renamed to the start_date and end_date keys used in the map. _id
    // selects POST or PUT.
    String[] columns = new String[]{"rowid as _rowid",
      "_id",
      "uuid",
      "name",
      "description",
      "starts_at AS start_date",
      "ends_at AS end_date",
      "dirty_at as updated_at",
      "removed_at"
    };

    uploadResource("personal_events",
      PersonalEventProvider.getContentUri(gathering.getId()),
      columns,
      map,
      false,
      false);
  }

  /**
   * Writes the response row's mapped fields and then a survey_answers array. The array holds one
   * object per answer row matching the same survey and event.
   */
  private class SurveyResponseRequestBody extends CursorRequestBody {
    public SurveyResponseRequestBody(Cursor cursor, Map<String, DataType> mapping) {
      super(cursor, mapping);
    }

    @Override
    public void writeJsonObjectFromCursor(JsonWriter writer) throws IOException {
      writer.beginObject();

      // cursor and mapping are the fields inherited from CursorRequestBody; the cursor stays on
      // the current response row.
      writeJsonFromCursor(writer, cursor, mapping);

      writer.name("survey_answers");
      writer.beginArray();

      writeAnswersJson(writer);

      writer.endArray();
      writer.endObject();
    }

    private void writeAnswersJson(JsonWriter writer) throws IOException {
      // These values come from the response cursor.
      String surveyId = cursor.getString(cursor.getColumnIndex("survey_id"));
      String eventId = cursor.getString(cursor.getColumnIndex("event_id"));

      Cursor answers = null;

      try {
        // SQL equality never matches NULL, so responses without an event need the IS NULL form.
        // That form also binds only surveyId.
        if (eventId != null) {
          answers = contentResolver.query(
            SurveyAnswerProvider.getContentUri(gathering.getId()),
            new String[]{"survey_question_id", "answer"},
            "survey_id = ? AND event_id = ?",
            new String[]{surveyId, eventId},
            null);
        } else {
          answers = contentResolver.query(
            SurveyAnswerProvider.getContentUri(gathering.getId()),
            new String[]{"survey_question_id", "answer"},
            "survey_id = ? AND event_id IS NULL",
            new String[]{surveyId},
            null);
        }

        // A null answers cursor leaves survey_answers as an empty array.
        if (answers != null) {
          Map map = new HashMap();
          map.put("survey_question_id", CursorRequestBody.DataType.Integer);
          map.put("answer", CursorRequestBody.DataType.String);

          while (answers.moveToNext()) {
            writer.beginObject();

            writeJsonFromCursor(writer, answers, map);

            writer.endObject();
          }
        }
      } finally {
        if (answers != null) {
          answers.close();
        }
      }
    }
  }

  private void uploadSurveyResponses() {
    final Map<String, CursorRequestBody.DataType> map = new HashMap();
    map.put("survey_id", CursorRequestBody.DataType.Integer);
    map.put("event_id", CursorRequestBody.DataType.Integer);
    map.put("meeting_id", CursorRequestBody.DataType.Integer);
    map.put("updated_at", CursorRequestBody.DataType.String);

    String[] columns = new String[]{
      "rowid as _rowid",
      "_id",
      "survey_id",
      "event_id",
      "meeting_id",
      "dirty_at as updated_at"
    };

    // Replaces the default builder so that each response row is wrapped in
    // SurveyResponseRequestBody.
    CursorRequestBodyBuilder bodyBuilder = new CursorRequestBodyBuilder() {
      @Override
      public RequestBody buildRequestBody(Cursor cursor) {
        return new SurveyResponseRequestBody(cursor, map);
      }
    };

    uploadResource("survey_responses",
      SurveyResponseProvider.getContentUri(gathering.getId()),
      columns,
      bodyBuilder,
      false,
      false);
  }

  /**
   * Default projection: all columns, with rowid and dirty_at added under the aliases _rowid and
   * updated_at.
   */
  private void uploadResource(
    String resource,
    Uri uri,
    Map<String, CursorRequestBody.DataType> map,
    Boolean isCompound,
    Boolean isDeletable) {

    String[] columns = new String[]{"rowid as _rowid", "*", "dirty_at as updated_at"};

    uploadResource(resource, uri, columns, map, isCompound, isDeletable);
  }

  private void uploadResource(
    String resource,
    Uri uri,
    String[] columns,
    final Map<String, CursorRequestBody.DataType> map,
    Boolean isCompound,
    Boolean isDeletable) {

    // Wraps the map in a builder that makes a plain CursorRequestBody for each row.
    CursorRequestBodyBuilder bodyBuilder = new CursorRequestBodyBuilder() {
      @Override
      public RequestBody buildRequestBody(Cursor cursor) {
        return new CursorRequestBody(cursor, map);
      }
    };

    uploadResource(resource, uri, columns, bodyBuilder, isCompound, isDeletable);
  }

  private void uploadResource(
    String resource,
    Uri uri,
    String[] columns,
    CursorRequestBodyBuilder bodyBuilder,
    Boolean isCompound,
    Boolean isDeletable) {

    // Only rows with dirty_at set are sent; clearing dirty_at after a success is what stops a row
    // from being sent again.
    Cursor cursor = contentResolver.query(uri,
      columns,
      "dirty_at IS NOT NULL",
      null,
      null);

    if (cursor != null) {
      // Both indexes are -1 when the projection lacks the column. A missing _id sends every row to
      // the POST branch, and a missing removed_at rules out DELETE.
      int idIndex = cursor.getColumnIndex("_id");
      int removedAtIndex = cursor.getColumnIndex("removed_at");

      Log.d(getClass().getCanonicalName(), TextUtils.join(",", cursor.getColumnNames()));

      while (cursor.moveToNext()) {
        GatheringConfiguration configuration = gathering.getConfiguration();
        Response response = null;

        try {
          // Rows without a server id (or compound resources) are created; others are updated or deleted.
          if (isCompound || idIndex < 0 || cursor.isNull(idIndex)) {
            response = gathering.getEndpoint()
              .post(configuration.getResourceUri(resource),
                bodyBuilder.buildRequestBody(cursor));
          } else if(isDeletable && removedAtIndex > -1 && !cursor.isNull(removedAtIndex)) {
            // The DELETE body carries only the two timestamps, not the resource's own fields.
            final Map<String, CursorRequestBody.DataType> deleteMap = new HashMap<>();
            deleteMap.put("updated_at", CursorRequestBody.DataType.String);
            deleteMap.put("removed_at", CursorRequestBody.DataType.String);

            response = gathering.getEndpoint()
                    .delete(configuration.getResourceUri(resource,
                                    cursor.getLong(idIndex)),
                            new CursorRequestBody(cursor, deleteMap));
          } else {
            response = gathering.getEndpoint()
              .put(configuration.getResourceUri(resource,
                  cursor.getLong(idIndex)),
                bodyBuilder.buildRequestBody(cursor));
          }

          // dirty_at is cleared by rowid, since _id is null for rows the server has not yet
          // assigned. A failed or missing response leaves the row dirty for a later upload.
          if (response != null && response.isSuccessful()) {
            ContentValues values = new ContentValues(1);
            values.putNull("dirty_at");

            contentResolver.update(uri, values,
              "rowid = ?",
              new String[] { cursor.getString(cursor.getColumnIndex("_rowid")) });
          }
        } catch (IOException e) {
          // The row stays dirty and the loop moves on to the next row.
          e.printStackTrace();
        } finally {
          if (response != null) {
            // The response body is closed so that its connection is released.
            response.body().close();
          }
        }
      }

      // getCount is the number of dirty rows found, not the number that succeeded, so the
      // dependency reloads whenever anything was attempted.
      if (cursor.getCount() > 0) {
        gathering.getConfiguration()
          .getResourceDependency(resource)
          .load(context, resources);
      }

      cursor.close();
    }
  }
}
