package com.drarenor.athena.atmc.common.bk.parser.instance;

import com.drarenor.athena.atmc.common.bk.parser.dto.metadata.TaskBkMetadata;
import java.util.List;
import net.sf.json.JSONObject;

public interface IBkInstanceParser {

    List<JSONObject> parse(TaskBkMetadata arg0, JSONObject arg1);
}
