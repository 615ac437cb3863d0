/*
 * Checks lookups on MonitorItemCodeEnum and MonitorItemTypeEnum: getByKey ignores case, and the
 * lookups return null for blank, null or unknown input rather than throwing.
 */
package com.valdanix.tool.water.api.enums;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MonitorItemEnumTest {

    @Test
    void itemCodeLookups() {
        assertEquals(MonitorItemCodeEnum.W_TYNZT, MonitorItemCodeEnum.getByKey("w_tynzt"));
        assertEquals(MonitorItemCodeEnum.W_WLXHZ, MonitorItemCodeEnum.getByKey("w_wlxhz"));
        assertEquals(MonitorItemCodeEnum.W_DC_CLNA, MonitorItemCodeEnum.getByKey("W_DC_CLNA"));
        assertNull(MonitorItemCodeEnum.getByKey(" "));
        assertNull(MonitorItemCodeEnum.getByKey("w_none"));
        assertEquals(MonitorItemCodeEnum.W_TYNZT, MonitorItemCodeEnum.getByValue("太阳能状态"));
        // 同名取先声明者
        assertEquals(MonitorItemCodeEnum.W_WQ_TEMPERATUREVALUE, MonitorItemCodeEnum.getByValue("水温"));
        assertNull(MonitorItemCodeEnum.getByValue(null));
    }

    @Test
    void itemTypeLookups() {
        assertEquals(MonitorItemTypeEnum.AMMONIANITROGENVALUE, MonitorItemTypeEnum.getByKey("AMMONIANITROGENVALUE"));
        assertEquals(MonitorItemTypeEnum.AMMONIANITROGENVALUE, MonitorItemTypeEnum.getByValue("氨氮"));
        assertEquals("w_wq_nh3", MonitorItemTypeEnum.AMMONIANITROGENVALUE.getItemCode());
        // A type's item code leads back to a code enum entry, so the dissolved oxygen type
        // resolves to W_WQ_DO.
        assertEquals(MonitorItemCodeEnum.W_WQ_DO,
                MonitorItemCodeEnum.getByKey(MonitorItemTypeEnum.getByKey("dissolvedOxygenValue").getItemCode()));
        // Some types have no item code; TRANSPARENCY returns null.
        assertNull(MonitorItemTypeEnum.TRANSPARENCY.getItemCode());
        assertNull(MonitorItemTypeEnum.getByKey(null));
        assertNull(MonitorItemTypeEnum.getByValue("氨氮x"));
    }
}
