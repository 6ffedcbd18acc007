/*
 * Helpers the stand-ins share: routes with path variables, rows of the seeded JSON store picked by id
 * or field, and the tests a row passes.
 */
package com.drarenor.athena.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

final class StubStore {

    private StubStore() {
    }

    /** The path variables when the call has this method and its path matches the pattern ("{}" for a variable), else null. */
    static String[] route(RemoteHosts.Call call, String method, String pattern) {
        Matcher matcher = Pattern.compile(pattern.replace("{}", "([^/]+)")).matcher(call.path());
        if (!method.equals(call.method()) || !matcher.matches()) {
            return null;
        }
        String[] variables = new String[matcher.groupCount()];
        for (int i = 0; i < variables.length; i++) {
            variables[i] = matcher.group(i + 1);
        }
        return variables;
    }

    /** The rows of a list of the store. */
    static Stream<ObjectNode> rows(JsonNode store, String list) {
        return StreamSupport.stream(store.path(list).spliterator(), false).map(ObjectNode.class::cast);
    }

    /** The row of the list whose field has the value (compared as text), or null. */
    static ObjectNode find(JsonNode store, String list, String field, Object value) {
        String text = value instanceof JsonNode ? ((JsonNode) value).asText() : String.valueOf(value);
        return rows(store, list).filter(row -> row.path(field).asText().equals(text)).findFirst().orElse(null);
    }

    /** The values of a JSON array as text. */
    static Set<String> texts(JsonNode array) {
        Set<String> values = new HashSet<>();
        array.forEach(value -> values.add(value.asText()));
        return values;
    }

    static ArrayNode array(Stream<? extends JsonNode> rows) {
        return rows.collect(RemoteHosts.JSON::createArrayNode, ArrayNode::add, ArrayNode::addAll);
    }

    /** The rows of the query's table ({"table", "match": [fields]}) that agree with the data on each match field. */
    static Stream<ObjectNode> query(JsonNode store, JsonNode query, JsonNode data) {
        return rows(store.path("tables"), query.path("table").asText()).filter(row -> agrees(row, data, texts(query.path("match"))));
    }

    /**
     * Whether the row agrees with the data on each of the fields that the data has: its value, or one of its list's
     * values (or of their objects' field), compared as text.
     */
    static boolean agrees(JsonNode row, JsonNode data, Iterable<String> fields) {
        for (String field : fields) {
            JsonNode wanted = data.path(field);
            Set<String> values = new HashSet<>();
            (wanted.isArray() ? wanted : RemoteHosts.JSON.createArrayNode().add(wanted)).forEach(value ->
                    values.add(value.isObject() ? value.path(field).asText() : value.asText()));
            if (!wanted.isMissingNode() && !values.contains(row.path(field).asText())) {
                return false;
            }
        }
        return true;
    }

    /** Whether one of the row's fields holds the text (given in lower case), in any case. */
    static boolean holds(JsonNode row, String text, String... fields) {
        return Stream.of(fields).anyMatch(field -> row.path(field).asText().toLowerCase().contains(text));
    }

    /** A copy of the row with only the named fields. */
    static ObjectNode pick(JsonNode row, String... fields) {
        ObjectNode copy = RemoteHosts.JSON.createObjectNode();
        for (String field : fields) {
            copy.set(field, row.get(field));
        }
        return copy;
    }

    /** Removes the oldest entries of a host's answer cache, at most size of them: {"cleared": n}. */
    static ObjectNode clearCache(Map<String, ?> cache, int size) {
        int cleared = 0;
        for (Iterator<String> keys = cache.keySet().iterator(); keys.hasNext() && cleared < size; cleared++) {
            keys.next();
            keys.remove();
        }
        return RemoteHosts.JSON.createObjectNode().put("cleared", cleared);
    }
}
