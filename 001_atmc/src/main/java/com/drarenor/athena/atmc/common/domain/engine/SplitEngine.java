/*
 * Ids split by engine: those of the flow engine and those of PTM.
 */
package com.drarenor.athena.atmc.common.domain.engine;

import java.util.List;
import lombok.Data;

@Data
public class SplitEngine {
    private List<Long> flowEngineIds;
    private List<Long> ptmIds;
}
