/*
 * Constant names serve as request attribute keys shared by LogFilter and LogInterceptor.
 */
package com.valmefen.ncl.std.common.log.type;

public enum LogHandlerInfoType {
	
	REQUESTID,
	CONTROLLERNAME,
	METHODNAME

}
