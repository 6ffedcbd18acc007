/*
 * Spring bean for PtmBacklogNoticeService; the class adds no members.
 */
package com.drarenor.athena.atmc.ptm.service.impl;

import com.drarenor.athena.atmc.ptm.service.PtmBacklogNoticeService;
import org.springframework.stereotype.Service;

@Service
public class PtmBacklogNoticeServiceImpl implements PtmBacklogNoticeService {
}
