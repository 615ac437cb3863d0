/*
 * Writes the column part of a CREATE TABLE statement through the append helpers inherited from
 * SqlBuilderSupport, reading platform differences from the PlatformInfo. writeColumns walks the
 * table's columns, and for each one writeColumn emits the quoted name, the native SQL type with
 * size or precision, an optional DEFAULT clause, NOT NULL and, last, the auto-increment text that
 * each subclass supplies through writeColumnAutoIncrement. Default values pass through overridable
 * hooks so a platform can rewrite the value before it is written.
 */
package com.valdanix.tool.ddl.platform;

import com.valdanix.tool.ddl.DDLException;
import com.valdanix.tool.ddl.Platform;
import com.valdanix.tool.ddl.model.Column;
import com.valdanix.tool.ddl.model.Table;
import com.valdanix.tool.ddl.model.TypeMap;

import java.sql.Types;
import java.util.List;

public abstract class AbstractColumnSqlBuilder extends SqlBuilderSupport implements ColumnSqlBuilder {

    public AbstractColumnSqlBuilder(Platform platform) {
        super(platform);
    }

    /** {@inheritDoc} */
    @Override
    public void writeColumn(Table table, Column column) {
        // The pieces are written in the order they appear in the SQL, so reordering these calls
        // changes the generated column definition.
        appendIdentifier(getColumnName(column));
        append(" ");
        writeSqlType(column);
        writeColumnDefaultValueStmt(column);
        writeColumnNotNullableStmt(column);
        writeColumnAutoIncrementStmt(column);
    }

    @Override
    public void writeColumnDefaultValueStmt(Column column) {
        // Platforms without support for defaults on long types reject them for
        // LONGVARCHAR and LONGVARBINARY columns.

        Object parsedDefault = column.getParsedDefaultValue();

        // The parsed default only decides whether a default exists; the text written later comes
        // from the raw default string.
        if (parsedDefault != null) {
            // Throws instead of omitting the default, so a long-type column with a default stops
            // generation on such platforms.
            if (!getPlatformInfo().isDefaultValuesForLongTypesSupported()
                    && ((column.getType() == Types.LONGVARCHAR) || (column.getType() == Types.LONGVARBINARY))) {
                throw new DDLException("The platform does not support default values for LONGVARCHAR or LONGVARBINARY columns");
            }

            if (isValidDefaultValue(column.getDefaultValue(), column.getType())) {
                append(" DEFAULT ");
                writeColumnDefaultValue(column);
            }
        }
    }

    protected void writeColumnDefaultValue(Column column) {
        writeDefaultValue(getNativeDefaultValue(column), column.getType());
    }

    protected String getNativeDefaultValue(Column column) {
        return column.getDefaultValue();
    }

    protected void writeDefaultValue(Object defaultValue, int typeCode) {
        if (defaultValue != null) {
            // Numeric types are written bare and every other type is escaped and wrapped in the
            // platform's value quote token; with the token ' the default abc on a VARCHAR column
            // becomes 'abc', while 42 on an INTEGER column stays 42.
            boolean shouldUseQuotes = !TypeMap.isNumericType(typeCode);

            if (shouldUseQuotes) {
                append(getPlatformInfo().getValueQuoteToken());
                append(getPlatform().getSqlBuilder().escapeStringValue(defaultValue.toString()));
                append(getPlatformInfo().getValueQuoteToken());
            } else {
                append(defaultValue.toString());
            }
        }
    }

    protected boolean isValidDefaultValue(String defaultSpec, int typeCode) {
        // A null spec is never valid; an empty spec is valid only for types that are neither
        // numeric nor date-time, so an empty VARCHAR default writes DEFAULT '' while an empty
        // INTEGER or DATE default writes no DEFAULT clause.
        return (defaultSpec != null) && ((defaultSpec.length() > 0) || (!TypeMap.isNumericType(typeCode)
                && !TypeMap.isDateTimeType(typeCode)));
    }

    /** {@inheritDoc} */
    @Override
    public void writeColumns(Table table) {
        List<Column> columns = table.getColumns();
        int columnCount = columns.size();

        // Puts a comma between definitions but none after the last, so three columns get two
        // commas and a table without columns writes nothing.
        for (int idx = 0; idx < columnCount; idx++) {
            writeColumn(table, columns.get(idx));
            if (idx < columnCount - 1) {
                append(",");
            }
        }
    }

    protected abstract void writeColumnAutoIncrement(Column column);

    protected void writeSqlType(Column column) {
        String nativeType = getPlatformInfo().getNativeType(column.getType());
        // A native type may hold a {0} placeholder marking where the size belongs; the text before
        // it is written first and the text after it last, and without a placeholder the size
        // follows the whole type name.
        int sizePos = nativeType.indexOf("{0}");

        append(sizePos >= 0 ? nativeType.substring(0, sizePos) : nativeType);

        int sizeSpec = column.getSize();

        // A size of zero or less falls back to the platform's default size for the type; if that
        // is not positive either, no size is written.
        if (sizeSpec <= 0) {
            sizeSpec = getPlatformInfo().getDefaultSize(column.getType());
        }
        if (sizeSpec > 0) {
            // Sized types get one number and precision-and-scale types get two, so a native type
            // NUMERIC with size 10 and scale 2 becomes NUMERIC(10,2); a type with neither gets no
            // parentheses.
            if (getPlatformInfo().hasSize(column.getType())) {
                append("(");
                append(sizeSpec);
                append(")");
            } else if (getPlatformInfo().hasPrecisionAndScale(column.getType())) {
                append("(");
                append(sizeSpec);
                append(",");
                append(column.getScale());
                append(")");
            }
        }

        append(sizePos >= 0 ? nativeType.substring(sizePos + "{0}".length()) : "");
    }

    protected void writeColumnNotNullableStmt(Column column) {
        if (column.isRequired()) {
            append(" NOT NULL ");
        }
    }

    protected void writeColumnAutoIncrementStmt(Column column) {
        // Subclasses are only called for columns flagged auto-increment, so their hook need not
        // check the flag.
        if (column.isAutoIncrement()) {
            writeColumnAutoIncrement(column);
        }
    }

}
