package com.drarenor.athena.atmc.http.restful.ptm.impl;

import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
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
import org.springframework.stereotype.Service;

@Service
public class PtmServiceImpl implements PtmService {

    @Override
    public PtmActivityRecordDTO getActivityRecord(Object arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<PtmBacklogItemDTO> getBacklogByBacklogIds(List<Long> arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<Long> getBacklogByCondotion(Long arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<PtmBacklogItemDTO> getBacklogByProjectCardIdAndTaskCode(Long arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public PtmBacklogRecordDTO getBacklogRecord(Long arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<PtmBacklogRecordDTO> getBacklogRecordByBacklogIds(List<Long> arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<PtmLineBacklogDTO.BacklogData> getLineBacklogs(PtmLineParamDTO arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<PtmProjectCardRecordDTO> getProjectCardByCondition(Map<String,String> arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public PtmProjectCardDetailDTO getProjectCardDetail(Long arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public PtmProjectCardRecordDTO getProjectCardRecord(Long arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<PtmProjectCardRecordDTO> getProjectCardRecordByProjectCardIds(List<Long> arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public PtmProjectRecordDTO getProjectRecord(Long arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<PtmProjectRecordDTO> getProjectRecordByProjectIdsV2(List<Long> arg0, boolean arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<PtmSubProjectResponseDTO> getSubProject(Long arg0, List<String> arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<PtmTaskCardDataDTO> getTaskDataByBacklogId(Long arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public PtmWorkItemRecordDTO getWorkItemRecord(Long arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<PtmWorkItemRecordDTO> getWorkItemRecordByWorkItemIds(List<Long> arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Map projectcardForceclose(Map<String,Object> arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<PtmBacklogPartialDTO> queryBacklogPartialByTaskIds(List<Long> arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Object queryProjectCardList(List<String> arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Object queryTaskCardList(List<String> arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<PtmWorkItemV2DTO> queryUserWorkItemListByTimeRange(Set<String> arg0, Object arg1, Object arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Map taskcardForceclose(Map<String,Object> arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void updateStateData(Long arg0, JSONObject arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
