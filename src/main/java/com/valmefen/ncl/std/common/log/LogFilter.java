/*
 * Logs one access line per HTTP request after the rest of the filter chain has run. Before the
 * chain it takes the start time, HTTP method, client address and full URI, and stores a random
 * UUID as a request attribute. After the chain it reads the controller and method names that
 * LogInterceptor's preHandle put on the request, along with the user agent and response status. It
 * logs these with the elapsed milliseconds. MDC is cleared in a finally block whether or not the
 * chain throws.
 */
package com.valmefen.ncl.std.common.log;

import com.valmefen.ncl.std.common.log.type.LogHandlerInfoType;
import com.valmefen.ncl.std.common.log.type.LogSessionInfoType;
import com.valmefen.ncl.std.common.service.http.HttpUtil;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class LogFilter implements Filter {

    private final static Logger LOGGER = LoggerFactory.getLogger(LogFilter.class);

    public void init(FilterConfig filterConfig) throws ServletException {

    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        try {
            // 액션 수행 시간 측정(요청 수신 시간, 응답 송신 시간)
            long startTime = System.currentTimeMillis();

            // Requests that are not HTTP fail this cast.
            HttpServletRequest httpRequest = (HttpServletRequest) request;

            // HTTP Method
            String requestMethod = httpRequest.getMethod();
            // client IP
            String remoteIP = HttpUtil.getClientIp(httpRequest);
            // 요청 URL
            String queryString = ("".equals(httpRequest.getQueryString()) || httpRequest.getQueryString() == null) ? ""
                    : "?" + httpRequest.getQueryString();
            // Example: URI /items with query page=2 gives /items?page=2, while a null or empty
            // query adds nothing.
            String requestURI = httpRequest.getRequestURI() + queryString;

            // 응답에 대한 요청인지 확인하기 위해 요청 전에 RequestID setAttribute 하기
            String requestId = UUID.randomUUID().toString();
            httpRequest.setAttribute(LogHandlerInfoType.REQUESTID.toString(), requestId);

            // 응답
            chain.doFilter(httpRequest, response);

            // These are null when no LogInterceptor ran for this request, and SLF4J then prints
            // null::null.
            String controllerName = (String) httpRequest.getAttribute(LogHandlerInfoType.CONTROLLERNAME.toString());
            String methodName = (String) httpRequest.getAttribute(LogHandlerInfoType.METHODNAME.toString());
            String userAgent = httpRequest.getHeader(LogSessionInfoType.USER_AGENT.getCode());

            HttpServletResponse httpResponse = (HttpServletResponse) response;

            // 응답 코드
            int status = httpResponse.getStatus();
            // 응답 송신 시간
            long endTime = System.currentTimeMillis();
            // Action 총 수행 시간
            long executeTime = endTime - startTime;

            // This line is not reached if the chain throws, so failed requests get no access line.
            LOGGER.info("{}, {}, {}, {}, {}, {}::{}, {}, {}", remoteIP, requestMethod, requestURI, userAgent, requestId, controllerName,
                    methodName, status, executeTime);
        } finally {
            MDC.clear();
        }
    }

    public void destroy() {

    }

}
