/*
 * MyBatis-Plus mapper that gives the item_range table its standard CRUD operations.
 */
package com.valdanix.cloud.water.mapper.basic;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.valdanix.tool.water.api.dto.ItemRange;

public interface ItemRangeMapper extends BaseMapper<ItemRange> {
}
