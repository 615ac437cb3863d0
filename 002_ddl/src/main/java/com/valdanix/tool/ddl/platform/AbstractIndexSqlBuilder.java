/*
 * Writes index DDL either inside a CREATE TABLE statement or as separate CREATE INDEX statements,
 * and writes the matching DROP INDEX. Index creation writes nothing when the platform reports no
 * index support. Both create forms resolve each index column against the table with findColumn,
 * throw DDLException for a name the table lacks, and write the table's column name rather than the
 * index's spelling. Index names pass through getIndexName, which shortens them to the platform's
 * constraint name limit.
 */
package com.valdanix.tool.ddl.platform;

import com.valdanix.tool.ddl.DDLException;
import com.valdanix.tool.ddl.Platform;
import com.valdanix.tool.ddl.model.IColumn;
import com.valdanix.tool.ddl.model.Index;
import com.valdanix.tool.ddl.model.Table;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractIndexSqlBuilder extends SqlBuilderSupport implements IndexSqlBuilder {

    private static final Logger logger = LoggerFactory.getLogger(AbstractIndexSqlBuilder.class);

    public AbstractIndexSqlBuilder(Platform platform) {
        super(platform);
    }

    /** {@inheritDoc} */
    @Override
    public void writeEmbeddedIndicesStmt(Table table) {
        if (getPlatformInfo().isIndicesSupported()) {
            for (int idx = 0; idx < table.getIndexCount(); idx++) {
                // Each index is introduced by writeStartOfEmbeddedStatement before its own clause
                // is written.
                writeStartOfEmbeddedStatement();
                writeEmbeddedIndexCreateStmt(table, table.getIndex(idx));
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void writeExternalIndicesCreateStmt(Table table) {
        if (getPlatformInfo().isIndicesSupported()) {
            for (int idx = 0; idx < table.getIndexCount(); idx++) {
                writeExternalIndexCreateStmt(table, table.getIndex(idx));
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void writeExternalIndexDropStmt(Table table, Index index) {
        // One flag picks both the prefix and the suffix: ALTER-style platforms get the table alter
        // text followed by DROP INDEX name, the rest get DROP INDEX name ON table, so exactly one
        // form is produced.
        if (getPlatformInfo().isAlterTableForDropUsed()) {
            writeTableAlterStmt(table);
        }

        append("DROP INDEX ");
        appendIdentifier(getIndexName(index));
        if (!getPlatformInfo().isAlterTableForDropUsed()) {
            append(" ON ");
            appendIdentifier(getTableName(table));
        }
        writeEndOfStatement();
    }

    /**
     * Writes an embeddable index create statement. This statement is for use
     * within an CREATE/ALTER TABLE statement.
     *
     * @param table The table
     * @param index The index
     */
    protected void writeEmbeddedIndexCreateStmt(Table table, Index index) {
        // Only an index with a non-empty name gets a CONSTRAINT clause; an unnamed one is written
        // anonymously.
        if ((index.getName() != null) && (index.getName().length() > 0)) {
            append(" CONSTRAINT ");
            appendIdentifier(getIndexName(index));
        }
        // Unique indices are written as UNIQUE (cols) and all others as INDEX (cols).
        if (index.isUnique()) {
            append(" UNIQUE");
        } else {
            append(" INDEX ");
        }
        append(" (");

        int len = index.getColumns().size();

        for (int idx = 0; idx < len; idx++) {
            List<String> columns = index.getColumns();
            String colName = columns.get(idx);
            // findColumn ignores case, so an index listing id matches a column named ID, and the
            // column's own name is what gets written.
            IColumn col = table.findColumn(colName);

            // A column the table lacks stops generation with DDLException naming the column, index
            // and table.
            if (col == null) {
                throw new DDLException(
                        "Invalid column '" + colName + "' on index " + index.getName() + " for table " + table.getName());
            }
            if (idx > 0) {
                append(",");
            }
            appendIdentifier(getColumnName(col));
        }
        append(")");
    }

    /**
     * Writes an external index create statement.
     *
     * @param table The table
     * @param index The index
     */
    @Override
    public void writeExternalIndexCreateStmt(Table table, Index index) {
        if (getPlatformInfo().isIndicesSupported()) {
            // An index with a null name is logged and skipped, since CREATE INDEX needs a name to
            // write.
            if (index.getName() == null) {
                logger.warn("Cannot write unnamed index " + index);
            } else {
                // Builds CREATE [UNIQUE] INDEX name ON table (col,...) and closes it with the
                // end-of-statement text.
                append("CREATE");
                if (index.isUnique()) {
                    append(" UNIQUE");
                }
                append(" INDEX ");
                appendIdentifier(getIndexName(index));
                append(" ON ");
                appendIdentifier(getTableName(table));
                append(" (");

                int len = index.getColumns().size();

                for (int idx = 0; idx < len; idx++) {
                    String colName = index.getColumns().get(idx);
                    IColumn col = table.findColumn(colName);

                    if (col == null) {
                        throw new DDLException("Invalid column '" + colName + "' on index " + index.getName()
                                + " for table " + table.getName());
                    }
                    if (idx > 0) {
                        append(",");
                    }
                    appendIdentifier(getColumnName(col));
                }
                append(")");
                writeEndOfStatement();
            }
        }
    }

    /**
     * Returns the (shortened) name of the given index.
     *
     * @param index The index
     * @return The index name
     */
    protected String getIndexName(Index index) {
        // Both embedded and external forms use the constraint name limit, so they write the same
        // shortened name for an index.
        return getPlatform().getSqlBuilder().shortenName(index.getName(),
                getPlatformInfo().getMaxConstraintNameLength());
    }
}
