package com.drarenor.athena.atmc.common.bk.parser.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.sf.json.JSONObject;

/**
 * A task's data handed to the business-key parser.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TaskEvent {

    private JSONObject data;
}
