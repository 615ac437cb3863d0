/*
 * Exposes a DdlUtils Column through IColumn by forwarding each getter and setter to one wrapped
 * Column. The Column constructor shares the given object, so writes through the adapter change it.
 * The IColumn constructor builds a new Column and copies the source's properties into it, so later
 * changes to the source do not reach the copy.
 */
package com.valdanix.tool.ddl.apache;

import com.valdanix.tool.ddl.model.IColumn;

import org.apache.ddlutils.model.Column;

/**
 * Apache column adapter.
 * 
 * Possible convenience methods: setSizeAndScale. setDefaultValue providing
 * various conversion possibilities.
 * 
 * 
 * @see org.apache.ddlutils.model.Column
 *
 */
public class ApacheColumnAdapter implements IColumn {
    /**
     * Wrapped column; every accessor reads or writes it directly, and getAdaptee hands out this
     * same instance.
     */
    private Column adaptee;
    
    public ApacheColumnAdapter() {
	adaptee = new Column();
    }
    
    public ApacheColumnAdapter(IColumn column) {
	adaptee = new Column();
	adaptee.setName(column.getName());
	adaptee.setDefaultValue(column.getDefaultValue());
	// Size and scale are copied only when the size is positive. For a size of 0 the new Column
	// keeps the size and scale it was created with, so the scale is dropped too: size 0 with scale
	// 2 copies no scale.
	if (column.getSize() > 0) {
	    adaptee.setSizeAndScale(column.getSize(), column.getScale());
	}
	adaptee.setTypeCode(column.getType());
	adaptee.setAutoIncrement(column.isAutoIncrement());
	adaptee.setDescription(column.getDescription());
	adaptee.setPrimaryKey(column.isPrimaryKey());
	adaptee.setRequired(column.isRequired());
    }
    
    public ApacheColumnAdapter(Column adaptee) {
	this.adaptee = adaptee;
    }
    
    public Column getAdaptee() {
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
    
    @Override
    public boolean isPrimaryKey() {
	return adaptee.isPrimaryKey();
    }
    
    public void setPrimaryKey(boolean primaryKey) {
	adaptee.setPrimaryKey(primaryKey);
    }
    
    @Override
    public boolean isRequired() {
	return adaptee.isRequired();
    }
    
    public void setRequired(boolean required) {
	adaptee.setRequired(required);
    }
    
    @Override
    public boolean isAutoIncrement() {
	return adaptee.isAutoIncrement();
    }
    
    public void setAutoIncrement(boolean autoIncrement) {
	adaptee.setAutoIncrement(autoIncrement);
    }
    
    /**
     * java.sql.Types type
     */
    @Override
    public int getType() {
	return adaptee.getTypeCode();
    }
    
    /**
     * java.sql.Types type
     */
    public void setType(int typeCode) {
	adaptee.setTypeCode(typeCode);
    }
    
    @Override
    public int getSize() {
	return adaptee.getSizeAsInt();
    }
    
    public void setSize(int size) {
	// Size and scale are set together, so the current scale is read back and kept: with size 10
	// and scale 2, setSize(12) stores 12 and 2.
	adaptee.setSizeAndScale(size, adaptee.getScale());
    }
    
    @Override
    public int getScale() {
	return adaptee.getScale();
    }
    
    public void setScale(int scale) {
	// Like setSize, but the current size is kept: size 10 with scale 2 becomes 10 and 4 after
	// setScale(4).
	adaptee.setSizeAndScale(adaptee.getSizeAsInt(), scale);
    }
    
    @Override
    public String getDefaultValue() {
	return adaptee.getDefaultValue();
    }
    
    @Override
    public Object getParsedDefaultValue() {
	return null;
    }
    
    public void setDefaultValue(String defaultValue) {
	adaptee.setDefaultValue(defaultValue);
    }

}
