package com.valmefen.ncl.std.common.service.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class HttpUtilTest {

    @Test
    void clientIpIsFirstForwardedEntryElseRemoteAddress() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setRemoteAddr("10.0.0.9");
        assertEquals("10.0.0.9", HttpUtil.getClientIp(request));

        request.addHeader("X-Forwarded-For", "203.0.113.7, 10.0.0.1");
        assertEquals("203.0.113.7", HttpUtil.getClientIp(request));
    }
}
