/*
 * Writes foreign key constraints either inside a CREATE TABLE statement or as separate ALTER TABLE
 * statements, plus the matching drop statement. Both create forms share writeEmbeddedForeignKey
 * for the FOREIGN KEY ... REFERENCES clause and getForeignKeyName for the constraint name, which
 * generates a name when the key has none and shortens it to the platform's limit. Keys without a
 * foreign table name are logged and skipped instead of written.
 */
package com.valdanix.tool.ddl.platform;

import com.valdanix.tool.ddl.Platform;
import com.valdanix.tool.ddl.model.ForeignKey;
import com.valdanix.tool.ddl.model.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractForeignKeySqlBuilder extends SqlBuilderSupport implements ForeignKeySqlBuilder {

    private static final Logger logger = LoggerFactory.getLogger(AbstractForeignKeySqlBuilder.class);

    public AbstractForeignKeySqlBuilder(Platform platform) {
        super(platform);
    }

    /** {@inheritDoc} */
    @Override
    public void writeEmbeddedForeignKeysStmt(Table table) {
        // Each written key starts with writeStartOfEmbeddedStatement; a skipped key emits nothing
        // at all.
        for (int idx = 0; idx < table.getForeignKeyCount(); idx++) {
            ForeignKey fk = table.getForeignKey(idx);

            if (fk.getForeignTableName() == null) {
                logger.warn("Foreign key table is null for key " + fk);
            } else {
                writeStartOfEmbeddedStatement();
                // The CONSTRAINT name prefix is written only when the platform names embedded
                // keys; otherwise the constraint stays anonymous in the DDL.
                if (getPlatformInfo().isEmbeddedForeignKeysNamed()) {
                    append("CONSTRAINT ");
                    appendIdentifier(getForeignKeyName(table, fk));
                    append(" ");
                }
                writeEmbeddedForeignKey(fk);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void writeExternalForeignKeysCreateStmt(Table table) {
        // Writes nothing when the platform embeds foreign keys; otherwise each key gets its own
        // ALTER TABLE statement.
        if (!getPlatformInfo().isForeignKeysEmbedded()) {
            for (int idx = 0; idx < table.getForeignKeyCount(); idx++) {
                writeExternalForeignKeyCreateStmt(table, table.getForeignKey(idx));
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void writeExternalForeignKeyCreateStmt(Table table, ForeignKey foreignKey) {
        if (foreignKey.getForeignTableName() == null) {
            logger.warn("Foreign key table is null for key " + foreignKey);
        } else {
            // Produces ALTER TABLE table ADD CONSTRAINT name FOREIGN KEY (local) REFERENCES
            // foreign (column), followed by the end-of-statement text.
            append("ALTER TABLE ");
            appendIdentifier(getTableName(table));
            append(" ADD CONSTRAINT ");
            appendIdentifier(getForeignKeyName(table, foreignKey));
            append(" ");
            writeEmbeddedForeignKey(foreignKey);
            writeEndOfStatement();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void writeExternalForeignKeyDropStmt(Table table, ForeignKey foreignKey) {
        // Unlike the create method this does not check the foreign table name, as the drop only
        // needs the constraint name.
        writeTableAlterStmt(table);
        append("DROP CONSTRAINT ");
        appendIdentifier(getForeignKeyName(table, foreignKey));
        writeEndOfStatement();
    }

    /**
     * Returns the (shortened) name of the given foreign key.
     *
     * @param table       The table
     * @param fk          The foreign key
     * @return The foreign key name
     */
    @Override
    public String getForeignKeyName(Table table, ForeignKey fk) {
        String fkName = fk.getName();
        // A null or empty name counts as missing and makes a name be generated.
        boolean needsName = (fkName == null) || (fkName.length() == 0);

        if (needsName) {
            StringBuilder name = new StringBuilder();

            // For local column owner_id and foreign table person the generated part is
            // owner_id_person, passed with the FK prefix to getConstraintName.
            name.append(fk.getLocalColumnName()).append("_");
            name.append(fk.getForeignTableName());
            fkName = getPlatform().getSqlBuilder().getConstraintName(null, table, "FK", name.toString());
        }

        // Shortening applies to declared names as well as generated ones, so a long declared name
        // may appear cut down in the DDL.
        fkName = getPlatform().getSqlBuilder().shortenName(fkName, getPlatformInfo().getMaxForeignKeyNameLength());
        // The warning reports the table and the final shortened name so the generated constraint
        // can be traced.
        if (needsName) {
            logger.warn("Encountered a foreign key in table {} that has no name. will use the auto-generated and shortened name {} instead.",
                    table.getName(), fkName);
        }
        return fkName;
    }

    /**
     * Outputs the DDL to create an embedded foreign key constraint.
     *
     * @param fk The foreign key
     */
    protected void writeEmbeddedForeignKey(ForeignKey fk) {
        // Writes one local and one foreign column, as IForeignKey exposes one of each.
        append("FOREIGN KEY (");
        appendIdentifier(fk.getLocalColumnName());
        append(") REFERENCES ");
        appendIdentifier(fk.getForeignTableName());
        append(" (");
        appendIdentifier(fk.getForeignColumnName());
        append(")");
    }
}
