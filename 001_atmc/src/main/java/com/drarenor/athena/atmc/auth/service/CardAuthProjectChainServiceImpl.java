/*
 * Runs the card-authorization chain. When safe mode is off it allows everything. Otherwise it
 * fills in the person in charge and tenant from the card record, falling back to a project record
 * with the same id. It then asks each injected CardAuthIntercept in turn and allows on the first
 * that says yes. The context is changed in place, so the handlers see the looked-up values.
 */
package com.drarenor.athena.atmc.auth.service;

import com.drarenor.athena.atmc.auth.model.CardAuthDTO;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.config.service.ConfigService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectRecordDTO;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CardAuthProjectChainServiceImpl implements CardAuthChainService {

    @Autowired
    private List<CardAuthIntercept> handlerList = Lists.newArrayList();

    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;
    @Autowired
    private PtmService ptmService;

    @Autowired
    private ConfigService configService;

    @Override
    public Boolean execute(CardAuthDTO context) {
        // Off switch: when this config flag is false, every request passes unchecked.
        boolean openSafeModel = configService.operationConfig("atmcInterface", 0, "safeInterface");
        if(!openSafeModel){
            return true;
        }
        // Lookup only happens when the caller did not supply the person in charge; a supplied
        // value is kept as is.
        if (context.getPersonInCharge() == null) {
            PtmProjectCardRecordDTO ptmProjectCard = ptmService.getProjectCardRecord(context.getProjectCardId());
            if (ptmProjectCard == null) {
                // With no card record, the same id is tried as a project record id.
                PtmProjectRecordDTO ptmProjectRecordDTO = ptmService.getProjectRecord(context.getProjectCardId());
                if (ptmProjectRecordDTO != null) {
                    context.setPersonInCharge(ptmProjectRecordDTO.getPersonInCharge());
                    context.setChargeTenantId(ptmProjectRecordDTO.getTenantId());
                }
            } else {
                context.setPersonInCharge(ptmProjectCard.getPersonInCharge());
                context.setChargeTenantId(ptmProjectCard.getTenantId());
            }
        }

        // Missing owner data after lookup denies outright, before any handler runs.
        if (StringUtils.isEmpty(context.getPersonInCharge()) || StringUtils
            .isEmpty(context.getChargeTenantId())) {
            return false;
        }

        for (CardAuthIntercept handleIntercept : handlerList) {
            //如果有一个成功，则权限校验通过
            if (handleIntercept.handler(context)) {
                return true;
            }
        }
        return false;
    }
}
