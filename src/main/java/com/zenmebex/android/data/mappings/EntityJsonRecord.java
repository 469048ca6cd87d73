/*
 * Base for records carrying a Long id, with getAssociatedRecords returning null unless a subclass
 * overrides it.
 */
package com.zenmebex.android.data.mappings;

import java.util.List;
import java.util.Map;

public abstract class EntityJsonRecord implements IJsonRecord {

  Long id;

  @Override
  public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
    return null;
  }

}
