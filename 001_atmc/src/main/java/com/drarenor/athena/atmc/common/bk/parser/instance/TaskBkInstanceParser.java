package com.drarenor.athena.atmc.common.bk.parser.instance;

import com.drarenor.athena.atmc.common.bk.parser.dto.metadata.TaskBkMetadata;
import java.util.List;
import net.sf.json.JSONObject;
import org.springframework.stereotype.Service;

@Service("taskBkInstanceParser")
public class TaskBkInstanceParser implements IBkInstanceParser {

    @Override
    public List<JSONObject> parse(TaskBkMetadata arg0, JSONObject arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
