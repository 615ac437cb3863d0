/*
 * Holds the three collaborators a platform exposes, a PlatformInfo, an SqlBuilder and a
 * JdbcModelReader, which subclasses set through the protected setters.
 */
package com.valdanix.tool.ddl.platform;

import com.valdanix.tool.ddl.Platform;
import com.valdanix.tool.ddl.PlatformInfo;

public abstract class AbstractPlatform implements Platform {

    private PlatformInfo platformInfo;
    private JdbcModelReader jdbcModelReader;
    private SqlBuilder sqlBuilder;

    protected void setPlatformInfo(PlatformInfo platformInfo) {
        this.platformInfo = platformInfo;
    }

    protected void setModelReader(JdbcModelReader jdbcModelReader) {
        this.jdbcModelReader = jdbcModelReader;
    }

    protected void setSqlBuilder(SqlBuilder sqlBuilder) {
        this.sqlBuilder = sqlBuilder;
    }

    @Override
    public PlatformInfo getPlatformInfo() {
        return platformInfo;
    }

    @Override
    public SqlBuilder getSqlBuilder() {
        return sqlBuilder;
    }

    @Override
    public JdbcModelReader getModelReader() {
        // If no reader was set, a JdbcModelReaderImpl bound to this platform is created on the
        // first call and reused afterwards.
        if (jdbcModelReader == null) {
            jdbcModelReader = new JdbcModelReaderImpl(this);
        }
        return jdbcModelReader;
    }
}
