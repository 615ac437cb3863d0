/*
 * Tests for the DDL model classes and their adapters onto Apache DdlUtils. Helper factories build
 * an employee table with sized and unsized columns, one unique index and a foreign key to a
 * department table. One test renders MySQL DDL through DdlUtils, checks the exact statements and
 * runs them on a live MariaDB. Another checks that edits made through the adapters land on the
 * wrapped DdlUtils table, and a third pins down what Table.equals counts.
 */
package com.valdanix.tool.ddl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import org.apache.ddlutils.Platform;
import org.apache.ddlutils.PlatformFactory;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.NonUniqueIndex;
import org.junit.jupiter.api.Test;

import com.valdanix.tool.ddl.apache.ApacheColumnAdapter;
import com.valdanix.tool.ddl.apache.ApacheForeignKeyAdapter;
import com.valdanix.tool.ddl.apache.ApacheIndexAdapter;
import com.valdanix.tool.ddl.apache.ApacheTableAdapter;
import com.valdanix.tool.ddl.model.Column;
import com.valdanix.tool.ddl.model.ForeignKey;
import com.valdanix.tool.ddl.model.Index;
import com.valdanix.tool.ddl.model.Table;

class TableDdlTest {

    /**
     * A single statement drops both tables; it runs before and after the live run, so leftovers
     * from an aborted run do not block CREATE TABLE.
     */
    private static final String DROP = "DROP TABLE IF EXISTS ddl002_emp, ddl002_dept";

    /**
     * Primary-key columns are also marked required, which turns id into INTEGER NOT NULL in the
     * expected DDL; every other column stays nullable.
     */
    static Column column(String name, int type, int size, int scale, boolean pk) {
        Column c = new Column();
        c.setName(name);
        c.setType(type);
        c.setSize(size);
        c.setScale(scale);
        c.setPrimaryKey(pk);
        c.setRequired(pk);
        return c;
    }

    /**
     * Every index built here is unique and covers a single column.
     */
    static Index index(String name, String column) {
        Index index = new Index();
        index.setName(name);
        index.setUnique(true);
        index.addColumn(column);
        return index;
    }

    /**
     * Every key references ddl002_dept.id; only the key name and the local column vary.
     */
    static ForeignKey fk(String name, String local) {
        ForeignKey fk = new ForeignKey();
        fk.setName(name);
        fk.setForeignTableName("ddl002_dept");
        fk.setForeignColumnName("id");
        fk.setLocalColumnName(local);
        return fk;
    }

    /**
     * Covers the size cases: name and pay get size 0 to exercise the unsized VARCHAR and DECIMAL
     * paths, beside VARCHAR(20) and DECIMAL(10,2).
     */
    static Table emp() {
        Table emp = new Table();
        emp.setName("ddl002_emp");
        emp.addColumn(column("id", Types.INTEGER, 0, 0, true));
        emp.addColumn(column("code", Types.VARCHAR, 20, 0, false));
        emp.addColumn(column("name", Types.VARCHAR, 0, 0, false));
        emp.addColumn(column("pay", Types.DECIMAL, 0, 0, false));
        emp.addColumn(column("rate", Types.DECIMAL, 10, 2, false));
        emp.addColumn(column("dept_id", Types.INTEGER, 0, 0, false));
        emp.addIndex(index("ddl002_emp_code", "code"));
        emp.addForeignKey(fk("ddl002_fk_dept", "dept_id"));
        return emp;
    }

