/*
 * Exposes a DdlUtils Index through IIndex, handling columns as plain names that are wrapped in
 * IndexColumn objects when added and unwrapped when read.
 */
package com.valdanix.tool.ddl.apache;

import com.valdanix.tool.ddl.model.IIndex;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexColumn;
import org.apache.ddlutils.model.NonUniqueIndex;
import org.apache.ddlutils.model.UniqueIndex;

/**
 * 
 * 
 * @see org.apache.ddlutils.model.Index
 *
 */
public class ApacheIndexAdapter implements IIndex {
    private Index adaptee;
    
    public ApacheIndexAdapter(IIndex index) {
	// Uniqueness is carried by which Index subclass is created, and isUnique reads it back from
	// the adaptee. The source's column names are then added in their order.
	if(index.isUnique()) {
	    adaptee = new UniqueIndex();
	} else {
	    adaptee = new NonUniqueIndex();
	}
	adaptee.setName(index.getName());
	index.getColumns().stream().forEach(this::addColumn);
	
    }
    
    public ApacheIndexAdapter(Index adaptee) {
	this.adaptee = adaptee;
    }
    
    public Index getAdaptee() {
	return adaptee;
    }
    
    @Override
    public String getName() {
	return adaptee.getName();
    }
    
    @Override
    public void addColumn(String columnName) {
	adaptee.addColumn(new IndexColumn(columnName));
    }
    
    @Override
    public List<String> getColumns() {
	// Builds a new list on each call, so adding to it does not change the index; use addColumn
	// instead.
	return Stream.of(adaptee.getColumns()).map(IndexColumn::getName)
		.collect(Collectors.toList());
    }
    
    @Override
    public boolean isUnique() {
	return adaptee.isUnique();
    }
}
