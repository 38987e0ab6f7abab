package com.valmefen.ncl.std.common.response;

import java.io.Serializable;

/**
 * CommonResponseWrapperVO의 결과 데이터
 */
public class CommonResultDataVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
