package com.drarenor.athena.atmc.http.restful.ptm;

import com.drarenor.athena.atmc.http.restful.ptm.model.PtmActivityRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogItemDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogPartialDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmLineBacklogDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmLineParamDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardDetailDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmSubProjectResponseDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskCardDataDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmWorkItemRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmWorkItemV2DTO;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.sf.json.JSONObject;

public interface PtmService {

    PtmActivityRecordDTO getActivityRecord(Object arg0);

    List<PtmBacklogItemDTO> getBacklogByBacklogIds(List<Long> arg0);

    List<Long> getBacklogByCondotion(Long arg0, String arg1);

    List<PtmBacklogItemDTO> getBacklogByProjectCardIdAndTaskCode(Long arg0, String arg1);

    PtmBacklogRecordDTO getBacklogRecord(Long arg0);

    List<PtmBacklogRecordDTO> getBacklogRecordByBacklogIds(List<Long> arg0);

    List<PtmLineBacklogDTO.BacklogData> getLineBacklogs(PtmLineParamDTO arg0);

    List<PtmProjectCardRecordDTO> getProjectCardByCondition(Map<String,String> arg0);

    PtmProjectCardDetailDTO getProjectCardDetail(Long arg0);

    PtmProjectCardRecordDTO getProjectCardRecord(Long arg0);

    List<PtmProjectCardRecordDTO> getProjectCardRecordByProjectCardIds(List<Long> arg0);

    PtmProjectRecordDTO getProjectRecord(Long arg0);

    List<PtmProjectRecordDTO> getProjectRecordByProjectIdsV2(List<Long> arg0, boolean arg1);

    List<PtmSubProjectResponseDTO> getSubProject(Long arg0, List<String> arg1);

    List<PtmTaskCardDataDTO> getTaskDataByBacklogId(Long arg0, String arg1);

    PtmWorkItemRecordDTO getWorkItemRecord(Long arg0);

    List<PtmWorkItemRecordDTO> getWorkItemRecordByWorkItemIds(List<Long> arg0);

    Map projectcardForceclose(Map<String,Object> arg0);

    List<PtmBacklogPartialDTO> queryBacklogPartialByTaskIds(List<Long> arg0);

    Object queryProjectCardList(List<String> arg0);

    Object queryTaskCardList(List<String> arg0);

    List<PtmWorkItemV2DTO> queryUserWorkItemListByTimeRange(Set<String> arg0, Object arg1, Object arg2);

    Map taskcardForceclose(Map<String,Object> arg0);

    void updateStateData(Long arg0, JSONObject arg1);
}
