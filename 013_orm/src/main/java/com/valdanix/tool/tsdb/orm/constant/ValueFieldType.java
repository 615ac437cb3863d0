/*
 * Value kinds a mapped field can be stored as, plus a lookup by name.
 */
package com.valdanix.tool.tsdb.orm.constant;

import com.valdanix.tool.tsdb.orm.exception.NotFoundException;

public enum ValueFieldType {

    DOUBLE,
    LONG,
    STRING;

    /**
     * Matching ignores case, so "long" gives LONG; unmatched text, null included, throws
     * NotFoundException.
     */
    public static ValueFieldType getType(String typeName) {
        for (ValueFieldType type : ValueFieldType.values()) {
            if (type.name().equalsIgnoreCase(typeName)) {
                return type;
            }
        }
        throw new NotFoundException("not found type: " + typeName);
    }

}
