package com.drarenor.athena.atmc.http.restful.dap;

public interface DapService {

    Boolean createAuthorization(String arg0, String arg1, Object arg2);
}
