package com.drarenor.athena.atmc.http.restful.bpm;

public interface TaskEngineService {

    void dispatchTask(Object arg0, Object arg1, String arg2);
}
