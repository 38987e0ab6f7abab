package com.valmefen.ncl.std.common.service.reverseproxy;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * Request의 파라미터를 Proxy 요청 Entity로 변환한다.
 */
public enum MethodParamConverter {

    // POST, PUT, DELETE: 모든 파라미터 값을 form entity로 만든다.
    POST {
        public Object getMethodParameters(HttpServletRequest request, String encodingCharSet, String tmpFilePath) throws Exception {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String[]> param : request.getParameterMap().entrySet()) {
                for (String value : param.getValue()) {
                    params.add(new BasicNameValuePair(param.getKey(), value));
                }
            }
            return new UrlEncodedFormEntity(params, encodingCharSet);
        }
    },
    // Multi Part: 업로드 파일은 임시파일로 복사하고, 파일과 파라미터를 entityBuilder에 담는다.
    MULTI_PART {
        public Object getMethodParameters(HttpServletRequest request, String encodingCharSet, String tmpFilePath) throws Exception {
            MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
            Charset charset = Charset.forName(encodingCharSet);
            List<File> tmpFileList = new ArrayList<File>();
            // The client's Content-Type header is forwarded as is, so the body keeps its boundary.
            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create()
                    .setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(charset)
                    .setBoundary(ContentType.parse(request.getContentType()).getParameter("boundary"));

            File tmpDir = new File(tmpFilePath);
            if (!tmpDir.isDirectory()) tmpDir.mkdirs();
            for (Map.Entry<String, List<MultipartFile>> files : multipartRequest.getMultiFileMap().entrySet()) {
                for (MultipartFile file : files.getValue()) {
                    File tmpFile = new File(tmpDir, UUID.randomUUID().toString().replaceAll("-", ""));
                    try (InputStream inputStream = file.getInputStream()) {
                        Files.copy(inputStream, tmpFile.toPath());
                    }
                    tmpFileList.add(tmpFile);
                    ContentType contentType = file.getContentType() == null ? ContentType.DEFAULT_BINARY : ContentType.parse(file.getContentType());
                    entityBuilder.addBinaryBody(files.getKey(), tmpFile, contentType, file.getOriginalFilename());
                }
            }
            for (Map.Entry<String, String[]> param : request.getParameterMap().entrySet()) {
                for (String value : param.getValue()) {
                    entityBuilder.addTextBody(param.getKey(), value, ContentType.create("text/plain", charset));
                }
            }

            Map<String, Object> result = new HashMap<String, Object>();
            result.put("entityBuilder", entityBuilder);
            result.put("tmpFile", tmpFileList);
            return result;
        }
    };

    public abstract Object getMethodParameters(HttpServletRequest request, String encodingCharSet, String tmpFilePath) throws Exception;
}
