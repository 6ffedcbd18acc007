/*
 * Request pairing a free-form JSON data object with search parameters.
 */
package com.drarenor.athena.atmc.task.model.domain.search;

import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class DomainSearchReqDTO {
    private JSONObject data;
    private DomainSearchParameter parameter;
}
