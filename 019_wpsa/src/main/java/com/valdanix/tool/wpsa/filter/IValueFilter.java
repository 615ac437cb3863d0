package com.valdanix.tool.wpsa.filter;

import java.util.List;

/**
 * @Description 过滤方式：滤波、去噪
 */
public interface IValueFilter {
    /**
     * 对传入的值按照 kz的大小进行过滤、去噪
     * @param values 值列表
     * @param kz 滑动方格
     * @return 过滤后的值列表
     */
     List<Double>filter(List<Double>values, int kz);

}
