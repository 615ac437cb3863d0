/*
 * Spring Boot tests of ItemRangeImpl grading water-quality items against item_range rows. Before
 * each test the table is emptied and refilled with six levels each of dissolved oxygen and ammonia
 * nitrogen ranges. Tests check per-item levels, the section's worst level, interval end handling,
 * the fallback when no rows match, and the rounding rules of calculateForRule.
 */
package com.valdanix.tool.water.service;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.valdanix.tool.water.api.dto.ItemRange;
import com.valdanix.tool.water.api.dto.SectionsWaterQualityTotalVO;
import com.valdanix.tool.water.api.dto.SectionsWaterQualityVO;
import com.valdanix.tool.water.api.service.ItemRangeServer;
import com.valdanix.tool.water.service.impl.ItemRangeImpl;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static com.valdanix.tool.water.api.enums.MonitorItemTypeEnum.*;
import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest
class ItemRangeImplTest {

    @Autowired
    ItemRangeServer itemRangeServer;

    @BeforeEach
    void loadRanges() {
        itemRangeServer.remove(Wrappers.emptyWrapper());
        List<ItemRange> ranges = new ArrayList<>();
        String[] levels = {"Ⅰ类", "Ⅱ类", "Ⅲ类", "Ⅳ类", "Ⅴ类", "劣Ⅴ类"};
        // Oxygen is better when higher: level 1 is 7.5 and up, level 6 below 2, and the open upper
        // ends put each boundary value in the better level.
        String[] oxygen = {"[7.5,]", "[6,7.5)", "[5,6)", "[3,5)", "[2,3)", "[,2)"};
        // Ammonia worsens as it rises, and the closed upper ends keep a boundary such as 1.5 in
        // the lower level 4.
        String[] ammonia = {"[0,0.15]", "(0.15,0.5]", "(0.5,1.0]", "(1.0,1.5]", "(1.5,2.0]", "(2.0,)"};
        // 劣Ⅴ类在前，区间端点才起决定作用
        for (int i = levels.length - 1; i >= 0; i--) {
            // Level is i + 1, so index 0 is level 1 (Ⅰ类).
            ranges.add(range(DISSOLVEDOXYGENVALUE.getKey(), i + 1, levels[i], oxygen[i]));
            ranges.add(range(AMMONIANITROGENVALUE.getKey(), i + 1, levels[i], ammonia[i]));
        }
        itemRangeServer.saveBatch(ranges);
    }

    @Test
    void ratesSectionByWorstItem() {
        SectionsWaterQualityVO oxygen = item(DISSOLVEDOXYGENVALUE.getKey(), null);
        // Oxygen has a value list instead of a single value; the mean 5.125 rounds to 5.12, which
        // falls in [5,6), level 3.
        oxygen.setValueList(List.of(5.0, 5.25));
        // Ammonia 1.2 lies in (1.0,1.5], level 4, the worst here, so it sets the section maximum.
        SectionsWaterQualityVO ammonia = item(AMMONIANITROGENVALUE.getKey(), "1.2");
        // Permanganate has no ranges loaded, so its level stays null and does not affect the
        // maximum.
        SectionsWaterQualityVO permanganate = item(PERMANGANATEVALUE.getKey(), "9");

        SectionsWaterQualityTotalVO total = itemRangeServer.getCompareLevel(List.of(oxygen, ammonia, permanganate));

        assertEquals("5.12", oxygen.getValue().toPlainString());
        assertEquals(3, oxygen.getLevelCal());
        assertEquals("Ⅲ类", oxygen.getLevelCalStr());
        assertEquals(4, ammonia.getLevelCal());
        assertNull(permanganate.getLevelCal());
        assertEquals(4, total.getLevelCalMax());
        assertEquals("Ⅳ类", total.getLevelCalMaxStr());
        // All three items stay in the total's value list, including the one without a level.
        assertEquals(3, total.getValueList().size());
    }

    @Test
    void rangeEndsAndNoRanges() {
        // 闭端取本级，开端归下一级；无界端
        SectionsWaterQualityVO closedEnd = item(AMMONIANITROGENVALUE.getKey(), "1.5");
        SectionsWaterQualityVO openEnd = item(DISSOLVEDOXYGENVALUE.getKey(), "6.00");
        SectionsWaterQualityVO openLow = item(AMMONIANITROGENVALUE.getKey(), "1.0");
        SectionsWaterQualityVO unbounded = item(DISSOLVEDOXYGENVALUE.getKey(), "-1");
        assertEquals(4, itemRangeServer.getCompareLevel(List.of(closedEnd)).getLevelCalMax());
        // 6.00 meets the closed low end of [6,7.5), level 2, while the open top of [5,6) excludes
        // it.
        assertEquals(2, itemRangeServer.getCompareLevel(List.of(openEnd)).getLevelCalMax());
        // The open low end of (1.0,1.5] excludes 1.0, so (0.5,1.0] takes it as level 3.
        assertEquals(3, itemRangeServer.getCompareLevel(List.of(openLow)).getLevelCalMax());
        // -1 fits only [,2), whose empty low end is unbounded.
        assertEquals("劣Ⅴ类", itemRangeServer.getCompareLevel(List.of(unbounded)).getLevelCalMaxStr());

        // Phosphorus has no ranges, so no level is set and the level name falls back to "-".
        SectionsWaterQualityTotalVO none = itemRangeServer.getCompareLevel(List.of(item(PHOSPHORUSVALUE.getKey(), "0.1")));
        assertNull(none.getLevelCalMax());
        assertEquals("-", none.getLevelCalMaxStr());
    }

    @Test
    void roundingRules() {
        List<Double> values = List.of(1.2345, 1.2345);
        String key = AMMONIANITROGENVALUE.getKey();
        // 特殊银行家：整数位计入有效位 3 -> 2 位小数
        assertEquals("1.23", ItemRangeImpl.calculateForRule(values, true, key, null).toPlainString());
        // 小于 1 时只算小数位
        assertEquals("0.012", ItemRangeImpl.calculateForRule(List.of(0.0125, 0.0125), true, key, null).toPlainString());
        // 普通四舍五入：bool=false 或单值
        assertEquals("1.235", ItemRangeImpl.calculateForRule(values, false, key, null).toPlainString());
        assertEquals("1.235", ItemRangeImpl.calculateForRule(List.of(1.2345), true, key, null).toPlainString());
        // 银行家：len 覆盖项目精度
        assertEquals("1.234", ItemRangeImpl.calculateForRule(values, true, PERMANGANATEVALUE.getKey(), 3).toPlainString());
        // An empty list yields null rather than zero.
        assertNull(ItemRangeImpl.calculateForRule(List.of(), true, key, null));
    }

    private static ItemRange range(String type, int level, String levelStr, String scope) {
        ItemRange r = new ItemRange();
        r.setType(type);
        r.setLevel(level);
        r.setLevelStr(levelStr);
        r.setScope(scope);
        return r;
    }

    /**
     * A null value string leaves value null, as for items graded from a value list.
     */
    private static SectionsWaterQualityVO item(String code, String value) {
        SectionsWaterQualityVO vo = new SectionsWaterQualityVO();
        vo.setItemCode(code);
        vo.setValue(value == null ? null : new BigDecimal(value));
        return vo;
    }
}
