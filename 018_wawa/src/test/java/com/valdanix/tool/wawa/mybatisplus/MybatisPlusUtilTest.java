/*
 * Checks that MybatisPlusUtil.columnsToString turns a getter method reference into its column
 * name, using the @TableField name when one is given and otherwise the underscore form of the
 * property.
 */
package com.valdanix.tool.wawa.mybatisplus;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.core.MybatisConfiguration;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import org.apache.ibatis.builder.MapperBuilderAssistant;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MybatisPlusUtilTest {

    /**
     * Entity with getters only; the lookups go through these getter references, so each mapped
     * field needs one.
     */
    @TableName("station")
    static class Station {
        private Long id;
        @TableField("station_title")
        private String name;
        private Double waterLevel;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Double getWaterLevel() {
            return waterLevel;
        }
    }

    @Test
    void columnNameOfAGetterReference() {
        // What MyBatis-Plus does when a mapper of the entity is registered.
        TableInfoHelper.initTableInfo(new MapperBuilderAssistant(new MybatisConfiguration(), ""), Station.class);

        // name maps through @TableField to station_title, waterLevel falls back to water_level,
        // and id stays id.
        assertEquals("station_title", MybatisPlusUtil.columnsToString(Station::getName));
        assertEquals("water_level", MybatisPlusUtil.columnsToString(Station::getWaterLevel));
        assertEquals("id", MybatisPlusUtil.columnsToString(Station::getId));
    }
}
