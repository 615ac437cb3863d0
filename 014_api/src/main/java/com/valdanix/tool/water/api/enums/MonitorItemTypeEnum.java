/*
 * Defines the water-quality monitoring items. Each item pairs a camelCase key, a Chinese display
 * label and an item code taken from MonitorItemCodeEnum. The static lists group keys by how they
 * are handled: needStandardList is exactly the union of BANKER_ALGORITHM and
 * SPECIAL_BANKER_ALGORITHM, and allStandardList holds every key. itemScaleMap gives the number of
 * decimal places for each key. Both lookups scan values() in declaration order and return the
 * first case-insensitive match. With @JsonFormat OBJECT, Jackson writes each constant as an object
 * built from its getters rather than as a bare name.
 */
package com.valdanix.tool.water.api.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 监测项目类型Enum
 *
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum MonitorItemTypeEnum {
    /**
     * Arguments are (key, display label, item code). The code is read from MonitorItemCodeEnum
     * when this enum is first initialized.
     */
    TEMPERATUREVALUE("temperatureValue","水温", MonitorItemCodeEnum.W_WQ_SW.getKey()),
    PHVALUE("phValue","pH值", MonitorItemCodeEnum.W_WQ_PH.getKey()),
    TURBIDITYVALUE("turbidityValue","浊度", MonitorItemCodeEnum.W_WQ_ZD.getKey()),
    CONDUCTIVITYVALUE("conductivityValue","电导率", MonitorItemCodeEnum.W_WQ_DDL.getKey()),
    DISSOLVEDOXYGENVALUE("dissolvedOxygenValue","溶解氧", MonitorItemCodeEnum.W_WQ_DO.getKey()),
    PERMANGANATEVALUE("permanganateValue","高锰酸盐", MonitorItemCodeEnum.W_WQ_PI.getKey()),
    AMMONIANITROGENVALUE("ammoniaNitrogenValue","氨氮", MonitorItemCodeEnum.W_WQ_NH3.getKey()),
    PHOSPHORUSVALUE("phosphorusValue","总磷", MonitorItemCodeEnum.W_WQ_TP.getKey()),
    TOTALNITROGENVALUE("totalNitrogenValue","总氮", MonitorItemCodeEnum.W_WQ_TN.getKey()),
    /**
     * These last two constants have no item code, so getItemCode returns null for them. Any
     * mapping to item codes must allow for that.
     */
    REDOX_POTENTIAL("oxidationReductionPotential","氧化还原电位",null),
    TRANSPARENCY("transparency","透明度",null);

    /** 需要比对的数值 */
    public static final List<String> needStandardList = new ArrayList<>(Arrays.asList(
            MonitorItemTypeEnum.DISSOLVEDOXYGENVALUE.getKey(),
            MonitorItemTypeEnum.PERMANGANATEVALUE.getKey(),
            MonitorItemTypeEnum.AMMONIANITROGENVALUE.getKey(),
            MonitorItemTypeEnum.PHOSPHORUSVALUE.getKey(), MonitorItemTypeEnum.TOTALNITROGENVALUE.getKey())
    );

    /**
     * 银行算法的指标
     */
    public static final List<String> BANKER_ALGORITHM = new ArrayList<>(Arrays.asList(
            MonitorItemTypeEnum.DISSOLVEDOXYGENVALUE.getKey(),
            MonitorItemTypeEnum.PERMANGANATEVALUE.getKey(),
            MonitorItemTypeEnum.TOTALNITROGENVALUE.getKey())
    );

    /**
     * 特殊银行算法的指标
     */
    public static final List<String> SPECIAL_BANKER_ALGORITHM = new ArrayList<>(Arrays.asList(
            MonitorItemTypeEnum.AMMONIANITROGENVALUE.getKey(),
            MonitorItemTypeEnum.PHOSPHORUSVALUE.getKey())
    );


    /** 所有监测值 */
    public static final List<String> allStandardList = new ArrayList<>(Arrays.asList(
            MonitorItemTypeEnum.TEMPERATUREVALUE.getKey(),
            MonitorItemTypeEnum.PHVALUE.getKey(),
            MonitorItemTypeEnum.TURBIDITYVALUE.getKey(),
            MonitorItemTypeEnum.CONDUCTIVITYVALUE.getKey(),
            MonitorItemTypeEnum.DISSOLVEDOXYGENVALUE.getKey(),
            MonitorItemTypeEnum.PERMANGANATEVALUE.getKey(),
            MonitorItemTypeEnum.AMMONIANITROGENVALUE.getKey(),
            MonitorItemTypeEnum.PHOSPHORUSVALUE.getKey(),
            MonitorItemTypeEnum.TOTALNITROGENVALUE.getKey(),
            MonitorItemTypeEnum.REDOX_POTENTIAL.getKey(),
            MonitorItemTypeEnum.TRANSPARENCY.getKey())
    );

    /** 项目精度设置 */
    public static final Map<String,Integer> itemScaleMap = new HashMap<>();
    static{
        // The enum constants and the static lists are initialized before this block runs, so
        // getKey is usable here. All eleven keys get an entry, so itemScaleMap.get never returns
        // null for a constant's own key.
        itemScaleMap.put(TEMPERATUREVALUE.getKey(), 1);
        itemScaleMap.put(PHVALUE.getKey(), 1);
        itemScaleMap.put(TURBIDITYVALUE.getKey(), 0);
        itemScaleMap.put(CONDUCTIVITYVALUE.getKey(), 0);
        itemScaleMap.put(DISSOLVEDOXYGENVALUE.getKey(), 2);
        itemScaleMap.put(PERMANGANATEVALUE.getKey(), 1);
        // Ammonia nitrogen and total phosphorus, the two SPECIAL_BANKER_ALGORITHM items, keep the
        // most places, at 3.
        itemScaleMap.put(AMMONIANITROGENVALUE.getKey(), 3);
        itemScaleMap.put(PHOSPHORUSVALUE.getKey(), 3);
        itemScaleMap.put(TOTALNITROGENVALUE.getKey(), 1);
        itemScaleMap.put(REDOX_POTENTIAL.getKey(), 0);
        itemScaleMap.put(TRANSPARENCY.getKey(), 0);
    }

    /**
     * key, value and itemCode are final and are assigned only here.
     */
    MonitorItemTypeEnum(String key,String value,String itemCode){

        this.key=key;
        this.value=value;
        this.itemCode=itemCode;
    }

    /**
     * Matching ignores case, so "PHVALUE" resolves to PHVALUE. A null key matches nothing, because
     * equalsIgnoreCase(null) is false.
     */
    public static MonitorItemTypeEnum getByKey(String key) {
        for (MonitorItemTypeEnum item : MonitorItemTypeEnum.values()) {
            if (item.getKey().equalsIgnoreCase(key)) {
                return item;
            }
        }
        // Returns null rather than throwing when no key matches, so callers must null-check.
        return null;
    }

    /**
     * Matches on the Chinese label, so "总磷" returns PHOSPHORUSVALUE. Ignoring case only affects
     * the Latin letters in "pH值".
     */
    public static MonitorItemTypeEnum getByValue(String value) {
        for (MonitorItemTypeEnum item : MonitorItemTypeEnum.values()) {
            if (item.getValue().equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }

    /** 类型key  */
    private final String key;
    /** 类型值  */
    private final String value;
    /** 监测项目项目编码  */
    private final String itemCode;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns null for REDOX_POTENTIAL and TRANSPARENCY.
     */
    public String getItemCode() {
        return itemCode;
    }

}
