/*
 * Built from a parent QueryExecution; its buildSelect text becomes one of the selects passed to
 * the parent's unionQuery.
 */
package com.zenmebex.android.data;

/**
 * One further branch of a parent query's UNION. It keeps the parent's URI and caller selection but
 * none of its FROM, WHERE parts, order or limit; it gets its own projection and tables.
 */
public class UnionQueryExecution extends QueryExecution {

    public UnionQueryExecution(QueryExecution parent, String[] projection) {
        super(parent.uri, parent.match, projection, parent.selection, parent.selectionArgs, null);
    }
}
