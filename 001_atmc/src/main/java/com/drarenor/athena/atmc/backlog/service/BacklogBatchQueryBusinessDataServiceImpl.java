/*
 * Fills each project card's businessMessage with data from ATDM, making one query per card. The
 * config text is read once per call, parsed, and narrowed to the object under the page code. Each
 * card's tmTaskId then selects its query action from that object. Cards with no action, and cards
 * whose query fails, keep whatever message they had.
 */
package com.drarenor.athena.atmc.backlog.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.config.service.ConfigService;
import com.drarenor.athena.atmc.http.restful.aglie.model.QueryDataByActionVO;
import com.drarenor.athena.atmc.http.restful.atdm.AtdmService;
import java.util.List;
import net.sf.json.JSONObject;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * The business message of project cards: the config "cardBusinessMessage" maps a page code to
 * the query action of each project definition ({"project-card": {"<tmTaskId>": action}}); the
 * data ATDM returns for a card's action becomes the card's businessMessage.
 */
@Service
public class BacklogBatchQueryBusinessDataServiceImpl implements BacklogBatchQueryBusinessDataService {

    @Autowired
    private ConfigService configService;

    @Autowired
    private AtdmService atdmService;

    @Override
    public void setBusinessMessageForProject(List<ProjectCardDTO> projectCards, AuthoredUser user, String pageCode) {
        // A null or empty card list returns before the config is read.
        if (CollectionUtils.isEmpty(projectCards)) {
            return;
        }
        String config = configService.getConfigByName(ConfigService.CARD_BUSINESS_MESSAGE, false);
        if (StringUtils.isBlank(config)) {
            return;
        }
        // optJSONObject gives null when the page code is missing or not an object. isNullObject
        // catches a JSON null value.
        JSONObject actions = JSONObject.fromObject(config).optJSONObject(pageCode);
        if (actions == null || actions.isNullObject()) {
            return;
        }
        for (ProjectCardDTO card : projectCards) {
            // A card without a tmTaskId, or one with no action under its tmTaskId, is skipped.
            Object action = card.getTmTaskId() == null ? null : actions.get(card.getTmTaskId());
            if (action == null) {
                continue;
            }
            // bpmData is the query context the action runs with: the card id, its definition id,
            // its owner and the caller's tenant.
            JSONObject bpmData = new JSONObject();
            bpmData.put("projectCardId", card.getId());
            bpmData.put("tmTaskId", card.getTmTaskId());
            bpmData.put("ownerUserId", card.getOwnerUserId());
            bpmData.put("tenantId", user.getTenantId());
            QueryDataByActionVO query = new QueryDataByActionVO();
            query.setTmAction(action);
            query.setBpmData(bpmData);
            // One remote call is made per card. A null result, a status other than 200 or a null
            // response leaves the card unchanged and raises no error.
            BaseResultDTO<JSONObject> result = atdmService.getDataByAction(query);
            if (result != null && result.getStatus() == 200 && result.getResponse() != null) {
                card.setBusinessMessage(result.getResponse().get("data"));
            }
        }
    }
}
