/*
 * Exercises AbstractTsdbRepository through a Sensor entity whose annotations map its time, tag and
 * value fields, against a local TSDB server stub reached by the Baidu TSDB client. The stub and
 * client are static state started once. Before each test the store is cleared and six records are
 * saved. Tests compare query results with slices of the in-memory list all, in save order for
 * ascending time or reversed for descending. They cover time-range finds, latest records, marker
 * and page-number paging, counting, large saves, raw client access and rejection of an unannotated
 * entity.
 */
package com.valdanix.tool.tsdb.orm;

import com.baidubce.BceClientConfiguration;
import com.baidubce.services.tsdb.TsdbClient;
import com.baidubce.services.tsdb.model.Filters;
import com.baidubce.services.tsdb.model.GroupBy;
import com.baidubce.services.tsdb.model.Query;
import com.valdanix.tool.stub.tsdb.TsdbServerStub;
import com.valdanix.tool.tsdb.orm.annotation.Metric;
import com.valdanix.tool.tsdb.orm.annotation.TagField;
import com.valdanix.tool.tsdb.orm.annotation.TimeField;
import com.valdanix.tool.tsdb.orm.annotation.ValueField;
import com.valdanix.tool.tsdb.orm.exception.MissingAnnotationException;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class TsdbRepositoryTest {

    /**
     * Field order matches the all-args constructor used in seed; tag dev and value temp show
     * annotation names replacing field names, which the queries below rely on.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Metric(name = "orm_sensor")
    public static class Sensor {
        @TimeField
        private Long time;
        @TagField(name = "dev")
        private String device;
        @TagField
        private String site;
        @ValueField(isCount = true)
        private Long reads;
        @ValueField(name = "temp")
        private Double temperature;
        @ValueField
        private Boolean online;
        @ValueField
        private String note;
    }

    /**
     * Has a time field but no Metric, which is enough for the repository constructor to reject it.
     */
    @Data
    public static class Unmarked {
        @TimeField
        private Long time;
    }

    static class SensorRepo extends AbstractTsdbRepository<Sensor> {
        /**
         * Both repositories hand out the same stub-backed client through this override.
         */
        @Override
        public TsdbClient getTsdbClient() {
            return client;
        }
    }

    static class UnmarkedRepo extends AbstractTsdbRepository<Unmarked> {
        @Override
        public TsdbClient getTsdbClient() {
            return client;
        }
    }

    /**
     * Fixed base timestamp in milliseconds; every stored record is placed relative to it.
     */
    static final long T0 = 1_700_000_000_000L;
    static TsdbServerStub server;
    static TsdbClient client;
    /**
     * JUnit creates a new instance for each test method by default, so all starts empty every time
     * and does not grow across tests.
     */
    final SensorRepo repo = new SensorRepo();
    final List<Sensor> all = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        server = new TsdbServerStub();
        client = new TsdbClient(new BceClientConfiguration().withEndpoint(server.getEndpoint()));
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /** Six records a second apart, devices d1/d2 alternating; the last one has no note. */
    @BeforeEach
    void seed() {
        server.getStore().clear();
        for (int i = 0; i < 6; i++) {
            // Record i has time T0 + i s, device d1 for even i and d2 for odd, reads i,
            // temperature i + 0.5, online for even i, and note n0 to n4, with null for i = 5.
            all.add(new Sensor(T0 + i * 1000L, i % 2 == 0 ? "d1" : "d2", "s1", (long) i, i + 0.5, i % 2 == 0, i < 5 ? "n" + i : null));
        }
        // The first five go through the list save and the sixth through the single-record save, so
        // both overloads run.
        repo.save(all.subList(0, 5));
        repo.save(all.get(5));
    }

    static Filters range() {
        // A one-minute window from T0 that covers all six seeded records.
        return new Filters().withAbsoluteStart(T0).withAbsoluteEnd(T0 + 60_000);
    }

    List<Sensor> reversed() {
        List<Sensor> list = new ArrayList<>(all);
        Collections.reverse(list);
        return list;
    }

    @Test
    void savedRecordsComeBackByTimeRange() {
        assertEquals(all, repo.find(T0, T0 + 60_000, "asc"));
        assertEquals(reversed(), repo.find(T0, T0 + 60_000, "desc"));
        // Both bounds are inclusive: T0 + 1000 to T0 + 3000 returns records 1, 2 and 3.
        assertEquals(all.subList(1, 4), repo.find(T0 + 1000, T0 + 3000, "asc"));
        // A limit of 2 in descending order returns the two newest records, 5 then 4.
        assertEquals(reversed().subList(0, 2), repo.find(T0, T0 + 60_000, 2, "desc"));
    }

    @Test
    void findLatestAloneAndPerTag() {
        assertEquals(all.get(5), repo.findLatest(range()));
        // Filtered to d1, the latest is record 4, the newest even index.
        assertEquals(all.get(4), repo.findLatest(range().addTag("dev", "d1")));
        // A window with no data gives null, not an exception.
        assertNull(repo.findLatest(new Filters().withAbsoluteStart(T0 + 60_000).withAbsoluteEnd(T0 + 90_000)));
        GroupBy byDevice = new GroupBy().withName("Tag").withTags(List.of("dev"));
        // Grouping by dev yields one latest record per device: record 4 for d1, then record 5 for
        // d2.
        assertEquals(List.of(all.get(4), all.get(5)), repo.findLatest(range(), List.of(byDevice)));
    }

    @Test
    void pagesByMarkerCoverAllRecordsOnce() {
        List<Sensor> seen = new ArrayList<>();
        // With at most four per page, six records take two pages, and joined they form the strict
        // descending order.
        MarkerResult<Sensor> page = repo.find(T0, T0 + 60_000, null, 4, "desc");
        seen.addAll(page.getData());
        page = repo.find(T0, T0 + 60_000, page.getNextMarker(), 4, "desc");
        seen.addAll(page.getData());
        assertNull(page.getNextMarker());
        assertEquals(reversed(), seen);

        seen.clear();
        String marker = null;
        for (int i = 0; i < 3; i++) {
            // Filtering to d2 with one record per page needs exactly three calls, and the third
            // returns a null marker.
            page = repo.find(range().addTag("dev", "d2"), marker, 1, "asc");
            seen.addAll(page.getData());
            marker = page.getNextMarker();
        }
        assertNull(marker);
        assertEquals(List.of(all.get(1), all.get(3), all.get(5)), seen);
    }

    @Test
    void pagesByNumberWithTotal() {
        // Page numbers start at 0: page 1 of size 2 holds records 2 and 3, and count stays the
        // total of 6.
        PageResult<Sensor> page = repo.find(range(), 1, 2, "asc");
        assertEquals(all.subList(2, 4), page.getData());
        assertEquals(6L, page.getCount());
        assertEquals(all.subList(0, 2), repo.find(range(), 0, 2, "asc").getData());
        // Page 3 of size 2 starts at offset 6, past the end, so data is empty while count is still
        // 6.
        page = repo.find(range(), 3, 2, "asc");
        assertEquals(List.of(), page.getData());
        assertEquals(6L, page.getCount());
    }

    @Test
    void countsMatchingRecords() {
        assertEquals(6L, repo.count(range()));
        assertEquals(3L, repo.count(range().addTag("dev", "d1")));
        // An unmatched tag value counts 0 instead of failing.
        assertEquals(0L, repo.count(range().addTag("dev", "none")));
    }

    @Test
    void saveOfMoreThanOneBatchStoresAll() {
        List<Sensor> many = new ArrayList<>();
        // 2600 points at consecutive milliseconds from T0 + 100 s, clear of the seeded minute; the
        // count proves every one was stored.
        for (int i = 0; i < 2600; i++) {
            many.add(new Sensor(T0 + 100_000 + i, "d3", "s2", (long) i, 1.0, true, "x"));
        }
        repo.save(many);
        assertEquals(2600L, repo.count(new Filters().withAbsoluteStart(T0 + 100_000).withAbsoluteEnd(T0 + 200_000)));
    }

    @Test
    void executeHandsOverClientAndDescriber() {
        // execute passes the client and the entity describer to the callback and returns its
        // result; field note yields 5 values because record 5 has no note.
        Integer rows = repo.execute((tsdb, describer) -> tsdb.queryDatapoints(List.of(new Query()
                .withMetric(describer.getMetric()).withField("note").withFilters(range())))
                .getResults().get(0).getGroups().get(0).getValues().size());
        assertEquals(5, rows);
    }

    @Test
    void entityWithoutMetricIsRejected() {
        // The check runs when the repository is constructed, not on first use.
        assertThrows(MissingAnnotationException.class, UnmarkedRepo::new);
    }
}
