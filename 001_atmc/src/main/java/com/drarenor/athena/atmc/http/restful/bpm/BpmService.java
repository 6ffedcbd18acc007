package com.drarenor.athena.atmc.http.restful.bpm;

public interface BpmService {

    void terminateProcess(String arg0, String arg1, String arg2);
}
