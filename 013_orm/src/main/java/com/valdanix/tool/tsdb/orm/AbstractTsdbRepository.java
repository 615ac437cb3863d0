/*
 * Maps entity objects to and from time-series datapoints through the TsdbClient that a subclass
 * supplies. The constructor reads the entity class from the subclass's generic type argument and
 * builds a BeanDescriber once, and every save and query then takes its metric, field, tag and time
 * names from it. Saving turns each entity into one datapoint per non-null value field, carrying
 * the entity's non-null tags, and writes them in batches. Queries send a single Query and rebuild
 * new entity instances from the time and value rows of the returned groups. Page-number paging
 * first counts matching points, then walks markers forward in SKIP_STEP chunks to reach the
 * requested offset.
 */
package com.valdanix.tool.tsdb.orm;

import com.baidubce.services.tsdb.TsdbClient;
import com.baidubce.services.tsdb.model.Aggregator;
import com.baidubce.services.tsdb.model.Datapoint;
import com.baidubce.services.tsdb.model.Filters;
import com.baidubce.services.tsdb.model.Group;
import com.baidubce.services.tsdb.model.GroupBy;
import com.baidubce.services.tsdb.model.Query;
import com.baidubce.services.tsdb.model.QueryDatapointsResponse;
import com.baidubce.services.tsdb.model.Result;
import com.valdanix.tool.tsdb.orm.constant.Sort;
import com.valdanix.tool.tsdb.orm.describer.BeanDescriber;
import com.valdanix.tool.tsdb.orm.describer.BeanFieldDescriber;
import com.valdanix.tool.tsdb.orm.describer.TagDescriber;
import com.valdanix.tool.tsdb.orm.describer.TimeDescriber;
import com.valdanix.tool.tsdb.orm.describer.ValueDescriber;
import com.valdanix.tool.tsdb.orm.util.BeanDescriberUtil;
import com.valdanix.tool.tsdb.orm.util.TsdbValueUtil;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 抽象TSDB 客户端
 *
 * @param <T> 实体类
 */
public abstract class AbstractTsdbRepository<T> implements ITsdbRepository<T> {

    private Logger log = LoggerFactory.getLogger(AbstractTsdbRepository.class);

    /**
     * TSDB每批写入最大条数
     */
    protected final int BATCH_SAVE_SIZE = 10000;
    /**
     * 分页查询时，标记点移动步长
     */
    protected final int SKIP_STEP = 20000;
    /**
     * bean的描述信息
     */
    protected BeanDescriber beanDescriber;
    // 持久化对象类型
    Class<T> type;

    /**
     * Called afresh for every write batch, query and execute call, so a subclass may return either
     * a shared client or a new one each time.
     */
    public abstract TsdbClient getTsdbClient();

    /**
     * 构造函数中解析泛型类型和创建对象实体描述信息
     */
    public AbstractTsdbRepository() {
        // getClass() is the concrete runtime subclass, so this reads the type argument that the
        // subclass declared when it extended this class.
        Type mySuperClass = getClass().getGenericSuperclass();
        // The subclass must extend this class directly with a plain class as its type argument.
        // Otherwise the cast to ParameterizedType or the Class.forName lookup fails. The lookup
        // uses the subclass's loader, which sees the entity class.
        Type type = ((ParameterizedType) mySuperClass).getActualTypeArguments()[0];
        try {
            // Passing true to Class.forName also runs the entity class's static initializers if
            // they have not run yet.
            this.type = (Class<T>) Class.forName(type.getTypeName(), true, getClass().getClassLoader());
            // The describer is built once per repository instance, and every later call reads from
            // it without rebuilding it.
            beanDescriber = BeanDescriberUtil.createBeanDescriber(this.type);
        } catch (ClassNotFoundException e) {
            // Wrapped unchecked so the constructor declares no exception, but the subclass still
            // cannot be constructed.
            throw new RuntimeException(e);
        }
    }

    /**
     * 批量保存数据点，每10000条批量写入一次
     *
     * @param models
     */
    @Override
    public void save(List<T> models) {
        // A null or empty list returns without contacting the client at all.
        if (models == null || models.size() == 0) {
            return;
        }
        // One entity can yield zero or several datapoints, so batching counts datapoints and not
        // entities.
        List<Datapoint> dataPoints = toDataPoints(models);
        int size = dataPoints.size();
        for (int i = 0; i < size; i += BATCH_SAVE_SIZE) {
            // For 25000 datapoints the batches are [0,10000), [10000,20000) and [20000,25000), the
            // last one clamped to size.
            int toIndex = i + BATCH_SAVE_SIZE < size ? i + BATCH_SAVE_SIZE : size;
            if (i == toIndex) break;
            // Each batch is a separate write, so an exception in a later batch leaves the earlier
            // batches already written.
            getTsdbClient().writeDatapoints(dataPoints.subList(i, toIndex));
        }
    }

