package com.drarenor.athena.atmc.common.bk.parser.dto.metadata;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Where the business keys of a task lie in its data: the entity, the path of the entity's rows from the root of the
 * data (dot separated, each step an object or a list of objects), and the key fields of a row.
 */
@Data
@NoArgsConstructor
public class TaskBkMetadata {
    private String entityName;
    private List<String> path = new ArrayList<>();
    private List<String> keys = new ArrayList<>();

    /**
     * From the metadata that AbstractBkMetadataParser.constructMetadata builds.
     */
    public TaskBkMetadata(JSONObject metadata) {
        this.entityName = metadata.optString("entityName", null);
        JSONArray pathArray = metadata.optJSONArray("path");
        if (pathArray != null) {
            pathArray.forEach(step -> path.add(String.valueOf(step)));
        }
        JSONArray keyArray = metadata.optJSONArray("keys");
        if (keyArray != null) {
            keyArray.forEach(key -> keys.add(String.valueOf(key)));
        }
    }
}
