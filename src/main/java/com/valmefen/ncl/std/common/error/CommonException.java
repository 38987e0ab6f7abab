package com.valmefen.ncl.std.common.error;

/**
 * 공통 예외: CommonErrorCode를 가진다.
 */
public class CommonException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private CommonErrorCode errorCode;

    public CommonException(CommonErrorCode errorCode) {
        super(errorCode.getMessage());
        this.errorCode = errorCode;
    }

    /**
     * A wrapped CommonException hands on its error code; any other cause is an internal error.
     */
    public CommonException(Throwable cause) {
        super(cause);
        this.errorCode = (cause instanceof CommonException) ? ((CommonException) cause).getErrorCode()
                : CommonErrorCode.INTERNAL_SERVER_ERROR;
    }

    public CommonErrorCode getErrorCode() {
        return errorCode;
    }
}
