package com.zenmebex.android.data.mappings;

/**
 * A join row: id holds the id of the entity it points at (a term, speaker, survey or track), which
 * the subclass writes under that entity's column, e.g. term_id.
 */
public abstract class AssociativeJsonRecord extends EntityJsonRecord {
}
