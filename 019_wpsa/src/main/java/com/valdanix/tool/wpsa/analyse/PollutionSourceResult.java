package com.valdanix.tool.wpsa.analyse;

import lombok.Data;

import java.util.List;

/**
 * 污染源追踪结果：每条链路为从查询点逆流而上的节点编号
 */
@Data
public class PollutionSourceResult {
    /**
     * 污染链路
     */
    private List<List<String>> routes;
}