    /**
     * 保存单条数据点
     *
     * @param model
     */
    @Override
    public void save(T model) {
        if (model == null) {
            return;
        }
        // The single-entity path has no batching; it writes one datapoint for each non-null value
        // field.
        List<Datapoint> dataPoints = toDataPoints(model);
        getTsdbClient().writeDatapoints(dataPoints);
    }

    /**
     * 查询保存在TSDB中最新的数据点
     *
     * @param filters 查询过滤条件
     * @return
     */
    @Override
    public T findLatest(Filters filters) {
        Query query = new Query();
        // Descending order with a limit of 1 asks for only the newest matching point.
        query.withMetric(beanDescriber.getMetric())
                .withFields(beanDescriber.getValueNames())
                .withTags(beanDescriber.getTagNames())
                .withFilters(filters)
                .withLimit(1)
                .withOrder(Sort.DESC.getOrder());

        QueryDatapointsResponse response = getTsdbClient().queryDatapoints(Arrays.asList(query));

        // Only the rows of the last group in the response are kept.
        List<T> data = parseSingleQueryAndSingleGroupResponse(response, beanDescriber.getBeanFieldDescribers());
        // Returns the first parsed entity, or null when the response has no rows.
        for (T t : data) {
            return t;
        }
        return null;
    }

    /**
     * 查询保存在TSDB中最新的数据点，并进行分组
     *
     * @param filters  查询过滤条件
     * @param groupBys 分组字段
     * @return
     */
    @Override
    public List<T> findLatest(Filters filters, List<GroupBy> groupBys) {
        Query query = new Query();
        query.withMetric(beanDescriber.getMetric())
                .withFields(beanDescriber.getValueNames())
                .withTags(beanDescriber.getTagNames())
                .withFilters(filters)
                .withGroupBy(groupBys)
                .withLimit(1)
                .withOrder(Sort.DESC.getOrder());

        QueryDatapointsResponse response = getTsdbClient().queryDatapoints(Arrays.asList(query));

        // Each group is parsed into its own list, and the lists are joined in response order, so
        // the result can hold one entity per group.
        List<List<T>> data = parseSingleQueryResponse(response, beanDescriber.getBeanFieldDescribers());
        List<T> result = new LinkedList<>();
        for (List<T> subData : data) {
            result.addAll(subData);
        }
        return result;
    }

    /**
     * 查询 起止时间之间的数据点
     *
     * @param startTime 起始时间
     * @param endTime   结束时间
     * @param order     结果集的排序方式， 结果按照时间进行排序
     * @return
     */
    @Override
    public List<T> find(Long startTime, Long endTime, String order) {
        Query query = new Query();
        // The start and end times become absolute filter bounds, and the order string is mapped by
        // Sort.getOrder. No limit is set.
        query.withMetric(beanDescriber.getMetric())
                .withFields(beanDescriber.getValueNames())
                .withTags(beanDescriber.getTagNames())
                .withFilters(new Filters().withAbsoluteStart(startTime).withAbsoluteEnd(endTime))
                .withOrder(Sort.getOrder(order));
        QueryDatapointsResponse response = getTsdbClient().queryDatapoints(Arrays.asList(query));
        return parseSingleQueryAndSingleGroupResponse(response, beanDescriber.getBeanFieldDescribers());
    }