    @Test
    void modelTableGivesMySqlDdlThatRunsOnMariaDb() throws Exception {
        Table dept = new Table();
        dept.setName("ddl002_dept");
        dept.addColumn(column("id", Types.INTEGER, 0, 0, true));

        Database db = new Database();
        db.setName("test");
        // getAdaptee hands the wrapped DdlUtils table to the Database, so the model tables are
        // rendered by DdlUtils itself.
        db.addTable(new ApacheTableAdapter(dept).getAdaptee());
        db.addTable(new ApacheTableAdapter(emp()).getAdaptee());
        Platform platform = PlatformFactory.createNewPlatformInstance("MySQL");
        String sql = platform.getCreateTablesSql(db, false, false);

        // Runs of whitespace are collapsed to one space, so the checks do not depend on the
        // platform's line breaks or indentation.
        String flat = sql.replaceAll("\\s+", " ");
        assertTrue(flat.contains("CREATE TABLE ddl002_dept ( id INTEGER NOT NULL, PRIMARY KEY (id) );"), sql);
        // unsized VARCHAR takes the platform's default size, unsized DECIMAL stays bare
        assertTrue(flat.contains("CREATE TABLE ddl002_emp ( id INTEGER NOT NULL, code VARCHAR(20) NULL,"
                + " name VARCHAR(254) NULL, pay DECIMAL, rate DECIMAL(10,2), dept_id INTEGER, PRIMARY KEY (id) );"), sql);
        // A unique model index is expected as CREATE UNIQUE INDEX, and the foreign key as a
        // separate ALTER TABLE after both tables.
        assertTrue(flat.contains("CREATE UNIQUE INDEX ddl002_emp_code ON ddl002_emp (code);"), sql);
        assertTrue(flat.contains("ALTER TABLE ddl002_emp ADD CONSTRAINT ddl002_fk_dept"
                + " FOREIGN KEY (dept_id) REFERENCES ddl002_dept (id);"), sql);

        // Needs a running MariaDB with a test database reachable with these credentials.
        try (Connection conn = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
                Statement st = conn.createStatement()) {
            st.execute(DROP);
            try {
                // evaluateBatch returns the number of failed statements, so 0 means every
                // generated statement ran.
                assertEquals(0, platform.evaluateBatch(conn, sql, false));
                DatabaseMetaData meta = conn.getMetaData();
                // The live schema must show the key from dept_id to ddl002_dept, and the unsized
                // name column must be created at the platform default of 254.
                try (ResultSet rs = meta.getImportedKeys("test", null, "ddl002_emp")) {
                    assertTrue(rs.next());
                    assertEquals("ddl002_dept", rs.getString("PKTABLE_NAME"));
                    assertEquals("dept_id", rs.getString("FKCOLUMN_NAME"));
                }
                try (ResultSet rs = meta.getColumns("test", null, "ddl002_emp", "name")) {
                    assertTrue(rs.next());
                    assertEquals(254, rs.getInt("COLUMN_SIZE"));
                }
            } finally {
                // Runs even when an assertion fails, so the next run starts without the tables.
                st.execute(DROP);
            }
        }
    }

    @Test
    void changesThroughAdaptersReachTheDdlUtilsTable() {
        // Edits go through the adapter while the assertions read the raw DdlUtils table, which
        // proves that changes write through.
        org.apache.ddlutils.model.Table raw = new org.apache.ddlutils.model.Table();
        ApacheTableAdapter table = new ApacheTableAdapter(raw);
        table.setName("t");
        // Copies emp's six columns over from a second adapter that wraps the model table.
        table.addColumns(new ApacheTableAdapter(emp()).getColumns());
        table.addIndex(new ApacheIndexAdapter(new NonUniqueIndex()));
        table.addForeignKey(new ApacheForeignKeyAdapter());

        // A lookup by CODE is expected to find column code despite the case, and the size set here
        // is read back as 40 on the raw column.
        table.findColumn("CODE").setSize(40);
        table.getColumn(2).setRequired(true);
        table.getIndex(0).addColumn("name");
        ApacheForeignKeyAdapter fk = table.getForeignKey(0);
        fk.setForeignColumnName("id");
        fk.setLocalColumnName("dept_id");

        assertEquals("t", raw.getName());
        assertEquals(6, raw.getColumnCount());
        assertEquals(40, raw.findColumn("code").getSizeAsInt());
        // name was built with size 0, which reaches DdlUtils as no size at all, so getSize is
        // null.
        assertNull(raw.findColumn("name").getSize());
        assertTrue(raw.getColumn(2).isRequired());
        assertEquals("name", raw.getIndex(0).getColumn(0).getName());
        assertFalse(raw.getIndex(0).isUnique());
        assertEquals(1, raw.getForeignKey(0).getReferenceCount());
        assertEquals("dept_id", raw.getForeignKey(0).getFirstReference().getLocalColumnName());
        // Only id was built as a primary key, so it heads getPrimaryKeyColumns.
        assertEquals("id", table.getPrimaryKeyColumns().get(0).getName());

        // removal goes by equality, so an unsized column's copy must still match it
        table.remove(table.findColumn("pay"));
        assertNull(raw.findColumn("pay"));
        // Clearing through the adapter empties the raw table too.
        table.clearColumns();
        assertEquals(0, raw.getColumnCount());
    }

    @Test
    void equalsCountsColumnOrderButNotIndexOrForeignKeyOrder() {
        // b gets the same extra index and key as a, but inserted at position 0, plus a different
        // description. Equal objects and equal hash codes are still expected, so index order, key
        // order and description do not count.
        Table a = emp();
        Table b = emp();
        a.addIndex(index("i2", "name"));
        b.addIndex(0, index("i2", "name"));
        a.addForeignKey(fk("fk2", "id"));
        b.addForeignKey(0, fk("fk2", "id"));
        b.setDescription("other");
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());

        // Since i2 was inserted at 0, b.getIndex(1) is ddl002_emp_code; adding pay to it changes
        // index content, which does count.
        b.getIndex(1).addColumn("pay");
        assertNotEquals(a, b);

        Table c = emp();
        // Inserting code at 0 shifts the old code entry to position 2, which is then removed. The
        // column count still matches emp but the order differs, so the tables must be unequal.
        c.addColumn(0, c.findColumn("code"));
        c.getColumns().remove(2);
        assertEquals(c.getColumnCount(), emp().getColumnCount());
        assertNotEquals(emp(), c);
    }
}
