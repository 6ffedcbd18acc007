/*
 * Ends a BPM process; BpmServiceImpl posts the request to BPM.
 */
package com.drarenor.athena.atmc.http.restful.bpm;

public interface BpmService {

    void terminateProcess(String processSerialNumber, String workitemId, String performerId);
}
