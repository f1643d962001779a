// Stand-in for LitePal's model base class, written for this project.
package org.litepal.crud;

import java.util.HashSet;
import java.util.Set;

/**
 * Updates write the fields that differ from their Java default plus those named in setToDefault,
 * each with its current value; setToDefault also resets the field, so the later of a reset and an
 * assignment wins.
 */
public class LitePalSupport {
    private final transient Set<String> toDefault = new HashSet<>();

    public boolean save() {
        return Table.of(getClass()).insert(this);
    }

    public int update(long id) {
        return Table.of(getClass()).update(this, toDefault, "id = ?", String.valueOf(id));
    }

    public int updateAll(String... conditions) {
        return Table.of(getClass()).update(this, toDefault, conditions);
    }

    public void setToDefault(String fieldName) {
        Table.of(getClass()).reset(this, fieldName);
        toDefault.add(fieldName);
    }
}
