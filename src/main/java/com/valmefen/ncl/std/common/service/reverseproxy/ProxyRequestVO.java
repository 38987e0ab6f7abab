package com.valmefen.ncl.std.common.service.reverseproxy;

import java.io.File;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * RequestProxySender가 Proxy 요청시에 사용하는 데이터
 */
public class ProxyRequestVO {

    private String traceId;

    private HttpRequestBase httpRequestBase;

    private Header[] headers;

    private HttpEntity proxyParams;

    private List<File> tmpFileList;

    private String requestMethod;

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public HttpRequestBase getHttpRequestBase() {
        return httpRequestBase;
    }

    public void setHttpRequestBase(HttpRequestBase httpRequestBase) {
        this.httpRequestBase = httpRequestBase;
    }

    public Header[] getHeaders() {
        return headers;
    }

    public void setHeaders(Header[] headers) {
        this.headers = headers;
    }

    public HttpEntity getProxyParams() {
        return proxyParams;
    }

    public void setProxyParams(HttpEntity proxyParams) {
        this.proxyParams = proxyParams;
    }

    public List<File> getTmpFileList() {
        return tmpFileList;
    }

    public void setTmpFileList(List<File> tmpFileList) {
        this.tmpFileList = tmpFileList;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }
}
