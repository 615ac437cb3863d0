/*
 * Assigns water-quality levels to item readings and reports the highest level in a batch.
 * getCompareLevel derives a missing value from the entry's raw value list through
 * calculateForRule. It then looks up the ItemRange rows, grouped by type through getItemRange, and
 * takes the level of the first range that contains the value. The entries are modified in place
 * and returned inside the total object.
 */
package com.valdanix.tool.water.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.valdanix.cloud.water.mapper.basic.ItemRangeMapper;
import com.valdanix.tool.water.api.dto.ItemRange;
import com.valdanix.tool.water.api.dto.SectionsWaterQualityTotalVO;
import com.valdanix.tool.water.api.dto.SectionsWaterQualityVO;
import com.valdanix.tool.water.api.enums.MonitorItemTypeEnum;
import com.valdanix.tool.water.api.enums.SpecialAlgorithmEnum;
import com.valdanix.tool.water.api.service.ItemRangeServer;
import com.valdanix.tool.water.service.util.IntervalUtil;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ItemRangeImpl extends ServiceImpl<ItemRangeMapper, ItemRange> implements ItemRangeServer {

	private static final Logger log = LoggerFactory.getLogger(ItemRangeImpl.class);

	@Override
	public SectionsWaterQualityTotalVO getCompareLevel(List<SectionsWaterQualityVO> sectionsWaterQualityVOList) {
		SectionsWaterQualityTotalVO sectionsWaterQualityTotalVO = new SectionsWaterQualityTotalVO();
		// Null or empty input gives a fresh total with nothing filled in.
		if (CollUtil.isEmpty(sectionsWaterQualityVOList)) {
			return sectionsWaterQualityTotalVO;
		}
		for (SectionsWaterQualityVO sectionsWaterQualityVO : sectionsWaterQualityVOList) {
			// Skipped entries keep any level they already carry and still appear in the returned
			// list.
			if (StrUtil.isBlank(sectionsWaterQualityVO.getItemCode())
					|| (sectionsWaterQualityVO.getValue() == null && CollUtil.isEmpty(sectionsWaterQualityVO.getValueList()))) {
				continue;
			}
			if (Objects.isNull(sectionsWaterQualityVO.getValue())) {
				// 根据指标类型按规则计算指标值
				sectionsWaterQualityVO.setValue(calculateForRule(sectionsWaterQualityVO.getValueList(), sectionsWaterQualityVO.getBool(), sectionsWaterQualityVO.getItemCode(), null));

			}
			// 拿到该指标的规则的区间
			List<ItemRange> itemRanges = getItemRange().get(sectionsWaterQualityVO.getItemCode());
			// The range table is queried anew for each entry. A code with no rows of that type
			// leaves the entry's level as it was.
			if (itemRanges == null) {
				continue;
			}
			// The first containing range in query order wins. If none matches, no level is set.
			for (ItemRange itemRange : itemRanges) {
				// 比较level
				if (IntervalUtil.isInTheIntervalByScope(sectionsWaterQualityVO.getValue(), itemRange)) {
					sectionsWaterQualityVO.setLevelCal(itemRange.getLevel());
					sectionsWaterQualityVO.setLevelCalStr(itemRange.getLevelStr());
					break;
				}
			}
		}
		// 指标最大等级比较
		Optional<SectionsWaterQualityVO> max = sectionsWaterQualityVOList.stream().filter(t -> Objects.nonNull(t.getLevelCal())).max(Comparator.comparing(SectionsWaterQualityVO::getLevelCal));
		// Entries without levelCal are ignored. If no entry has one, both max fields stay unset.
		max.ifPresent(sectionsWaterQualityVO -> sectionsWaterQualityTotalVO.setLevelCalMaxStr(sectionsWaterQualityVO.getLevelCalStr()));
		max.ifPresent(sectionsWaterQualityVO -> sectionsWaterQualityTotalVO.setLevelCalMax(sectionsWaterQualityVO.getLevelCal()));
		sectionsWaterQualityTotalVO.setValueList(sectionsWaterQualityVOList);
		return sectionsWaterQualityTotalVO;
	}

	/**
	 * Returns null for a null or empty list, and len, when given, overrides the item's scale from
	 * itemScaleMap. A single value or a false bool uses NORMAL. Otherwise the item's set picks
	 * BANKER_ALGORITHM, then SPECIAL_BANKER_ALGORITHM, then NORMAL. bool is unboxed, so it must be
	 * non-null when the list has several values.
	 */
	public static BigDecimal calculateForRule(List<Double> list, Boolean bool, String monitorItem, Integer len) {

		if (CollUtil.isEmpty(list)) {
			return null;
		}
		// 获取小数计算位数
		Integer length = MonitorItemTypeEnum.itemScaleMap.get(monitorItem);
		if (Objects.nonNull(len)) {
			length = len;
		}

		if (list.size() == 1 || !bool) {
			return SpecialAlgorithmEnum.NORMAL.calculate(list, length);
		}
		if (MonitorItemTypeEnum.BANKER_ALGORITHM.contains(monitorItem)) {
			return SpecialAlgorithmEnum.BANKER_ALGORITHM.calculate(list, length);
		}
		if (MonitorItemTypeEnum.SPECIAL_BANKER_ALGORITHM.contains(monitorItem)) {
			return SpecialAlgorithmEnum.SPECIAL_BANKER_ALGORITHM.calculate(list, length);
		}
		return SpecialAlgorithmEnum.NORMAL.calculate(list, length);
	}


	/**
	 * 指标的区间规则，按类型分组
	 *
	 * @return
	 */
	private Map<String, List<ItemRange>> getItemRange() {
		// The wrapper has no conditions, so every row is read and grouped by type. An empty table
		// gives an empty map, and a row with a null type makes groupingBy throw.
		Map<String, List<ItemRange>> map = new HashMap<>(8);
		LambdaQueryWrapper<ItemRange> lambdaQueryWrapper = new LambdaQueryWrapper<>();
		List<ItemRange> list = this.baseMapper.selectList(lambdaQueryWrapper);
		if (CollUtil.isNotEmpty(list)) {
			map = list.stream().collect(Collectors.groupingBy(ItemRange::getType));
		}
		return map;
	}
}
