/*
 * Declares a service type with no methods, so implementers take on nothing.
 */
package com.drarenor.athena.atmc.ptm.service;

public interface PtmBacklogNoticeService {

}
