/*
 * Abstract Spring MVC interceptor that prepares the request attributes LogFilter reads after the
 * chain. preHandle stores the handler's controller class simple name and method name under
 * LogHandlerInfoType keys. It then lets the subclass add session values and warns if any
 * LogSessionInfoType key is still missing. It never blocks a request, and the other callbacks do
 * nothing.
 */
package com.valmefen.ncl.std.common.log;

import com.valmefen.ncl.std.common.log.type.LogHandlerInfoType;
import com.valmefen.ncl.std.common.log.type.LogSessionInfoType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public abstract class LogInterceptor extends HandlerInterceptorAdapter {

	private final static Logger LOGGER = LoggerFactory.getLogger(LogInterceptor.class);

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

		String controllerName = "Unknown";
		String methodName = "Unknown";
		// Any other handler type leaves both names as Unknown.
		if (handler instanceof HandlerMethod) {
			HandlerMethod handlerMethod = (HandlerMethod) handler;
			controllerName = handlerMethod.getBeanType().getSimpleName();
			methodName = handlerMethod.getMethod().getName();
		}

		request.setAttribute(LogHandlerInfoType.CONTROLLERNAME.toString(), controllerName);
		request.setAttribute(LogHandlerInfoType.METHODNAME.toString(), methodName);

		// 세션정보를 request객체에 set
		setSessionInfo(request);

		// This must run after setSessionInfo so that the subclass's attributes are counted.
		checkSessionInfo(request);

		return true;
	}

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView)
			throws Exception {
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
			throws Exception {
	}

	@Override
	public void afterConcurrentHandlingStarted(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws Exception {
	}

	/**
	 * Each LogSessionInfoType constant's name must be set here as an attribute, or
	 * checkSessionInfo warns. For example the name is USER_AGENT, not its code user-agent.
	 */
	protected abstract void setSessionInfo(HttpServletRequest request);

	/**
	 * Matches request attribute names against enum constant names, not against their codes.
	 */
	private void checkSessionInfo(HttpServletRequest request) {
		List<String> attributeNames = Collections.list(request.getAttributeNames());

		List<LogSessionInfoType> logSessionInfoTypeValues = Arrays.asList(LogSessionInfoType.values());

		List<String> LogSessionInfoTypeElementNames = logSessionInfoTypeValues != null
				? logSessionInfoTypeValues.stream().map(elem -> elem.toString()).collect(Collectors.toList())
				: null;

		// Extra attributes are ignored, and at most one warning is logged per request, naming no
		// missing key.
		if (LogSessionInfoTypeElementNames != null && !attributeNames.containsAll(LogSessionInfoTypeElementNames)) {
			LOGGER.warn("No value is set for LogSessionInfoType.");
		}

	}

}
