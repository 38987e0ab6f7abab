/*
 * Forwards an incoming servlet request to another HTTP server and returns the reply in one of four
 * ways: as a string, as a temporary file, as an open response, or by streaming it into the current
 * servlet response. Every request path except the single-file upload runs through
 * getResponseByHttpMethod. It asks makeProxyRequestData to pick an HttpReqeustMethodType constant,
 * build the Apache request, copy headers and build a body. sendRequest then executes the request,
 * and checkResponseStatus turns selected error codes into CommonException. Multipart bodies can
 * leave temporary files, which deleteProxyTmpFile removes after the send; the temp directory path
 * is a static field read by both getResponseFileBody and the enum's MULTI_PART constant.
 */
package com.valmefen.ncl.std.common.service.reverseproxy;

import com.valmefen.ncl.std.common.error.CommonErrorCode;
import com.valmefen.ncl.std.common.error.CommonException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class RequestProxySender {

    private static final Logger LOGGER = LoggerFactory.getLogger(RequestProxySender.class);

    /**
     * Static because enum constant bodies have no instance of this class to read fields from. It
     * is filled only when Spring calls setTmpFilePath, so it stays null until a bean of this class
     * has been created.
     */
    private static String tmpFilePath;

    /**
     * Used to decode text response bodies, to URL-decode and re-encode download file names, and
     * passed on to the parameter converters.
     */
    @Value("${interpark.ncl.charset}")
    protected String encodingCharSet;

    /**
     * Key under which each getHttpEntity map stores the built body; MULTI_PART also stores its
     * temp file list under "tmpFile".
     */
    protected static final String HTTP_ENTITY = "httpEntity";

    /**
     * sendRequest builds a new client from this shared builder on every call.
     */
    @Autowired
    private HttpClientBuilder httpClientBuilder;

    /**
     * Spring injects the property through this instance setter, which writes the static field
     * shared by every instance and by the enum.
     */
    @Value("${image.api.file.temp.path}")
    private void setTmpFilePath(String tmpFilePath) {
        RequestProxySender.tmpFilePath = tmpFilePath;
    }

    // Request Upload
    public String executeUpload(HttpServletRequest request, String proxyURL) throws CommonException {
        // A null method with isMultiPart true makes makeProxyRequestData choose MULTI_PART, so the
        // incoming method is ignored and the parts are always sent as a POST.
        return executeToGetRes(request, null, proxyURL, true);
    }

    // Request Upload
    public String executeUpload(File uploadFile, String proxyURL) throws CommonException {
        CloseableHttpResponse proxyResponse = null;
        // The same trace ID is written in this log line and in sendRequest's status line, so the
        // two can be matched.
        String traceId = UUID.randomUUID().toString();
        List<File> tmpFileList = new ArrayList<File>();
        String result = null;
        try{
            // Headers are passed as null, so sendRequest skips setHeaders for this POST and only
            // the multipart entity's own content type goes out.
            HttpRequestBase httpRequestBase = new HttpPost(proxyURL);
            // The whole file becomes a single part named "file".
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create().addBinaryBody("file", uploadFile);
            HttpEntity proxyParams = multipartEntityBuilder.build();

            LOGGER.info("requestTraceID : " + traceId + " - ReverseProxy REQUEST : POST(Multipart) - " +  proxyURL);
            proxyResponse = sendRequest(httpRequestBase, null, proxyParams, traceId);
            // 성공이 아닌경우 에러 처리
            checkResponseStatus(proxyResponse.getStatusLine().getStatusCode());

            result = getResponseStringBody(proxyResponse.getEntity());
            // The file is queued for deletion only after the status check and body read succeed;
            // if either throws, the list is still empty and the file stays on disk.
            tmpFileList.add(uploadFile);
        }catch(Exception ex){
            // Every failure, including the CommonException from checkResponseStatus, is wrapped in
            // a new CommonException.
            throw new CommonException(ex);
        }finally {
            // Deletes the caller's file itself from disk, not a copy.
            deleteProxyTmpFile(tmpFileList);
            try{
                if(proxyResponse != null) proxyResponse.close();
            }catch(IOException ie){
                throw new CommonException(ie);
            }
        }
        return result;
    }

    public File executeToGetFile(HttpServletRequest request, HttpMethod httpMethod, String proxyURL) throws Exception {
        CloseableHttpResponse proxyResponse = null;
        File result = null;
        try{
            // Passing false for isMultiPart means the incoming headers and, for non-GET methods, a
            // rebuilt body are forwarded; a null method uses the request's own method.
            proxyResponse = getResponseByHttpMethod(request, httpMethod, null, proxyURL, false);
            // Only a 200 produces a file. Any other status that checkResponseStatus lets through,
            // such as 204, makes this method return null.
            if(proxyResponse.getStatusLine().getStatusCode() == HttpStatus.OK.value()){
                result = getResponseFileBody(proxyResponse.getEntity());
            }
        }catch(Exception ex){
            throw new CommonException(ex);
        }finally{
            try{
                // By now the body has been fully copied to disk, so closing only releases the
                // connection.
                if(proxyResponse != null) proxyResponse.close();
            }catch(IOException ie){
                throw new CommonException(ie);
            }
        }
        return result;
    }

    public String executeToGetRes(HttpServletRequest request, HttpMethod httpMethod, String proxyURL, boolean isMultiPart) throws CommonException{
        // Passes a null entity, so the body is rebuilt from the incoming request.
        return executeToGetRes(request, httpMethod, null, proxyURL, isMultiPart);
    }

    public String executeToGetRes(HttpServletRequest request, HttpMethod httpMethod, HttpEntity httpEntity, String proxyURL, boolean isMultiPart) throws CommonException{
        CloseableHttpResponse proxyResponse = null;
        String result = null;
        try{
            // With a non-null httpEntity, makeProxyRequestData copies none of the incoming
            // headers.
            proxyResponse = getResponseByHttpMethod(request, httpMethod, httpEntity, proxyURL, isMultiPart);
            // A response with no entity yields null here, not an empty string.
            result = getResponseStringBody(proxyResponse.getEntity());
        }catch(Exception ex){
            throw new CommonException(ex);
        }finally{
            try{
                if(proxyResponse != null) proxyResponse.close();
            }catch(IOException ie){
                throw new CommonException(ie);
            }
        }
        return result;
    }

    public CloseableHttpResponse executeToGetRes(HttpServletRequest request, HttpMethod httpMethod, String proxyURL) throws Exception{
        CloseableHttpResponse proxyResponse = null;
        try{
            // The response is handed back open; the caller must close it to release the
            // connection.
            proxyResponse = getResponseByHttpMethod(request, httpMethod, null, proxyURL, false);
        }catch(Exception ex){

            if (proxyResponse != null) {
                proxyResponse.close();
            }
            throw new CommonException(ex);
        }
        return proxyResponse;
    }

    public void executeToSendRes(HttpServletRequest request, HttpMethod httpMethod, String proxyURL, boolean isMultiPart) throws Exception{
        // Defaults isInLine to false, so Content-Disposition keeps its rewritten file name instead
        // of becoming "inline".
        executeToSendRes(request, httpMethod, proxyURL, isMultiPart, false);
    }

    public void executeToSendRes(HttpServletRequest request, HttpMethod httpMethod, String proxyURL, boolean isMultiPart, boolean isInLine) throws Exception{
        // proxy에 전송하는 컨텐츠 setting(ReqeustHeader 정보, Request Parameter정보 등)
        CloseableHttpResponse proxyResponse =  getResponseByHttpMethod(request, httpMethod, null, proxyURL, isMultiPart);

        // The servlet response is taken from the request bound to the current thread, so this must
        // run on a thread serving a Spring web request; otherwise getRequestAttributes returns
        // null.
        HttpServletResponse response = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getResponse();
        // Headers must be set first, because setResponseBody flushes the response, after which
        // headers can no longer change.
        setResponseHeader(proxyResponse, response, request, isInLine);
        // The upstream status is copied unchanged; statuses that checkResponseStatus rejects never
        // reach this line.
        setResponseBody(proxyResponse.getEntity(), proxyResponse.getStatusLine().getStatusCode(), response);
    }

    private CloseableHttpResponse getResponseByHttpMethod(HttpServletRequest request, HttpMethod httpMethod, HttpEntity httpEntity, String proxyURL, boolean isMultiPart) throws CommonException {

        CloseableHttpResponse proxyResponse = null;
        // Declared outside the try so the finally block can see the list; it stays null if
        // building the request fails.
        List<File> tmpFileList = null;

        try{
            ProxyRequestVO proxyRequestVO = makeProxyRequestData(request, httpMethod, httpEntity, proxyURL, isMultiPart);
            String traceId = proxyRequestVO.getTraceId();
            HttpRequestBase httpRequestBase = proxyRequestVO.getHttpRequestBase();
            Header[] headers = proxyRequestVO.getHeaders();
            HttpEntity proxyParams = proxyRequestVO.getProxyParams();
            tmpFileList = proxyRequestVO.getTmpFileList();

            LOGGER.info("requestTraceID : " + traceId+ " - ReverseProxy REQUEST : " + proxyRequestVO.getRequestMethod() + " - " + proxyURL);
            proxyResponse = sendRequest(httpRequestBase, headers, proxyParams, traceId);
            // 성공이 아닌경우 에러 처리
            checkResponseStatus(proxyResponse.getStatusLine().getStatusCode());
        }catch(Exception ex){
            // An error status leaves the response open; closing it releases the connection.
            HttpClientUtils.closeQuietly(proxyResponse);
            throw new CommonException(ex);
        }finally{
            // Runs whether the send succeeded or failed; either way the parts are no longer
            // needed.
            if(isMultiPart) deleteProxyTmpFile(tmpFileList); // 임시파일 삭제
        }

        // Returned open; each caller either closes it or streams from it.
        return proxyResponse;
    }

    /**
     * Only 400, 404, 415 and 500 raise an error; every other code returns normally. For example, a
     * 503 passes, and the caller then reads its body like any other reply. A 415 maps to
     * NOT_ACCEPTABLE.
     */
    private void checkResponseStatus(int statusCode) {
        if(HttpStatus.BAD_REQUEST.value() == statusCode){
            throw new CommonException(CommonErrorCode.BAD_REQUEST);
        }if (HttpStatus.NOT_FOUND.value() == statusCode){
            throw new CommonException(CommonErrorCode.NOTFOUND);
        }else if (HttpStatus.UNSUPPORTED_MEDIA_TYPE.value() == statusCode) {
            throw new CommonException(CommonErrorCode.NOT_ACCEPTABLE);
        }else if (HttpStatus.INTERNAL_SERVER_ERROR.value() == statusCode) {
            throw new CommonException(CommonErrorCode.INTERNAL_SERVER_ERROR);
        }
    }

    // Proxy 요청시에 필요한 Parameter, 정보성 데이터등을 세팅한다.
    protected ProxyRequestVO makeProxyRequestData(HttpServletRequest request, HttpMethod httpMethod, HttpEntity httpEntity, String proxyURL, boolean isMultiPart) throws Exception {

        // With no method given, the incoming method is upper-cased so it matches an enum constant
        // name, e.g. "post" becomes "POST".
        String requestMethod = (httpMethod == null) ? request.getMethod().toUpperCase() : httpMethod.toString();
        ProxyRequestVO proxyRequestVO = new ProxyRequestVO();
        // A new trace ID is made for each call and logged by getResponseByHttpMethod and
        // sendRequest.
        String traceId = UUID.randomUUID().toString();
        HttpEntity proxyParams = null;
        Header[] headers = null;
        Map<String, Object> httpParam;
        List<File> tmpFileList = null;

        try {
            if (isMultiPart) {
                // Multipart overrides the method. A PUT with isMultiPart true is sent as a POST,
                // because MULTI_PART builds an HttpPost.
                requestMethod = HttpReqeustMethodType.MULTI_PART.toString();
            }
            // valueOf throws for any method with no constant here, such as PATCH or HEAD.
            httpParam = HttpReqeustMethodType.valueOf(requestMethod).getHttpEntity(request, encodingCharSet);
            HttpRequestBase httpRequestBase = HttpReqeustMethodType.valueOf(requestMethod).getHttpRequestBase(proxyURL);

            /**
             * Params가없는 경우 Request Method별로 필요한 파라메터정보를 Reqeust로부터 가공한다.
             */

            if (httpEntity != null) {
                // A caller-supplied entity replaces the rebuilt body, and headers stays null, so
                // no incoming header is forwarded.
                proxyParams = httpEntity;
            } else {
                // Proxy에 Request시에 필요한 Header정보를가져온다.

                headers = getRequestHeaders(request);
                // GET Request의 경우 Entity가 없으므로 스킵한다.
                if (!HttpReqeustMethodType.GET.toString().equals(requestMethod)) {
                    // The skip also matters because the GET constant returns a null map, and
                    // calling get on it would throw.
                    proxyParams = (HttpEntity) httpParam.get(HTTP_ENTITY);
                }
                // Multi Part일경우 Multi Part entity를 request로부터 별도로 가공한다.
                if (isMultiPart) {
                    // Only MULTI_PART puts "tmpFile" into the map; for the other constants this
                    // would be null.
                    tmpFileList = (List<File>) httpParam.get("tmpFile"); // 임시파일 삭제용 데이터
                }
            }
            proxyRequestVO.setTraceId(traceId); // HttpRequest Trace ID
            proxyRequestVO.setHttpRequestBase(httpRequestBase); // HttpRequest Base
            proxyRequestVO.setHeaders(headers); //Http Request Headers
            proxyRequestVO.setProxyParams(proxyParams); //Http Request Parameters
            proxyRequestVO.setTmpFileList(tmpFileList); // Multi Part 임시파일 데이터
            // Stored so the log line in getResponseByHttpMethod shows MULTI_PART rather than POST
            // for multipart calls.
            proxyRequestVO.setRequestMethod(requestMethod);
        }catch(Exception e){
            // The caller wraps the error; a half-filled VO would only fail later.
            throw e;
        }
        return proxyRequestVO;
    }

    protected CloseableHttpResponse sendRequest(HttpRequestBase proxyHttpRequest, Header[] headers, HttpEntity proxyParams, String traceID) throws ClientProtocolException, IOException{

        // Only POST and PUT get the entity attached. For GET and DELETE, proxyParams is ignored,
        // including the body the DELETE constant builds.
        if (proxyHttpRequest instanceof HttpPost) {
            HttpPost httpPost = (HttpPost)proxyHttpRequest;
            if (headers != null) {
                httpPost.setHeaders(headers);
            }
            // A null entity sends the POST with no body.
            httpPost.setEntity(proxyParams);
            proxyHttpRequest = httpPost;
        }else if (proxyHttpRequest instanceof HttpPut) {
            HttpPut httpPut = (HttpPut)proxyHttpRequest;
            if (headers != null) {
                httpPut.setHeaders(headers);
            }
            httpPut.setEntity(proxyParams);
            proxyHttpRequest = httpPut;
        } else {
            proxyHttpRequest.setHeaders(headers);
        }

        // A fresh client comes from the builder on each call and is not closed here, since the
        // returned response still reads through it.
        CloseableHttpClient httpClient = httpClientBuilder.build();
        CloseableHttpResponse proxyResponse = null;
        int proxyResponseStatus = 0;

        try{
            proxyResponse = httpClient.execute(proxyHttpRequest);
            proxyResponseStatus = proxyResponse.getStatusLine().getStatusCode();

            // The header loop and string building run only when debug logging is on.
            if(LOGGER.isDebugEnabled()){
                for(Header tmpHeader : proxyHttpRequest.getAllHeaders()){
                    LOGGER.debug("requestTraceID : " + traceID + " - ReverseProxy REQUEST Header = " + tmpHeader.getName() + ":" + tmpHeader.getValue());
                }
            }
            LOGGER.info("requestTraceID : " + traceID + " - ReverseProxy RESPONSE STATUS : " + proxyResponseStatus);
            return proxyResponse;
        }catch(Exception e){
            // Aborting releases whatever connection the request holds; the check keeps it from
            // being aborted twice.
            if(!proxyHttpRequest.isAborted()){
                proxyHttpRequest.abort();
            }
            throw new CommonException(e);
        }
    }

    // Reqeust Header를 별도로 만들어서 전달한다.
    protected Header[] getRequestHeaders(HttpServletRequest request){

        Enumeration<String> reqHeaderNames = request.getHeaderNames();
        List<Header> headerList = new ArrayList<Header>();
        String headerName;

        // Every incoming header except the four names below is forwarded, including Host and
        // Cookie.
        while(reqHeaderNames.hasMoreElements()){
            headerName = reqHeaderNames.nextElement();
            // content-length is dropped because the body is rebuilt and gets its own length.
            // connection applies only to a single hop. Header names match in any case.
            if(!("content-length".equalsIgnoreCase(headerName) ||
                    "connection".equalsIgnoreCase(headerName) ||
                    "cache-control".equalsIgnoreCase(headerName) ||
                    "user-agent".equalsIgnoreCase(headerName))) {

                // getHeader returns only the first value of a repeated header, so later values
                // with the same name are lost.
                headerList.add(new BasicHeader(headerName, request.getHeader(headerName)));
            }
        }
        // If every header is filtered out, this returns an empty array, not null.
        Header[] resultHeader = new Header[headerList.size()];
        resultHeader = headerList.toArray(resultHeader);
        return resultHeader;
    }

    // Proxy Server로 전달된 파라미터중에 파일업로드시 임시파일로 생성된 File은 삭제를한다.
    protected void deleteProxyTmpFile(List<File> tmpFileList){
        // Null means nothing was uploaded, or building the request failed before the list was set.
        if(tmpFileList == null) return;
        for(File tmpFile : tmpFileList){
            // Null entries, missing paths and directories are skipped. The result of delete is
            // ignored, so a file that cannot be removed stays without any error.
            if(tmpFile != null && tmpFile.isFile()){
                tmpFile.delete();
            }
        }
    }

    // Response body를 string으로 return한다.
    private String getResponseStringBody(HttpEntity proxyResponseEntity) throws Exception{
        char[] buffer = new char[1024];
        StringBuffer sb = new StringBuffer();
        int charRead;
        BufferedReader bufferedReader = null;

        // Null means the response had no entity at all; an entity with an empty body gives an
        // empty string.
        if(proxyResponseEntity == null){
            return null;
        }

        try{
            // The body is decoded with encodingCharSet, not the platform default.
            bufferedReader = new BufferedReader(new InputStreamReader(proxyResponseEntity.getContent(), encodingCharSet));
            // Reads in chunks of 1024 chars until end of stream. Only charRead chars are appended,
            // so a short last chunk adds no leftover characters from the buffer.
            while((charRead = bufferedReader.read(buffer)) != -1){
                sb.append(new String(buffer, 0, charRead));
            }
        }catch(Exception e){
            // Rewrapped as a plain Exception; executeToGetRes wraps it again in CommonException.
            throw new Exception(e);
        }finally{
            // Closing the reader also closes the entity's input stream.
            if(bufferedReader != null) bufferedReader.close();
        }
        return sb.toString();
    }

    // Response body를 File 으로 return한다.(OutputStream)
    private File getResponseFileBody(HttpEntity proxyResponseEntity) throws Exception{

        byte [] buffer = new byte[1024];
        InputStream inputStream = null;
        OutputStream outputStream = null;
        int byteRead;

        if(proxyResponseEntity == null){
            return null;
        }

        // With the four dashes removed, the name is 32 hex characters with no extension.
        String fileName = UUID.randomUUID().toString().replaceAll("-", ""); //생성될 보관할 파일명
        File tmpDir = new File(tmpFilePath);    // 적재될 임시 디렉토리
        File result = null;

        // mkdir creates only the last directory of the path, so if a parent is missing, no
        // directory is made and FileOutputStream fails below.
        if (!tmpDir.isDirectory()) tmpDir.mkdir();

        // Joined with "/", which Java's File accepts as a separator on Windows as well as Unix.
        result = new File(tmpFilePath + "/" + fileName);
        try{
            inputStream = new BufferedInputStream(proxyResponseEntity.getContent());
            outputStream = new BufferedOutputStream(new FileOutputStream(result));
            while((byteRead = inputStream.read(buffer)) != -1){
                outputStream.write(buffer, 0, byteRead);
            }
        }catch(Exception e) {
            throw new CommonException(e);
        }finally{
            // Output is closed first so the file is flushed to disk before it is returned; the
            // caller then owns the file and must delete it.
            if(outputStream != null) outputStream.close();
            if(inputStream != null) inputStream.close();
        }
        return result;
    }

    //  Proxy서버로 부터 response된 header 정보를 client에 전송될 response변수에 set한다.
    private void setResponseHeader(CloseableHttpResponse proxyResponse, HttpServletResponse response, HttpServletRequest request, boolean isInLine) throws Exception{
        String headerName;
        // Worked out once from User-Agent; it decides which of the three rewrites below is applied
        // to the file name.
        String browser = getBrowser(request);

        for(Header resHeader : proxyResponse.getAllHeaders()){
            headerName =  resHeader.getName();
            String headerValue = resHeader.getValue();
            // Connection is dropped; every other upstream header, Content-Length included, is
            // copied unchanged.
            if(!("connection".equalsIgnoreCase(headerName))){
                if("Content-Disposition".equalsIgnoreCase(headerName)){
                    LOGGER.debug("init : "+headerValue);
                    // Slices from just after "filename=" up to, but not including, the last
                    // character. For attachment; filename="a.pdf" the slice is "a.pdf with the
                    // opening quote kept and the closing one dropped.
                    int startIndex = headerValue.indexOf("filename=")+"filename=".length();
                    String fileName = headerValue.substring(startIndex,headerValue.length()-1);

                    LOGGER.debug("filename : "+fileName);
                    String encodedFileName=null;
                    // MSIE branch: '+' in the name becomes %20, then filename= is changed to the
                    // extended filename*=UTF-8'' form so the browser decodes the percent escapes.
                    if( browser.equals("MSIE")) {
                        LOGGER.debug("before : "+headerValue);
                        headerValue = headerValue.replace(fileName, fileName.replaceAll("\\+","%20"));
                        encodedFileName = headerValue.replace("filename=", "filename*=UTF-8''");
                        LOGGER.debug("after : "+encodedFileName);
                    }else if(browser.equals("Firefox")) {
                        // Firefox branch: the name is URL-decoded with encodingCharSet and wrapped
                        // in quotes.
                        headerValue = headerValue.replace(fileName,"\""+URLDecoder.decode(fileName,encodingCharSet)+"\"");
                        // The decoded name's bytes are reinterpreted as ISO-8859-1, so each byte
                        // survives as one header character. Only the file name is quoted.
                        encodedFileName = new String(headerValue.getBytes(encodingCharSet), "8859_1");
                    }else if(browser.equals("Chrome")){
                        // Chrome branch: after quoting the name, the whole header value, not only
                        // the name, is URL-decoded, so any '+' in it becomes a space.
                        headerValue = headerValue.replace(fileName,"\""+fileName+"\"");
                        headerValue = URLDecoder.decode(headerValue,encodingCharSet);
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < headerValue.length(); i++) {
                            char c = headerValue.charAt(i);
                            // Characters above '~' (0x7E), meaning anything past printable ASCII,
                            // are percent-encoded one at a time; with a UTF-8 charset, 'é' becomes
                            // %C3%A9.
                            if (c > '~') {
                                sb.append(URLEncoder.encode("" + c,encodingCharSet));
                            } else {
                                sb.append(c);
                            }
                        }
                        encodedFileName = sb.toString();
                    }
                    // getBrowser only returns these three names, so one branch has always set
                    // encodedFileName by here.
                    headerValue = encodedFileName;
                    LOGGER.debug("final : "+headerValue);
                    // Inline mode throws away the whole rewritten value, file name included, so
                    // the browser shows the body instead of saving it.
                    if(isInLine){
                        headerValue = "inline";
                    }

                }
                // setHeader replaces any earlier value, so for an upstream header that repeats,
                // only the last value reaches the client.
                response.setHeader(headerName, headerValue);
            }
        }
    }

    // Proxy Server로 부터 Response Body를 가져와서 Client에 전송될 response변수에 로 write한다.
    private void setResponseBody(HttpEntity proxyResponseEntity, int httpStatusCode, HttpServletResponse response) throws Exception{
        byte[] buffer = new byte[1024];
        int byteRead;
        InputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        // Status is set before the empty-body check, so a reply without a body still carries the
        // upstream code.
        response.setStatus(httpStatusCode);

        if(proxyResponseEntity == null){
            LOGGER.debug("Response Body is Empty!!!!!!");
            return;
        }
        try {
            // Flushing commits the status and headers before any body bytes are copied.
            response.flushBuffer();
            inputStream = new BufferedInputStream(proxyResponseEntity.getContent());
            outputStream = new BufferedOutputStream(response.getOutputStream());

            // Copies raw bytes in 1024-byte chunks, with no charset conversion, so binary
            // downloads pass through unchanged.
            while((byteRead =  inputStream.read(buffer)) != -1){
                outputStream.write(buffer, 0, byteRead);
            }
        }catch(Exception e){
            throw new Exception(e);
        }finally{
            // Closing the output also closes the servlet response stream, which ends the response
            // to the client.
            if(outputStream != null) outputStream.close();
            if(inputStream != null) inputStream.close();
        }

    }

    // Request Headers, Parameter정보들을 별도로 만들어서 전달한다.
    protected enum HttpReqeustMethodType {

        /**
         * GET carries no body, so its map is null; makeProxyRequestData never reads from it.
         */
        GET {
            public HttpRequestBase getHttpRequestBase(String proxyURL) {
                return new HttpGet(proxyURL);
            }

            public Map<String, Object> getHttpEntity(HttpServletRequest request, String encodingCharSet) throws Exception{
                return null;
            }
        },
        POST {
            public HttpRequestBase getHttpRequestBase(String proxyURL) {
                return new HttpPost(proxyURL);
            }

            public Map<String, Object> getHttpEntity(HttpServletRequest request, String encodingCharSet) throws Exception{
                Map<String, Object> result = new HashMap<String, Object>();
                result.put(HTTP_ENTITY, makeCommonHttpEntity(request, encodingCharSet));
                return result;
            }
        },
        PUT {
            public HttpRequestBase getHttpRequestBase(String proxyURL) {
                return new HttpPut(proxyURL);
            }

            public Map<String, Object> getHttpEntity(HttpServletRequest request, String encodingCharSet) throws Exception{
                Map<String, Object> result = new HashMap<String, Object>();
                result.put(HTTP_ENTITY, makeCommonHttpEntity(request, encodingCharSet));
                return result;
            }
        },
        /**
         * DELETE builds a body the same way as POST, but sendRequest attaches entities only to
         * HttpPost and HttpPut.
         */
        DELETE {
            public HttpRequestBase getHttpRequestBase(String proxyURL) {
                return new HttpDelete(proxyURL);
            }

            public Map<String, Object> getHttpEntity(HttpServletRequest request, String encodingCharSet) throws Exception{
                Map<String, Object> result = new HashMap<String, Object>();
                result.put(HTTP_ENTITY, makeCommonHttpEntity(request, encodingCharSet));
                return result;
            }
        },
        /**
         * Also sends an HttpPost, but builds a multipart body from the request's parts.
         */
        MULTI_PART {
            public HttpRequestBase getHttpRequestBase(String proxyURL) {
                return new HttpPost(proxyURL);
            }

            public Map<String, Object> getHttpEntity(HttpServletRequest request, String encodingCharSet) throws Exception{
                Map<String, Object> result = new HashMap<String, Object>();
                // The converter is given the temp path and returns the builder under
                // "entityBuilder" and the files it wrote under "tmpFile".
                Map<String, Object> params = (Map<String, Object>) MethodParamConverter.MULTI_PART.getMethodParameters(request, encodingCharSet, tmpFilePath);
                MultipartEntityBuilder multiPartEntity = (MultipartEntityBuilder) params.get("entityBuilder");
                List<File> tmpFileList = (List<File>) params.get("tmpFile");
                result.put(HTTP_ENTITY, multiPartEntity.build());
                // The file list travels back so getResponseByHttpMethod can delete the files once
                // the send is done.
                result.put("tmpFile", tmpFileList);
                return result;
            }
        };

        // Method override 메소드
        public abstract HttpRequestBase getHttpRequestBase(String proxyURL);
        public abstract Map<String, Object> getHttpEntity(HttpServletRequest request, String encodingCharSet) throws Exception;

        // post, put, delete일 경우 Commons로 공통 Param 처리후에 Map에 담아서 전송한다.
        protected HttpEntity makeCommonHttpEntity(HttpServletRequest request, String encodingCharSet) throws Exception{
            // Always uses the converter's POST constant with no temp path, so POST, PUT and DELETE
            // bodies are built the same way.
            HttpEntity proxyParams = (HttpEntity) MethodParamConverter.POST.getMethodParameters(request, encodingCharSet, null);
            return proxyParams;
        }

    }

    /**
     * User-Agent 헤더로 브라우저 종류를 판별한다.
     */
    private String getBrowser(HttpServletRequest request) {
        String header = request.getHeader("User-Agent");
        // A request without a User-Agent gets the default handling below.
        if (header == null) header = "";
        // Chrome is tested first because other Chromium-based agents also contain "Chrome".
        if (header.indexOf("Chrome") > -1) {
            // Returns one of exactly three names, which setResponseHeader compares with equals.
            return "Chrome";
        } else if (header.indexOf("MSIE") > -1 || header.indexOf("Trident") > -1) {
            return "MSIE";
        } else if (header.indexOf("Firefox") > -1) {
            return "Firefox";
        }
        // Any agent that matches none of the three tests gets the MSIE rewrite of
        // Content-Disposition.
        return "MSIE";
    }

}
