/*
 * MyBatis-Plus service for ItemRange records, with one extra operation that combines a list of
 * section water-quality readings into a single comparison-level result.
 */
package com.valdanix.tool.water.api.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.valdanix.tool.water.api.dto.ItemRange;
import com.valdanix.tool.water.api.dto.SectionsWaterQualityTotalVO;
import com.valdanix.tool.water.api.dto.SectionsWaterQualityVO;

import java.util.List;

public interface ItemRangeServer extends IService<ItemRange> {
    SectionsWaterQualityTotalVO getCompareLevel(List<SectionsWaterQualityVO> data);
}
