package com.valmefen.ncl.std.common.log.type;

public enum LogSessionInfoType {
    //로그에 남길 세션정보 정의, 기본으로 내려가는 값이 없기 때문에 새 LogInterceptor 생성 필요 시 값을 설정해 줘야 함
    USER_AGENT("user-agent");

    /**
     * The HTTP header name that LogFilter reads; the constant name is the attribute key checked
     * separately.
     */
    private String code;

    LogSessionInfoType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
