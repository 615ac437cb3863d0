/*
 * Presents a DdlUtils Table as an ITable whose columns, foreign keys and indices appear as the
 * matching adapters. Read methods wrap the table's own objects, so a setter called on a returned
 * column or key changes the table. Every add method first copies its argument through the
 * adapter's interface-based constructor and stores that copy, so the caller's object stays
 * detached from the table. The ITable constructor builds a fresh Table from any ITable
 * implementation in the same way.
 */
package com.valdanix.tool.ddl.apache;

import com.valdanix.tool.ddl.model.IColumn;
import com.valdanix.tool.ddl.model.IForeignKey;
import com.valdanix.tool.ddl.model.IIndex;
import com.valdanix.tool.ddl.model.ITable;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Table;

/**
 * 
 * 
 * @see org.apache.ddlutils.model.Table
 *
 */
public class ApacheTableAdapter implements
	ITable<ApacheColumnAdapter, ApacheIndexAdapter, ApacheForeignKeyAdapter> {
    /**
     * Wrapped table; it holds the Column, ForeignKey and Index objects that the read methods wrap.
     */
    private Table adaptee;
    
    public ApacheTableAdapter() {
	adaptee = new Table();
    }
    
    public ApacheTableAdapter(ITable table) {
	adaptee = new Table();
	setName(table.getName());
	setDescription(table.getDescription());
	
	List<? extends IColumn> columns = table.getColumns();
	List<? extends IForeignKey> foreignKeys = table.getForeignKeys();
	List<? extends IIndex> indices = table.getIndices();
	
	// Each source element is converted to an adapter here, and the add method copies it once more
	// before storing it. The new table therefore shares no column, key or index objects with the
	// source. Columns go in first, then foreign keys, then indices, each keeping its list order.
	columns.stream().map(ApacheColumnAdapter::new).forEach(this::addColumn);
	foreignKeys.stream().map(ApacheForeignKeyAdapter::new)
		.forEach(this::addForeignKey);
	indices.stream().map(ApacheIndexAdapter::new).forEach(this::addIndex);
    }
    
    public ApacheTableAdapter(Table adaptee) {
	this.adaptee = adaptee;
    }
    
    public Table getAdaptee() {
	return adaptee;
    }
    
    @Override
    public String getName() {
	return adaptee.getName();
    }
    
    public void setName(String name) {
	adaptee.setName(name);
    }
    
    @Override
    public String getDescription() {
	return adaptee.getDescription();
    }
    
    public void setDescription(String description) {
	adaptee.setDescription(description);
    }
    
    // column methods
    
    @Override
    public List<ApacheColumnAdapter> getColumns() {
	// Builds a new list of new adapters on each call. Adding to or removing from that list leaves
	// the table unchanged, but the adapters inside still write through to the table's columns.
	return Arrays.asList(adaptee.getColumns()).stream().map(ApacheColumnAdapter::new)
		.collect(Collectors.toList());
    }
    
    @Override
    public ApacheColumnAdapter getColumn(int index) {
	Column column = adaptee.getColumn(index);
	// A null column is passed through rather than wrapped.
	return column == null ? null : new ApacheColumnAdapter(column);
    }
    
    @Override
    public int getColumnCount() {
	return adaptee.getColumnCount();
    }
    
    @Override
    public void addColumn(ApacheColumnAdapter column) {
    	if(column != null) {
    	    // The argument is copied first, so later changes made through the caller's adapter do
    	    // not reach the stored column. A null argument is ignored.
    	    adaptee.addColumn(new ApacheColumnAdapter(column).getAdaptee());
    	}
    }
    
    @Override
    public void addColumn(int idx, ApacheColumnAdapter column) {
    	if(column != null) {
    	   adaptee.addColumn(idx, new ApacheColumnAdapter(column).getAdaptee());
    	}    
    }
    
    @Override
    public void addColumns(Collection<ApacheColumnAdapter> columns) {
    	if(columns != null) {
    	    // All columns are copied before any is added, and a null collection is ignored. A null
    	    // element inside the collection is not skipped here the way it is in addColumn.
    	    List<Column> apacheColumns = columns.stream().map(
		column -> new ApacheColumnAdapter(column).getAdaptee())
		.collect(Collectors.toList());
    
    	    adaptee.addColumns(apacheColumns);
    	}
    }
    
    @Override
    public ApacheColumnAdapter findColumn(String name) {
	Column column = adaptee.findColumn(name);
	return column == null ? null : new ApacheColumnAdapter(column);
    }
    
    @Override
    public void clearColumns() {
	// Removes position 0 repeatedly until the count reaches zero, so removal never depends on
	// shifting positions: three columns take three passes.
	while (adaptee.getColumnCount() > 0) {
	    adaptee.removeColumn(0);
	}
    }
    
    @Override
    public void remove(ApacheColumnAdapter column) {
	adaptee.removeColumn(new ApacheColumnAdapter(column).getAdaptee());
    }
    
    // foreign key methods
    @Override
    public List<ApacheForeignKeyAdapter> getForeignKeys() {
	return Arrays.asList(adaptee.getForeignKeys()).stream()
		.map(ApacheForeignKeyAdapter::new)
		.collect(Collectors.toList());
    }
    
    @Override
    public ApacheForeignKeyAdapter getForeignKey(int index) {
	return new ApacheForeignKeyAdapter(adaptee.getForeignKey(index));
    }
    
    @Override
    public int getForeignKeyCount() {
	return adaptee.getForeignKeyCount();
    }
    
    @Override
    public void addForeignKey(ApacheForeignKeyAdapter foreignKey) {
	if(foreignKey != null) {
	    adaptee.addForeignKey(
		    new ApacheForeignKeyAdapter(foreignKey).getAdaptee());
	}
    }
    
    @Override
    public void addForeignKey(int index, ApacheForeignKeyAdapter foreignKey) {
	if(foreignKey != null) {
            adaptee.addForeignKey(index,
    		    new ApacheForeignKeyAdapter(foreignKey).getAdaptee());
	}
    }
    
    @Override
    public void addForeignKeys(
	    Collection<ApacheForeignKeyAdapter> foreignKeys) {
	if(foreignKeys != null) {
	    // Delegates to addForeignKey for each element, so each key is copied and null elements are
	    // skipped.
	    foreignKeys.forEach(this::addForeignKey);
	}
    }
    
    @Override
    public void removeForeign(ApacheForeignKeyAdapter foreignKey) {
	if(foreignKey != null) {
	    adaptee.removeForeignKey(
		    new ApacheForeignKeyAdapter(foreignKey).getAdaptee());
	}
    }
    
    @Override
    public void removeForeign(int index) {
	adaptee.removeForeignKey(index);
    }
    
    // index methods
    @Override
    public List<ApacheIndexAdapter> getIndices() {
	// Each Index is wrapped, not copied, so the returned adapters share the table's indices.
	return Stream.of(adaptee.getIndices())
		.map(index -> new ApacheIndexAdapter(index))
		.collect(Collectors.toList());
    }
    
    @Override
    public ApacheIndexAdapter getIndex(int index) {
	return new ApacheIndexAdapter(adaptee.getIndex(index));
    }
    
    @Override
    public List<ApacheIndexAdapter> getUniqueIndices() {
	return Stream.of(adaptee.getUniqueIndices())
		.map(index -> new ApacheIndexAdapter(index))
		.collect(Collectors.toList());
    }
    
    @Override
    public int getIndexCount() {
	return adaptee.getIndexCount();
    }
    
    @Override
    public void addIndex(ApacheIndexAdapter index) {
	if(index != null ) {
	    adaptee.addIndex(new ApacheIndexAdapter(index).getAdaptee());
	}
    }
    
    @Override
    public void addIndex(int idx, ApacheIndexAdapter index) {
	if(index != null) {
	    adaptee.addIndex(idx, new ApacheIndexAdapter(index).getAdaptee());
	}
    }
    
    @Override
    public void addIndices(Collection<ApacheIndexAdapter> indices) {
	if(indices != null) {
	    indices.forEach(this::addIndex);
	}
    }
    
    @Override
    public void removeIndex(ApacheIndexAdapter index) {
	if(index != null) {
	    adaptee.removeIndex(new ApacheIndexAdapter(index).getAdaptee());
	}
    }
    
    @Override
    public void removeIndex(int idx) {
	adaptee.removeIndex(idx);
    }
    
    @Override
    public List<ApacheColumnAdapter> getPrimaryKeyColumns() {
	// As with getColumns, each returned adapter wraps the table's own Column, so setters called on
	// it change the table.
	return Stream.of(adaptee.getPrimaryKeyColumns())
		.map(ApacheColumnAdapter::new).collect(Collectors.toList());
    }
    
    @Override
    public List<ApacheColumnAdapter> getAutoIncrementColumns() {
	return Stream.of(adaptee.getAutoIncrementColumns())
		.map(ApacheColumnAdapter::new).collect(Collectors.toList());
    }
}
