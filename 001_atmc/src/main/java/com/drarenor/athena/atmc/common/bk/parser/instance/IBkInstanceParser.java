package com.drarenor.athena.atmc.common.bk.parser.instance;

import com.drarenor.athena.atmc.common.bk.parser.dto.metadata.TaskBkMetadata;
import java.util.List;
import net.sf.json.JSONObject;

public interface IBkInstanceParser {

    /**
     * The business keys (key field to value) of every row the metadata points at in the data.
     */
    List<JSONObject> parse(TaskBkMetadata metadata, JSONObject data);
}
