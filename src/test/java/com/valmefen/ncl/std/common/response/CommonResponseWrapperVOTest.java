package com.valmefen.ncl.std.common.response;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

class CommonResponseWrapperVOTest {

    @Test
    void marshalsAsXmlResponseAndAsJson() throws Exception {
        CommonResultDataVO data = new CommonResultDataVO();
        data.setData("file=a.png");
        CommonResponseWrapperVO wrapper = new CommonResponseWrapperVO();
        wrapper.setCode("OK");
        wrapper.setResult(data);

        StringWriter xml = new StringWriter();
        JAXBContext.newInstance(CommonResponseWrapperVO.class).createMarshaller().marshal(wrapper, xml);
        assertTrue(xml.toString().matches(".*<response>.*<result [^>]*><data>file=a.png</data></result></response>"), xml.toString());

        String json = new ObjectMapper().writeValueAsString(wrapper);
        assertTrue(json.contains("\"result\":{\"data\":\"file=a.png\"}"), json);
    }
}
