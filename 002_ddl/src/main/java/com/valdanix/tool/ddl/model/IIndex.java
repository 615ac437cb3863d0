/*
 * Declares a named index as an ordered list of column names with a uniqueness flag.
 */
package com.valdanix.tool.ddl.model;

import java.util.List;

public interface IIndex {

    public String getName();

    public void addColumn(String columnName);

    public List<String> getColumns();

    public boolean isUnique();
}
