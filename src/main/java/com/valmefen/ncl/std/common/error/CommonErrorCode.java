package com.valmefen.ncl.std.common.error;

/**
 * 공통 에러 코드 정의: HTTP 상태 코드와 메시지
 */
public enum CommonErrorCode {

    BAD_REQUEST(400, "Bad request."),
    NOTFOUND(404, "Not found."),
    NOT_ACCEPTABLE(406, "Not acceptable."),
    INTERNAL_SERVER_ERROR(500, "Internal server error.");

    private int status;

    private String message;

    CommonErrorCode(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
