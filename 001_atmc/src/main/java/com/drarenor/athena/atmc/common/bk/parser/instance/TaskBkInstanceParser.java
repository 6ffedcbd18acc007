/*
 * Walks task data along the metadata path and, for each row it reaches, copies the metadata's key
 * fields into one JSON object, dropping repeats. The recursive rows helper flattens any list met
 * on the way, so a path through nested arrays yields every row at its end.
 */
package com.drarenor.athena.atmc.common.bk.parser.instance;

import com.drarenor.athena.atmc.common.bk.parser.dto.metadata.TaskBkMetadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.springframework.stereotype.Service;

@Service("taskBkInstanceParser")
public class TaskBkInstanceParser implements IBkInstanceParser {

    @Override
    public List<JSONObject> parse(TaskBkMetadata metadata, JSONObject data) {
        List<JSONObject> result = new ArrayList<>();
        // With no key fields every row would give an empty object, so the method returns at once.
        if (metadata.getKeys().isEmpty()) {
            return result;
        }
        for (Object row : rows(data, metadata.getPath(), 0)) {
            if (!(row instanceof Map)) {
                continue;
            }
            JSONObject bk = new JSONObject();
            for (String key : metadata.getKeys()) {
                Object value = ((Map<?, ?>) row).get(key);
                // Absent and JSON-null values are left out, so a row can yield a key with only
                // some of its fields.
                if (value != null && !(value instanceof JSONNull)) {
                    bk.put(key, value);
                }
            }
            // a row without any key field has no business key
            if (!bk.isEmpty() && !result.contains(bk)) {
                result.add(bk);
            }
        }
        return result;
    }

    /**
     * The values at the path; a list met on the way is walked element by element.
     */
    private static Collection<?> rows(Object node, List<String> path, int step) {
        // Lists are expanded before the end-of-path check, so a list at the end yields its
        // elements rather than itself; e.g. path [processVar, items] over
        // {processVar:{items:[{a:1},{a:2}]}} gives two rows.
        if (node instanceof Collection) {
            List<Object> all = new ArrayList<>();
            ((Collection<?>) node).forEach(element -> all.addAll(rows(element, path, step)));
            return all;
        }
        if (step == path.size()) {
            return node == null ? Collections.emptyList() : Collections.singletonList(node);
        }
        if (!(node instanceof Map)) {
            return Collections.emptyList();
        }
        return rows(((Map<?, ?>) node).get(path.get(step)), path, step + 1);
    }
}
