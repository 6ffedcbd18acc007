/*
 * AbtServiceImpl posts each notice of data to repair to ABT.
 */
package com.drarenor.athena.atmc.http.restful.abt;

import com.drarenor.athena.atmc.http.restful.abt.model.NoticeAbtRepairDto;

public interface AbtService {

    void noticeRepairApcData(NoticeAbtRepairDto notice);
}