    /**
     * 查询 起止时间之间的数据点
     *
     * @param startTime 起始时间
     * @param endTime   结束时间
     * @param limit     查询结果集最大条数限制
     * @param order     结果集的排序方式， 结果按照时间进行排序
     * @return
     */
    @Override
    public List<T> find(Long startTime, Long endTime, Integer limit, String order) {
        Query query = new Query();
        // Same as the three-argument query, with the result size capped by limit.
        query.withMetric(beanDescriber.getMetric())
                .withFields(beanDescriber.getValueNames())
                .withTags(beanDescriber.getTagNames())
                .withFilters(new Filters().withAbsoluteStart(startTime).withAbsoluteEnd(endTime))
                .withOrder(Sort.getOrder(order))
                .withLimit(limit);
        QueryDatapointsResponse response = getTsdbClient().queryDatapoints(Arrays.asList(query));
        return parseSingleQueryAndSingleGroupResponse(response, beanDescriber.getBeanFieldDescribers());
    }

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
    @Override
    public MarkerResult<T> find(Long startTime, Long endTime, String marker, Integer limit, String order) {
        Query query = new Query();
        // The marker is usually the one returned by an earlier call. The internal marker walk
        // starts from null, meaning the first page.
        query.withMetric(beanDescriber.getMetric())
                .withFields(beanDescriber.getValueNames())
                .withTags(beanDescriber.getTagNames())
                .withMarker(marker)
                .withFilters(new Filters().withAbsoluteStart(startTime).withAbsoluteEnd(endTime))
                .withOrder(Sort.getOrder(order))
                .withLimit(limit);
        QueryDatapointsResponse response = getTsdbClient().queryDatapoints(Arrays.asList(query));

        List<T> data = parseSingleQueryAndSingleGroupResponse(response, beanDescriber.getBeanFieldDescribers());
        // The next marker is read from the first Result only. Pass it to the next call to continue
        // after this page.
        String nextMarker = getMarker(response);
        return new MarkerResult<T>(data, nextMarker);
    }

    /**
     * 查询 起止时间之间的数据点
     *
     * @param filters 查询过滤条件
     * @param marker  分页标记
     * @param limit   查询结果集最大条数限制
     * @param order   结果集的排序方式， 结果按照时间进行排序
     * @return
     */
    @Override
    public MarkerResult<T> find(Filters filters, String marker, Integer limit, String order) {
        Query query = new Query();
        // Unlike the time-range variant, the caller's filters are passed through unchanged.
        query.withMetric(beanDescriber.getMetric())
                .withFields(beanDescriber.getValueNames())
                .withTags(beanDescriber.getTagNames())
                .withMarker(marker)
                .withFilters(filters)
                .withOrder(Sort.getOrder(order))
                .withLimit(limit);
        QueryDatapointsResponse response = getTsdbClient().queryDatapoints(Arrays.asList(query));

        List<T> data = parseSingleQueryAndSingleGroupResponse(response, beanDescriber.getBeanFieldDescribers());
        String nextMarker = getMarker(response);
        return new MarkerResult<T>(data, nextMarker);
    }

    /**
     * 查询 起止时间之间的数据点
     *
     * @param filters  查询过滤条件
     * @param pageNum  页码，从0开始
     * @param pageSize 每页大小
     * @param order    结果集的排序方式， 结果按照时间进行排序
     * @return
     */
    @Override
    public PageResult<T> find(Filters filters, int pageNum, int pageSize, String order) {
        // Page numbers start at 0. For pageNum 2 and pageSize 50, skip is 100.
        int skip = pageNum * pageSize;
        // The total comes from a separate Count aggregation query, so the page and the count are
        // read in two requests.
        Long count = count(filters);
        // When the offset reaches past the total, it returns an empty page with the total and
        // skips the costly marker walk.
        if (skip >= count) {
            return new PageResult<T>(new ArrayList<T>(), count);
        }
        // The marker positions the query just after the first skip points, in the same order as
        // the page query.
        String marker = queryMarker(filters, skip, order);
        Query query = new Query();
        query.withMetric(beanDescriber.getMetric())
                .withFields(beanDescriber.getValueNames())
                .withTags(beanDescriber.getTagNames())
                .withMarker(marker)
                .withFilters(filters)
                .withLimit(pageSize)
                .withOrder(Sort.getOrder(order));
        QueryDatapointsResponse response = getTsdbClient().queryDatapoints(Arrays.asList(query));

        List<T> data = parseSingleQueryAndSingleGroupResponse(response, beanDescriber.getBeanFieldDescribers());
        return new PageResult<T>(data, count);
    }

    /**
     * Reaches an offset by chaining marker queries, because the query takes a marker and not an
     * offset. For skip 45000, remaining is 5000 and count is 3, so the steps are 20000, 20000 and
     * 5000. For skip 40000 there are two steps of 20000.
     */
    private String queryMarker(Filters filters, int skip, String order) {
        // Page 0 needs no marker, so the page query starts at the beginning.
        if (skip == 0) {
            return null;
        }
        int remaining = skip % SKIP_STEP;
        int count = remaining == 0 ? skip / SKIP_STEP : skip / SKIP_STEP + 1;
        String marker = null;
        for (int i = 0; i < count; i++) {
            // Only the final step uses the remainder; every earlier step advances a full
            // SKIP_STEP.
            if (i == count - 1 && remaining != 0) {
                marker = queryMarker(filters, marker, remaining, order);
            } else {
                // Each step feeds the previous step's marker into the next query, so the steps
                // must run in this order.
                marker = queryMarker(filters, marker, SKIP_STEP, order);
            }
        }
        return marker;
    }

