package com.valmefen.ncl.std.example;

import com.valmefen.ncl.std.common.error.CommonErrorCode;
import com.valmefen.ncl.std.common.error.CommonException;
import com.valmefen.ncl.std.common.response.CommonResponseWrapperVO;
import com.valmefen.ncl.std.common.response.CommonResultDataVO;
import com.valmefen.ncl.std.common.service.reverseproxy.RequestProxySender;
import com.valmefen.ncl.std.common.util.image.ImageResize;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ExampleController {

    @Autowired
    private RequestProxySender requestProxySender;

    @Value("${image.api.url}")
    private String imageApiUrl;

    // 요청을 그대로 upstream에 전달하고 응답 body를 돌려준다.
    @RequestMapping("/proxy/**")
    public String proxy(HttpServletRequest request) {
        String path = request.getRequestURI().substring("/proxy".length());
        String query = request.getQueryString() == null ? "" : "?" + request.getQueryString();
        return requestProxySender.executeToGetRes(request, null, imageApiUrl + path + query, false);
    }

    @PostMapping("/upload")
    public String upload(HttpServletRequest request) {
        return requestProxySender.executeUpload(request, imageApiUrl + "/files");
    }

    // The response parameter tells Spring that the handler writes the response itself.
    @GetMapping("/download/{name}")
    public void download(HttpServletRequest request, HttpServletResponse response, @PathVariable String name,
            @RequestParam(defaultValue = "false") boolean inline) throws Exception {
        requestProxySender.executeToSendRes(request, HttpMethod.GET, imageApiUrl + "/files/" + name, false, inline);
    }

    @GetMapping("/resize/{name}")
    public CommonResponseWrapperVO resize(HttpServletRequest request, @PathVariable String name, @RequestParam int width,
            @RequestParam int height) throws Exception {
        File downloaded = requestProxySender.executeToGetFile(request, HttpMethod.GET, imageApiUrl + "/files/" + name);
        // ImageResize takes the format from the source path's extension.
        File source = new File(downloaded.getPath() + name.substring(name.lastIndexOf('.')));
        downloaded.renameTo(source);
        File resized = ImageResize.makeImageResize(source.getPath(), new File(source.getParent(), name).getPath(), width, height);
        source.delete();

        CommonResultDataVO resultData = new CommonResultDataVO();
        resultData.setData(requestProxySender.executeUpload(resized, imageApiUrl + "/files"));
        CommonResponseWrapperVO response = new CommonResponseWrapperVO();
        response.setCode("OK");
        response.setResult(resultData);
        return response;
    }

    @ExceptionHandler(CommonException.class)
    public ResponseEntity<CommonResponseWrapperVO> handleCommonException(CommonException ex) {
        CommonErrorCode errorCode = ex.getErrorCode();
        CommonResponseWrapperVO response = new CommonResponseWrapperVO();
        response.setCode(errorCode.name());
        response.setMessage(errorCode.getMessage());
        return ResponseEntity.status(errorCode.getStatus()).body(response);
    }
}
