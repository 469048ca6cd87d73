/*
 * Holds one query's state while a content provider fills it in. The constructor keeps the caller's
 * URI match, projection, selection, arguments and sort order. The append and set methods add
 * tables, joins, conditions, grouping, a limit and DISTINCT. query or unionQuery then assembles
 * the SQL in the order SELECT, FROM, WHERE, GROUP BY, ORDER BY, LIMIT and runs it on the given
 * database.
 */
package com.zenmebex.android.data;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Builds one provider query from the caller's arguments and the FROM, WHERE and GROUP BY parts the
 * provider adds. Every WHERE part, the caller's selection included, is parenthesised and ANDed.
 * Example: appendWhere("a = 1 OR b = 2") with selection "c = ?" gives
 * "WHERE (a = 1 OR b = 2) AND (c = ?)".
 */
public class QueryExecution {

    final Uri uri;
    final int match;
    final String[] projection;
    final String selection;
    final String[] selectionArgs;
    /**
     * Not final, so a provider may replace the caller's order through setSortOrder.
     */
    String sortOrder;
    final StringBuilder from = new StringBuilder();
    final List<String> wheres = new ArrayList<String>();
    String groupBy;
    String limit;
    boolean distinct;

    public QueryExecution(Uri uri, int match, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        this.uri = uri;
        this.match = match;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    public Uri getUri() { return uri; }

    public int getUriMatch() { return match; }

    public boolean isUriMatch(int... matches) {
        for (int m : matches) if (m == match) return true;
        return false;
    }

    public String[] getProjection() { return projection; }

    /**
     * True if any of the given columns is in the projection. A null projection, which means all
     * columns, answers false. For example, projection {_id, name} checked against (name, color)
     * gives true.
     */
    public boolean isProjecting(String... columns) {
        return projection != null && !Collections.disjoint(Arrays.asList(projection), Arrays.asList(columns));
    }

    /**
     * A plain substring test, so "kind" also matches a selection that mentions "kinds".
     */
    public boolean isSelecting(String text) {
        return selection != null && selection.contains(text);
    }

    /**
     * Successive parts are joined with a space, e.g. "events" then "INNER JOIN ... ON ...".
     */
    public void appendFrom(String part) {
        if (from.length() > 0) from.append(' ');
        from.append(part);
    }

    public QueryExecution appendJoin(String table, String alias, String on) {
        // The alias follows the table name: ("tracks", "t", "t._id = et.track_id") gives "INNER
        // JOIN tracks t ON t._id = et.track_id".
        return appendJoin(table + " " + alias, on);
    }

    public QueryExecution appendJoin(String table, String on) {
        appendFrom("INNER JOIN " + table + " ON " + on);
        return this;
    }

    public QueryExecution appendLeftOuterJoin(String table, String alias, String on) {
        return appendLeftOuterJoin(table + " " + alias, on);
    }

    public QueryExecution appendLeftOuterJoin(String table, String on) {
        appendFrom("LEFT OUTER JOIN " + table + " ON " + on);
        return this;
    }

    public void appendWhere(String condition) { wheres.add(condition); }

    public void setGroupBy(String groupBy) { this.groupBy = groupBy; }

    public void setLimit(String limit) { this.limit = limit; }

    public void setSortOrder(String sortOrder) { this.sortOrder = sortOrder; }

    public void setDistinct(boolean distinct) { this.distinct = distinct; }

    String buildSelect() {
        // Copies wheres so the caller's selection is never added to the list itself, and repeated
        // calls build the same text.
        List<String> conditions = new ArrayList<String>(wheres);
        if (!TextUtils.isEmpty(selection)) conditions.add(selection);
        StringBuilder sql = new StringBuilder("SELECT ");
        if (distinct) sql.append("DISTINCT ");
        // A null projection selects every column with *.
        sql.append(projection != null ? TextUtils.join(", ", projection) : "*");
        sql.append(" FROM ").append(from);
        if (!conditions.isEmpty()) sql.append(" WHERE (").append(TextUtils.join(") AND (", conditions)).append(')');
        if (!TextUtils.isEmpty(groupBy)) sql.append(" GROUP BY ").append(groupBy);
        return sql.toString();
    }

    String buildOrderAndLimit() {
        // Either part is left out when empty; sort "_id DESC" with limit "10" gives " ORDER BY _id
        // DESC LIMIT 10".
        return (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder)
                + (TextUtils.isEmpty(limit) ? "" : " LIMIT " + limit);
    }

    public String buildQuery() {
        return buildSelect() + buildOrderAndLimit();
    }

    public Cursor query(SQLiteDatabase database) {
        return database.rawQuery(buildQuery(), selectionArgs);
    }

    /**
     * The other selects carry the caller's selection too (see UnionQueryExecution), so its
     * arguments are bound once per branch. Sort order and limit apply to the whole union.
     */
    public Cursor unionQuery(SQLiteDatabase database, String... otherSelects) {
        StringBuilder sql = new StringBuilder(buildSelect());
        List<String> args = new ArrayList<String>();
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        for (String select : otherSelects) {
            sql.append(" UNION ").append(select);
            // Arguments go in branch order. With selectionArgs {"7"} and two other selects, the
            // array is {"7", "7", "7"}, one copy for each copy of the selection.
            if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        }
        sql.append(buildOrderAndLimit());
        return database.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
    }
}
