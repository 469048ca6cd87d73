/*
 * Creates and caches one database per gathering. getDatabase turns a gathering id into a file
 * name. Under a lock on DATABASES it either returns the open database for that path or opens one
 * through a new helper. Opening a file that doesn't exist yet runs onCreate, which issues one
 * CREATE TABLE per TABLES entry. No code here closes a cached database or removes it from the map,
 * so all callers for one gathering share a single handle for the life of the process.
 */
package com.zenmebex.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * One database per gathering, named after its id. Each database is opened once and then kept open
 * for every provider call that names the same gathering.
 */
public class GatheringDatabaseOpenHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this value with the version stored in each file.
     */
    static final int VERSION = 1;

    /**
     * Keyed by database path, so a second application data folder (a fresh install) gets its own.
     */
    static final Map<String, SQLiteDatabase> DATABASES = new HashMap<String, SQLiteDatabase>();

    /**
     * Tables whose rows can repeat within one load (tracks shared by events, attendees listed by
     * two exhibitors) have no unique key on _id, so one repeated row can't roll back a whole chunk.
     * User-entity tables keep _id as a plain nullable column: rows made on the device have none
     * until the server answers, and uploads find them again by rowid.
     */
    static final String[] TABLES = {
        "events (_id INTEGER PRIMARY KEY, container_id INTEGER, location_id INTEGER, approximated INTEGER,"
            + " breakout INTEGER, registration_required INTEGER, header_image_url TEXT, header_image_link TEXT,"
            + " name TEXT, event_type TEXT, starts_at TEXT, ends_at TEXT, start_date TEXT, start_time TEXT,"
            + " end_time TEXT, time_zone_abbreviation TEXT, day TEXT, day_time TEXT, check_in_code TEXT,"
            + " check_in_type TEXT, check_in_starts_at TEXT, check_in_ends_at TEXT, credits TEXT,"
            + " description TEXT, poll_name TEXT, poll_link TEXT, position INTEGER, sort_starts_at TEXT,"
            + " sort_ends_at TEXT, search_index TEXT)",
        "events_terms (event_id INTEGER, term_id INTEGER)",
        "events_links (_id INTEGER, event_id INTEGER, name TEXT, url TEXT)",
        "events_speakers (speaker_id INTEGER, event_id INTEGER, position INTEGER)",
        "events_surveys (survey_id INTEGER, event_id INTEGER, position INTEGER)",
        "events_tracks (track_id INTEGER, event_id INTEGER)",
        "tracks (_id INTEGER, name TEXT, color TEXT, position INTEGER, track_id INTEGER)",
        "exhibitors (_id INTEGER PRIMARY KEY, feature_id INTEGER, location_id INTEGER, name TEXT, sort_name TEXT,"
            + " icon_url TEXT, header_image_url TEXT, header_image_link TEXT, website TEXT, email TEXT,"
            + " twitter TEXT, facebook_username TEXT, check_in_code TEXT, check_in_type TEXT, contact_name TEXT,"
            + " telephone TEXT, description TEXT, sponsor_level INTEGER, sponsor_level_name TEXT,"
            + " search_index TEXT)",
        "exhibitors_terms (exhibitor_id INTEGER, term_id INTEGER)",
        "exhibitors_links (_id INTEGER, exhibitor_id INTEGER, name TEXT, url TEXT)",
        "exhibitor_videos (exhibitor_id INTEGER, video_id INTEGER)",
        "attendees (_id INTEGER, exhibitor_id INTEGER, full_name TEXT, last_name TEXT, organization TEXT,"
            + " job_title TEXT, sort_name TEXT, sort_organization TEXT, avatar_image_url TEXT, photo_url TEXT,"
            + " logo_image_url TEXT, custom_values TEXT, biography_text TEXT, biography_html TEXT,"
            + " receives_messages INTEGER, lead_code TEXT)",
        "attendees_terms (attendee_id INTEGER, term_id INTEGER)",
        "attendees_links (_id INTEGER, attendee_id INTEGER, name TEXT, url TEXT)",
        "attendee_profile (_id INTEGER, custom_values TEXT, avatar_image_url TEXT, biography_html TEXT,"
            + " biography_text TEXT, prefix_name TEXT, first_name TEXT, last_name TEXT, full_name TEXT,"
            + " organization TEXT, job_title TEXT, display_email TEXT, display_telephone TEXT, website TEXT,"
            + " twitter TEXT, facebook_username TEXT, linked_in_url TEXT, display_address TEXT,"
            + " display_street TEXT, display_street2 TEXT, display_city TEXT, display_state TEXT,"
            + " display_zip TEXT, display_country TEXT, display_profile INTEGER, private_messages INTEGER)",
        "members (_id INTEGER, full_name TEXT, last_name TEXT, organization TEXT, job_title TEXT,"
            + " avatar_image_url TEXT)",
        "badges (_id INTEGER PRIMARY KEY, name TEXT, badge_description TEXT, image_url TEXT)",
        "badge_awards (_id INTEGER, attendee_id INTEGER, badge_id INTEGER)",
        "categories (_id INTEGER PRIMARY KEY, name TEXT, resource_types TEXT, groupable INTEGER,"
            + " displayable INTEGER, listable INTEGER, filterable INTEGER, position INTEGER)",
        "terms (_id INTEGER PRIMARY KEY, category_id INTEGER, name TEXT, color TEXT, position INTEGER)",
        "speakers (_id INTEGER PRIMARY KEY, full_name TEXT, last_name TEXT, bio TEXT, job_title TEXT,"
            + " event_speaker_name TEXT, organization TEXT, photo_url TEXT, kind TEXT, featured_position INTEGER)",
        "surveys (_id INTEGER, name TEXT)",
        "survey_questions (_id INTEGER, name TEXT, question_type TEXT, question_data TEXT)",
        "event_survey_answers (_id INTEGER, id INTEGER, survey_id INTEGER, survey_question_id INTEGER,"
            + " event_id INTEGER, meeting_id INTEGER, answer TEXT)",
        "videos (_id INTEGER, name TEXT, description TEXT, subhead TEXT, average_rating REAL,"
            + " universal_encoded_url TEXT, playlist_url TEXT)",
        "videos_terms (video_id INTEGER, term_id INTEGER)",
        "tasks (_id INTEGER, name TEXT, sort_name TEXT, description TEXT, due_at TEXT, sort_due_at TEXT)",
        "tasks_terms (task_id INTEGER, term_id INTEGER)",
        "tasks_links (_id INTEGER, task_id INTEGER, name TEXT, url TEXT)",
        "tweets (_id INTEGER)",
        "social_objects (_id INTEGER, kind TEXT, UNIQUE (_id, kind))",
        "social_feed (_id INTEGER, owner_type TEXT, owner_id INTEGER)",
        "locations (_id INTEGER, map_id INTEGER, name TEXT, url TEXT, address TEXT, latitude REAL,"
            + " longitude REAL)",
        "maps (_id INTEGER, name TEXT, kind TEXT, image_url TEXT, thumbnail_image_url TEXT,"
            + " background_color TEXT, margin INTEGER, zoom INTEGER, latitude REAL, longitude REAL)",
        "links (_id INTEGER, feature_id INTEGER, name TEXT, description TEXT, url TEXT, image_url TEXT)",
        "info (_id INTEGER, feature_id INTEGER, name TEXT, icon_image_url TEXT, content TEXT)",
        "comments (_id INTEGER, kind TEXT, resource_id INTEGER, text TEXT, short_text TEXT, created_at TEXT,"
            + " author_name TEXT, author_link TEXT, author_photo_url TEXT)",
        "posts (_id INTEGER, author_name TEXT, author_link TEXT, text TEXT, image_url TEXT)",
        "credit_awards (_id INTEGER, label TEXT, amount TEXT, event_id INTEGER, event_name TEXT,"
            + " awarded_at TEXT, display_awarded_at TEXT)",
        "meetings (_id INTEGER, name TEXT, location_id INTEGER, start_time TEXT, end_time TEXT)",
        "assigned_events (event_id INTEGER)",
        "check_ins (_id INTEGER, kind TEXT, resource_id INTEGER, attendee_id INTEGER, checked_in_at TEXT,"
            + " dirty_at TEXT)",
        "completed_tasks (_id INTEGER, task_id INTEGER, completed_at TEXT, removed_at TEXT, dirty_at TEXT)",
        "contacts (_id INTEGER, uuid TEXT, first_name TEXT, last_name TEXT, organization TEXT, job_title TEXT,"
            + " phone TEXT, email TEXT, note TEXT, color TEXT, person_id INTEGER, person_kind TEXT,"
            + " avatar_image_url TEXT, user_contact INTEGER, removed_at TEXT, dirty_at TEXT)",
        "favorite_resources (_id INTEGER, entity_id INTEGER, kind TEXT, removed_at TEXT, dirty_at TEXT)",
        "leads (_id INTEGER, lead_code TEXT, name TEXT, organization TEXT, job_title TEXT, scanned_at TEXT,"
            + " sort_scanned_at TEXT, notes TEXT, custom_values TEXT, removed_at TEXT, dirty_at TEXT)",
        "likes (entity_id INTEGER, kind TEXT, removed_at TEXT, dirty_at TEXT)",
        "message_views (message_id INTEGER, removed_at TEXT, dirty_at TEXT)",
        "news_story_views (news_story_id INTEGER, dirty_at TEXT)",
        "notes (_id INTEGER, path TEXT, title TEXT, text TEXT, removed_at TEXT, dirty_at TEXT)",
        "personal_events (_id INTEGER, uuid TEXT, name TEXT, description TEXT, starts_at TEXT, ends_at TEXT,"
            + " start_time TEXT, end_time TEXT, removed_at TEXT, dirty_at TEXT)",
        "ratings (resource_id INTEGER, kind TEXT, amount INTEGER, dirty_at TEXT)",
        "event_survey_responses (_id INTEGER, survey_id INTEGER, event_id INTEGER, meeting_id INTEGER,"
            + " dirty_at TEXT)",
        "resource_etags (resource_id TEXT, etag TEXT)"
    };

    /**
     * Instances are made only inside getDatabase, one for each first open of a path, and none is
     * kept after its database has been taken.
     */
    GatheringDatabaseOpenHelper(Context context, String name) {
        // No cursor factory is given, and VERSION is the schema version the framework records in
        // the file.
        super(context, name, null, VERSION);
    }

    /**
     * Returns the shared open database for the gathering and opens it on first use. A caller that
     * closed it would leave a closed database in DATABASES for every later caller of that
     * gathering.
     */
    public static SQLiteDatabase getDatabase(Context context, long gatheringId) {
        // For gathering id 42 the file name is "gathering_42.db", and getDatabasePath resolves it
        // inside the app's own databases folder. The full path, not the id, is the cache key.
        String name = "gathering_" + gatheringId + ".db";
        String path = context.getDatabasePath(name).getPath();
        // The lookup, the open and the put all happen under one lock. Two threads asking for the
        // same gathering at once therefore can't both open the file and each cache a handle of
        // their own. The lock also serialises opens of different gatherings.
        synchronized (DATABASES) {
            SQLiteDatabase database = DATABASES.get(path);
            // A null entry is the only case that opens a file; after that, the same object is
            // returned for this path.
            if (database == null) {
                // getWritableDatabase creates the file and runs onCreate when the file is missing.
                // The framework database it returns is wrapped in the net.sqlcipher SQLiteDatabase
                // type that QueryExecution runs its queries against. The helper itself is dropped
                // once this line completes.
                database = new SQLiteDatabase(
                    new GatheringDatabaseOpenHelper(context.getApplicationContext(), name).getWritableDatabase());
                DATABASES.put(path, database);
            }
            return database;
        }
    }

    /**
     * SQLiteOpenHelper calls this only for a new file and runs it inside its own transaction, so a
     * failing statement leaves neither a partly built schema nor a recorded version.
     */
    @Override
    public void onCreate(android.database.sqlite.SQLiteDatabase db) {
        // The order of TABLES does not matter, because no entry declares a foreign key.
        for (String table : TABLES) {
            // Each TABLES entry is the text that follows CREATE TABLE, so it must begin with the
            // table name and its parenthesised columns and constraints, e.g. "likes (entity_id
            // INTEGER, kind TEXT, removed_at TEXT, dirty_at TEXT)".
            db.execSQL("CREATE TABLE " + table);
        }
    }

    /**
     * Nothing runs on a version change, so a file created under an earlier VERSION keeps its old
     * tables, and the TABLES schema applies only to newly created files.
     */
    @Override
    public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
