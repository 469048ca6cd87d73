/*
 * Narrows every delete of the user's own tables to the rows the dirty_at rule allows, then hands
 * off to the shared provider delete.
 */
package com.zenmebex.android.data.providers;

import android.net.Uri;

/**
 * Base for the tables of the user's own rows, which the upload service sends to the server. Every
 * delete leaves the rows whose dirty_at is set, so reloading a resource after an upload keeps the
 * rows that have not reached the server yet.
 */
abstract class UserEntityProvider extends AbstractProvider {

    @Override int delete(int match, Uri uri, String selection, String[] selectionArgs) {
        // The selection is rewritten before the base delete runs, so every subclass's delete path
        // gets the rule without overriding delete itself.
        return super.delete(match, uri, addDirtyAtCondition(selection), selectionArgs);
    }
}
