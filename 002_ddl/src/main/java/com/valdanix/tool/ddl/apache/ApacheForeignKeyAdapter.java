/*
 * Exposes a DdlUtils ForeignKey through the single-column IForeignKey view, where the local and
 * foreign column names are read from and written to the key's first Reference. Wrapping an
 * existing ForeignKey shares it. The IForeignKey constructor builds a new key holding exactly one
 * Reference made from the source's two column names.
 */
package com.valdanix.tool.ddl.apache;

import com.valdanix.tool.ddl.model.IForeignKey;

import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Reference;

/**
 * Apache foreign key adapter.
 * 
 * getReferences, getReference, getFirstReference, addReference
 * 
 * @see org.apache.ddlutils.model.ForeignKey
 *
 */
public class ApacheForeignKeyAdapter implements IForeignKey {
    /**
     * Wrapped key. A multi-column key may hold several references, but this adapter only reads or
     * changes the first.
     */
    private ForeignKey adaptee;
    
    public ApacheForeignKeyAdapter() {
	adaptee = new ForeignKey();
    }
    
    public ApacheForeignKeyAdapter(IForeignKey foreignKey) {
	adaptee = new ForeignKey();
	adaptee.setName(foreignKey.getName());
	adaptee.setForeignTableName(foreignKey.getForeignTableName());
	adaptee.addReference(createForeignReference(foreignKey.getForeignColumnName(), foreignKey.getLocalColumnName()));
    }
    
    private Reference createForeignReference(String foreignColumnName, String localColumnName) {
	Reference reference = new Reference();
	reference.setForeignColumnName(foreignColumnName);
	reference.setLocalColumnName(localColumnName);
	return reference;
    }
    
    public ApacheForeignKeyAdapter(ForeignKey adaptee) {
	this.adaptee = adaptee;
    }
    
    public ForeignKey getAdaptee() {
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
    public String getForeignTableName() {
	return adaptee.getForeignTableName();
    }
    
    public void setForeignTableName(String foreignTableName) {
	adaptee.setForeignTableName(foreignTableName);
    }
    
    @Override
    public String getForeignColumnName() {
	// Returns null when the key has no reference yet, rather than failing on the missing first
	// reference.
	return adaptee.getFirstReference() == null ? null
		: adaptee.getFirstReference().getForeignColumnName();
    }
    
    public void setForeignColumnName(String foreignColumnName) {
	// With no reference yet, a new one is added that holds only the foreign column name. A later
	// setLocalColumnName then fills that same first reference, so calling both setters in either
	// order yields one complete reference.
	Reference firstReference = adaptee.getFirstReference();
	if (firstReference == null) {
	    Reference reference = new Reference();
	    reference.setForeignColumnName(foreignColumnName);
	    adaptee.addReference(reference);
	} else {
	    firstReference.setForeignColumnName(foreignColumnName);
	}
    }
    
    @Override
    public String getLocalColumnName() {
	return adaptee.getFirstReference() == null ? null
		: adaptee.getFirstReference().getLocalColumnName();
    }
    
    public void setLocalColumnName(String localColumnName) {
	Reference firstReference = adaptee.getFirstReference();
	
	if (firstReference == null) {
	    Reference reference = new Reference();
	    reference.setLocalColumnName(localColumnName);
	    adaptee.addReference(reference);
	} else {
	    firstReference.setLocalColumnName(localColumnName);
	}
    }
}
