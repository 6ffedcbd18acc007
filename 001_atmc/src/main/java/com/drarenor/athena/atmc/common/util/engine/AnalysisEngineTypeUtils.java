package com.drarenor.athena.atmc.common.util.engine;

import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import java.util.List;

public class AnalysisEngineTypeUtils {

    public static boolean isPtm(Long id, FlowEngineTableEnum table) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public static boolean isPtm(Long id, List<FlowEngineTableEnum> tables) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public static boolean isPtm(List<String> processSerialNumbers, FlowEngineTableEnum table) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public static List<Task> queryTaskByMainTaskId(Long arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
