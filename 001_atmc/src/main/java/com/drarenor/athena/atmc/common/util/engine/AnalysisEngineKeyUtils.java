package com.drarenor.athena.atmc.common.util.engine;

import com.drarenor.athena.atmc.common.domain.engine.SplitEngine;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import java.util.List;
import java.util.Map;

public class AnalysisEngineKeyUtils {

    public static Long getActivityIdFromMap(Map<String,Object> arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public static Long getActivityIdFromRowData(Map<String,Object> arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public static SplitEngine splitActivityId(List<Long> arg0, FlowEngineTableEnum arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
