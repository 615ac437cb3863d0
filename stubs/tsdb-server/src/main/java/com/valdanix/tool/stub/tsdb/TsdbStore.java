// Stand-in for the hosted Baidu Cloud TSDB service's storage and query engine (part of TsdbServerStub).
// Keeps each series (metric, field, tags) as time -> value in memory. A query reads one metric's fields for a
// time range, filters by tags, joins the fields of one series and time into a row [time, fields..., tags...],
// groups rows by tags, orders them by time, counts (aggregator "Count"), and pages by offset, limit and marker.
// What it doesn't do (value, field, "or" and "like" filters, sampling, other aggregators) answers an error.
package com.valdanix.tool.stub.tsdb;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TsdbStore {

    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
    private static final Pattern RELATIVE = Pattern.compile("(\\d+)\\s*(second|minute|hour|day|week)s?\\s+ago");
    private static final String DEFAULT_FIELD = "value";

    /** One time series: its identity and its points. */
    private static class Series {
        final String metric;
        final String field;
        final TreeMap<String, String> tags;
        final TreeMap<Long, JsonNode> points = new TreeMap<>();

        Series(String metric, String field, TreeMap<String, String> tags) {
            this.metric = metric;
            this.field = field;
            this.tags = tags;
        }
    }

    /** The fields of one tag set at one time. */
    private static class Row {
        final long time;
        final TreeMap<String, String> tags;
        final JsonNode[] values;

        Row(long time, TreeMap<String, String> tags, int fieldCount) {
            this.time = time;
            this.tags = tags;
            this.values = new JsonNode[fieldCount];
        }
    }

    private final Map<String, Series> series = new HashMap<>();

    public synchronized void clear() {
        series.clear();
    }

    /** Stores datapoints; a point at a time the series already holds replaces it. */
    public synchronized void write(JsonNode datapoints) {
        for (JsonNode point : datapoints) {
            String metric = required(point, "metric");
            String field = point.path("field").asText(DEFAULT_FIELD);
            TreeMap<String, String> tags = new TreeMap<>();
            point.path("tags").fields().forEachRemaining(e -> tags.put(e.getKey(), e.getValue().asText()));
            Series s = series.computeIfAbsent(metric + "\u0000" + field + "\u0000" + tags,
                    k -> new Series(metric, field, tags));
            for (JsonNode pair : point.path("values")) {
                if (pair.size() != 2 || !pair.get(0).isIntegralNumber()) {
                    throw new IllegalArgumentException("a value must be [time, value]: " + pair);
                }
                s.points.put(pair.get(0).asLong(), pair.get(1));
            }
        }
    }

    public synchronized ArrayNode query(JsonNode queries) {
        ArrayNode results = NODES.arrayNode();
        for (JsonNode query : queries) {
            results.add(queryOne(query));
        }
        return results;
    }

    private ObjectNode queryOne(JsonNode q) {
        String metric = required(q, "metric");
        List<String> fields = new ArrayList<>();
        q.path("fields").forEach(f -> fields.add(f.asText()));
        if (fields.isEmpty()) {
            fields.add(q.path("field").asText(DEFAULT_FIELD));
        }
        List<String> tagKeys = new ArrayList<>();
        q.path("tags").forEach(t -> tagKeys.add(t.asText()));
        JsonNode filters = q.path("filters");
        for (String unsupported : new String[]{"value", "fields", "or"}) {
            if (filters.hasNonNull(unsupported)) {
                throw new IllegalArgumentException("filter '" + unsupported + "' is not served by this stand-in");
            }
        }
        long now = System.currentTimeMillis();
        long start = time(filters.get("start"), 0, now);
        long end = time(filters.get("end"), now, now);

        // 按时间和标签把各字段的值拼成一行
        Map<String, Row> rows = new HashMap<>();
        for (Series s : series.values()) {
            int index = fields.indexOf(s.field);
            if (!s.metric.equals(metric) || index < 0 || !tagsMatch(s.tags, filters.get("tags"))) {
                continue;
            }
            for (Map.Entry<Long, JsonNode> p : s.points.subMap(start, true, end, true).entrySet()) {
                Row row = rows.computeIfAbsent(p.getKey() + "|" + s.tags, k -> new Row(p.getKey(), s.tags, fields.size()));
                row.values[index] = p.getValue();
            }
        }

        // 分组
        List<String> groupTags = new ArrayList<>();
        for (JsonNode groupBy : q.path("groupBy")) {
            if (!"Tag".equals(groupBy.path("name").asText())) {
                throw new IllegalArgumentException("only groupBy Tag is served by this stand-in");
            }
            groupBy.path("tags").forEach(t -> groupTags.add(t.asText()));
        }
        Map<Map<String, String>, List<Row>> groups = new TreeMap<>(Comparator.comparing(Object::toString));
        if (groupTags.isEmpty()) {
            groups.put(new LinkedHashMap<>(), new ArrayList<>());
        }
        for (Row row : rows.values()) {
            Map<String, String> key = new LinkedHashMap<>();
            groupTags.forEach(t -> key.put(t, row.tags.get(t)));
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
        }

        String order = q.path("order").asText("Asc");
        if (!order.equals("Asc") && !order.equals("Desc")) {
            throw new IllegalArgumentException("order must be Asc or Desc: " + order);
        }
        Comparator<Row> byTime = Comparator.comparingLong(r -> r.time);
        Comparator<Row> sort = (order.equals("Desc") ? byTime.reversed() : byTime).thenComparing(r -> r.tags.toString());
        boolean count = countAggregator(q.path("aggregators"));
        Row marker = q.hasNonNull("marker") ? decodeMarker(q.get("marker").asText()) : null;
        int offset = q.path("offset").asInt(0);
        int limit = q.hasNonNull("limit") ? q.get("limit").asInt() : Integer.MAX_VALUE;

        ObjectNode result = NODES.objectNode().put("metric", metric);
        if (q.has("fields")) {
            fields.forEach(result.putArray("fields")::add);
        } else {
            result.put("field", fields.get(0));
        }
        if (!tagKeys.isEmpty()) {
            tagKeys.forEach(result.putArray("tags")::add);
        }
        result.put("rawCount", rows.size());
        ArrayNode groupNodes = result.putArray("groups");
        String nextMarker = null;
        for (Map.Entry<Map<String, String>, List<Row>> group : groups.entrySet()) {
            List<Row> list = group.getValue();
            list.sort(sort);
            if (count) {
                list = List.of(countRow(list, fields.size()));
            }
            if (marker != null) {
                list = list.stream().filter(r -> sort.compare(r, marker) >= 0).toList();
            }
            list = list.subList(Math.min(offset, list.size()), list.size());
            if (list.size() > limit) {
                if (nextMarker == null) {
                    nextMarker = encodeMarker(list.get(limit));
                }
                list = list.subList(0, limit);
            }
            ObjectNode groupNode = groupNodes.addObject();
            ArrayNode infos = groupNode.putArray("groupInfos");
            if (!group.getKey().isEmpty()) {
                ObjectNode tags = infos.addObject().put("name", "Tag").putObject("tags");
                group.getKey().forEach(tags::put);
            }
            ArrayNode values = groupNode.putArray("values");
            for (Row row : list) {
                ArrayNode line = values.addArray().add(row.time);
                for (JsonNode value : row.values) {
                    line.add(value == null ? NODES.nullNode() : value);
                }
                if (!count) {
                    tagKeys.forEach(t -> line.add(row.tags.get(t)));
                }
            }
        }
        result.put("truncated", nextMarker != null);
        if (nextMarker != null) {
            result.put("nextMarker", nextMarker);
        }
        return result;
    }

    /** One row holding, per field, how many rows have a value; its time is the first row's. */
    private static Row countRow(List<Row> rows, int fieldCount) {
        Row row = new Row(rows.isEmpty() ? 0 : rows.get(0).time, new TreeMap<>(), fieldCount);
        for (int i = 0; i < fieldCount; i++) {
            final int index = i;
            row.values[i] = LongNode.valueOf(rows.stream().filter(r -> r.values[index] != null).count());
        }
        return row;
    }

    private static boolean countAggregator(JsonNode aggregators) {
        if (aggregators.isMissingNode() || aggregators.isNull() || aggregators.isEmpty()) {
            return false;
        }
        if (aggregators.size() != 1 || !"Count".equals(aggregators.get(0).path("name").asText())
                || aggregators.get(0).hasNonNull("sampling")) {
            throw new IllegalArgumentException("only one Count aggregator without sampling is served by this stand-in");
        }
        return true;
    }

    /** Tags as {key: [values]} or as [{tag, in, notIn}]. */
    private static boolean tagsMatch(Map<String, String> tags, JsonNode filter) {
        if (filter == null || filter.isNull()) {
            return true;
        }
        if (filter.isObject()) {
            for (Map.Entry<String, JsonNode> e : (Iterable<Map.Entry<String, JsonNode>>) filter::fields) {
                if (!contains(e.getValue(), tags.get(e.getKey()))) {
                    return false;
                }
            }
            return true;
        }
        for (JsonNode f : filter) {
            if (f.hasNonNull("like")) {
                throw new IllegalArgumentException("tag filter 'like' is not served by this stand-in");
            }
            String value = tags.get(f.path("tag").asText());
            if (f.path("in").size() > 0 && !contains(f.get("in"), value)
                    || f.path("notIn").size() > 0 && contains(f.get("notIn"), value)) {
                return false;
            }
        }
        return true;
    }

    private static boolean contains(JsonNode values, String value) {
        for (JsonNode v : values) {
            if (v.asText().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Epoch millis, "now" or "N unit(s) ago". */
    private static long time(JsonNode node, long absent, long now) {
        if (node == null || node.isNull()) {
            return absent;
        }
        if (node.isIntegralNumber()) {
            return node.asLong();
        }
        String text = node.asText().trim();
        if (text.equals("now")) {
            return now;
        }
        Matcher m = RELATIVE.matcher(text);
        if (!m.matches()) {
            throw new IllegalArgumentException("bad time: " + text);
        }
        long n = Long.parseLong(m.group(1));
        return now - (m.group(2).equals("week") ? TimeUnit.DAYS.toMillis(7 * n)
                : TimeUnit.valueOf(m.group(2).toUpperCase() + "S").toMillis(n));
    }

    /** The marker names the first row of the next page by its time and tags. */
    private static String encodeMarker(Row row) {
        StringBuilder text = new StringBuilder().append(row.time);
        row.tags.forEach((k, v) -> text.append('\u0000').append(k).append('\u0000').append(v));
        return Base64.getUrlEncoder().encodeToString(text.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Row decodeMarker(String marker) {
        try {
            String[] parts = new String(Base64.getUrlDecoder().decode(marker), StandardCharsets.UTF_8).split("\u0000", -1);
            TreeMap<String, String> tags = new TreeMap<>();
            for (int i = 1; i + 1 < parts.length; i += 2) {
                tags.put(parts[i], parts[i + 1]);
            }
            return new Row(Long.parseLong(parts[0]), tags, 0);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("bad marker: " + marker);
        }
    }

    private static String required(JsonNode node, String name) {
        if (!node.hasNonNull(name) || node.get(name).asText().isEmpty()) {
            throw new IllegalArgumentException(name + " is required");
        }
        return node.get(name).asText();
    }
}
