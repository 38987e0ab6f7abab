package com.valmefen.ncl.std.common.response;

import java.io.Serializable;

/**
 * 공통 응답 VO: 결과 코드, 메시지, 결과 데이터
 */
public class ResponseVO<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    private String message;

    private T result;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
