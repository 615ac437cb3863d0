package com.valdanix.tool.tsdb.orm;

import com.baidubce.services.tsdb.model.Filters;
import com.baidubce.services.tsdb.model.GroupBy;

import java.util.List;

/**
 * tsdb 存储库接口
 *
 * @param <T>
 */
public interface ITsdbRepository<T> {

    /**
     * 批量保存数据点
     *
     * @param models
     */
    void save(List<T> models);

    /**
     * 保存数据点
     *
     * @param model
     */
    void save(T model);

    /**
     * 查询保存在TSDB中最新的数据点
     *
     * @param filters 查询过滤条件
     * @return
     */
    T findLatest(Filters filters);

    /**
     * 查询保存在TSDB中最新的数据点，并进行分组
     *
     * @param filters  查询过滤条件
     * @param groupBys 分组字段
     * @return
     */
    List<T> findLatest(Filters filters, List<GroupBy> groupBys);


    /**
     * 查询 起止时间之间的数据点
     *
     * @param startTime 起始时间
     * @param endTime   结束时间
     * @param order     结果集的排序方式， 结果按照时间进行排序
     * @return
     */
    List<T> find(Long startTime, Long endTime, String order);


    /**
     * 查询 起止时间之间的数据点
     *
     * @param startTime 起始时间
     * @param endTime   结束时间
     * @param limit     查询结果集最大条数限制
     * @param order     结果集的排序方式， 结果按照时间进行排序
     * @return
     */
    List<T> find(Long startTime, Long endTime, Integer limit, String order);

    /**
     * 查询 起止时间之间的数据点
     *
     * @param startTime 起始时间
     * @param endTime   结束时间
     * @param marker    分页标记
     * @param limit     查询结果集最大条数限制
     * @param order     结果集的排序方式， 结果按照时间进行排序
     * @return
     */
    MarkerResult<T> find(Long startTime, Long endTime, String marker, Integer limit, String order);

    /**
     * 查询 起止时间之间的数据点
     *
     * @param filters 查询过滤条件
     * @param marker  分页标记
     * @param limit   查询结果集最大条数限制
     * @param order   结果集的排序方式， 结果按照时间进行排序
     * @return
     */
    MarkerResult<T> find(Filters filters, String marker, Integer limit, String order);

    /**
     * 查询 起止时间之间的数据点
     *
     * @param filters  查询过滤条件
     * @param pageNum  页码，从0开始
     * @param pageSize 每页大小
     * @param order    结果集的排序方式， 结果按照时间进行排序
     * @return
     */
    PageResult<T> find(Filters filters, int pageNum, int pageSize, String order);

    /**
     * 统计满足查询条件的数据点
     *
     * @param filters
     * @return
     */
    Long count(Filters filters);
}