    /**
     * Fetches limit full rows only to read the next marker; the returned data is discarded.
     */
    private String queryMarker(Filters filters, String marker, int limit, String order) {
        Query query = new Query();
        query.withMetric(beanDescriber.getMetric())
                .withFields(beanDescriber.getValueNames())
                .withTags(beanDescriber.getTagNames())
                .withMarker(marker)
                .withFilters(filters)
                .withLimit(limit)
                .withOrder(Sort.getOrder(order));
        QueryDatapointsResponse response = getTsdbClient().queryDatapoints(Arrays.asList(query));
        return getMarker(response);
    }

    /**
     * Returns the next marker of the first Result, or null when the response has no results.
     */
    private String getMarker(QueryDatapointsResponse response) {
        for (Result result : response.getResults()) {
            return result.getNextMarker();
        }
        return null;
    }

    /**
     * 统计满足查询条件的数据点
     *
     * @param filters
     * @return
     */
    @Override
    public Long count(Filters filters) {
        // Starts at 0, so a query with no matching groups or no long values counts as 0.
        long count = 0;
        Query query = new Query();
        // Asks only for the count fields with a Count aggregator and no tags, so the server
        // returns a number rather than rows.
        query.withMetric(beanDescriber.getMetric())
                .withFields(beanDescriber.getCountNames())
                .withFilters(filters)
                .withAggregators(Arrays.asList(
                        new Aggregator()
                                .withName("Count")
                ));
        QueryDatapointsResponse response = getTsdbClient().queryDatapoints(Arrays.asList(query));

        for (Result result : response.getResults()) {
            for (Group group : result.getGroups()) {
                try {
                    for (Group.TimeAndValue timeAndValue : group.getTimeAndValueList()) {
                        // Only long values are taken, and each one overwrites the last, so the
                        // result is the final long value across all results and groups.
                        if (timeAndValue.isLong()) {
                            count = timeAndValue.getLongValue();
                        }
                    }
                } catch (IOException e) {
                    // getTimeAndValueList can throw IOException, which is rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
        }
        return count;
    }

    /**
     * 执行具体的外部tsdb命令
     *
     * @param action
     * @param <K>
     * @return
     */
    public <K> K execute(IExecuteAction<K> action) {
        // Gives callers the raw client and the entity's describer for operations this repository
        // does not offer.
        return action.doAction(getTsdbClient(), beanDescriber);
    }

    /**
     * 解析业务查询数据点的结果集
     *
     * @param response
     * @param beanFieldDescribers
     */
    protected List<List<T>> parseSingleQueryResponse(QueryDatapointsResponse response, List<BeanFieldDescriber> beanFieldDescribers) {
        // Builds one list per group, across every Result, keeping response order.
        List<List<T>> data = new LinkedList<>();
        for (Result result : response.getResults()) {
            for (Group group : result.getGroups()) {
                data.add(parseGroup(beanFieldDescribers, group));
            }
        }
        return data;
    }

    /**
     * 解析业务查询数据点的结果集(只解析一组)
     *
     * @param response
     * @param beanFieldDescribers
     */
    protected List<T> parseSingleQueryAndSingleGroupResponse(QueryDatapointsResponse response, List<BeanFieldDescriber> beanFieldDescribers) {
        List<T> data = new LinkedList<>();
        for (Result result : response.getResults()) {
            for (Group group : result.getGroups()) {
                // Assignment replaces the list for each group, so only the last group's rows
                // survive. With no groups, the result is the empty list.
                data = parseGroup(beanFieldDescribers, group);
            }
        }
        return data;
    }

    /**
     * 解析分组数据
     *
     * @param beanFieldDescribers
     * @param group
     */
    protected List<T> parseGroup(List<BeanFieldDescriber> beanFieldDescribers, Group group) {
        // Any failure while parsing a row is logged and ends the loop, so the caller gets only the
        // rows parsed before the failure and no exception.
        List<T> data = new LinkedList<>();
        try {
            for (Group.TimeAndValue timeAndValue : group.getTimeAndValueList()) {
                T t = parseTimeAndValue(beanFieldDescribers, timeAndValue);
                data.add(t);
            }
        } catch (Exception e) {
            log.error("查询TSDB出现错误", e);
        }
        return data;
    }

    /**
     * 解析时间和值
     *
     * @param beanFieldDescribers
     * @param timeAndValue
     * @return
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    protected T parseTimeAndValue(List<BeanFieldDescriber> beanFieldDescribers, Group.TimeAndValue timeAndValue) throws InstantiationException, IllegalAccessException {
        // newInstance needs an accessible no-argument constructor. Its exceptions reach
        // parseGroup's catch block.
        T t = (T) beanDescriber.getClazz().newInstance();

        // 时间的映射
        TimeDescriber timeDescriber = beanDescriber.getTimeDescriber();
        // The row's time is converted to the type of the entity's time field before it is set.
        Long time = timeAndValue.getTime();
        // 转换时间字段类型
        timeDescriber.getField().set(t, TsdbValueUtil.getTime(time, timeDescriber.getBeanFieldType()));

        // 值的映射
        for (int i = 0; i < beanFieldDescribers.size(); i++) {
            // Column i of the row is matched to describer i, so the describer order must match the
            // column order of the requested fields and tags.
            BeanFieldDescriber describer = beanFieldDescribers.get(i);

            // Null columns are skipped, so those fields keep whatever value the new instance gave
            // them.
            if (!timeAndValue.isNull(i)) {
                // The stored kind is tested as double, then long, and anything else is read as a
                // string; TsdbValueUtil then converts it to the field's type.
                if (timeAndValue.isDouble(i)) {
                    describer.getField().set(t, TsdbValueUtil.getValue(Double.valueOf(timeAndValue.getDoubleValue(i)), describer.getBeanFieldType()));
                } else if (timeAndValue.isLong(i)) {
                    describer.getField().set(t, TsdbValueUtil.getValue(Long.valueOf(timeAndValue.getLongValue(i)), describer.getBeanFieldType()));
                } else {
                    describer.getField().set(t, TsdbValueUtil.getValue(timeAndValue.getStringValue(i), describer.getBeanFieldType()));
                }
            }
        }
        return t;
    }

    /**
     * List<T> to List<DataPoint>
     *
     * @param models
     * @return
     */
    private List<Datapoint> toDataPoints(List<T> models) {
        // An entity whose value fields are all null adds nothing to the list.
        List<Datapoint> datapoints = new LinkedList<>();
        for (T model : models) {
            List<Datapoint> points = toDataPoints(model);
            if (points != null && points.size() > 0) {
                datapoints.addAll(points);
            }
        }
        return datapoints;
    }

    /**
     * T to List<DataPoint>
     *
     * @param model
     * @return
     */
    private List<Datapoint> toDataPoints(Object model) {
        try {
            String metric = beanDescriber.getMetric();
            // The time is read once per entity, so every datapoint of that entity shares the same
            // timestamp.
            Long time = TsdbValueUtil.getTime(beanDescriber.getTimeDescriber().getField().get(model));
            List<Datapoint> datapoints = new LinkedList<>();

            for (ValueDescriber valueDescriber : beanDescriber.getValueDescribers()) {
                Object value = valueDescriber.getField().get(model);
                // A null value field produces no datapoint, so it is not written rather than
                // written as empty.
                if (value == null) {
                    continue;
                }

                Datapoint datapoint = new Datapoint();
                datapoint.withMetric(metric);
                datapoint.withField(valueDescriber.getValueName());
                // The describer's value type selects how TsdbValueUtil stores the value in the
                // datapoint.
                TsdbValueUtil.addValue(datapoint, time, value, valueDescriber.getValueType());

                // Every datapoint of the entity gets the same tags. Null tags are left out, and
                // the rest are converted to strings.
                for (TagDescriber tagDescriber : beanDescriber.getTagDescribers()) {
                    Object tag = tagDescriber.getField().get(model);
                    if (tag == null) {
                        continue;
                    }
                    datapoint.addTag(tagDescriber.getTagName(), TsdbValueUtil.getString(tag));
                }
                datapoints.add(datapoint);
            }
            return datapoints;
        } catch (IllegalAccessException e) {
            // Logged and rethrown unchecked, so the whole save stops before any batch is written.
            log.error("convert to datapoints failure", e);
            throw new RuntimeException(e);
        }
    }


}
