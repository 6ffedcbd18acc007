/*
 * Declares the one footprint lookup, in which an activity template id plus business keys yield a
 * PtmDataFootPrintDTO.
 */
package com.drarenor.athena.atmc.http.restful.smartdata;

import com.drarenor.athena.atmc.http.restful.ptm.model.PtmDataFootPrintDTO;
import java.util.Map;

public interface SmartDataService {

    PtmDataFootPrintDTO queryByActTmpId(String actTmpId, Map<String,Object> businessKeys);
}
