package com.valmefen.ncl.std.common.service.i18n;

/**
 * i18n 지원 언어 코드 정의
 */
public enum SupportedLocaleLang {
    
    /**
     * Lowercase names equal the language codes, so name() gives the code directly.
     */
    ko,
    en
    
}
