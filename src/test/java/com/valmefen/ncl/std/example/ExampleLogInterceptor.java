package com.valmefen.ncl.std.example;

import com.valmefen.ncl.std.common.log.LogInterceptor;
import com.valmefen.ncl.std.common.log.type.LogSessionInfoType;

import javax.servlet.http.HttpServletRequest;

public class ExampleLogInterceptor extends LogInterceptor {

    @Override
    protected void setSessionInfo(HttpServletRequest request) {
        request.setAttribute(LogSessionInfoType.USER_AGENT.toString(), request.getHeader("User-Agent"));
    }
}
