/*
 * Fixes ResponseVO's type parameter to CommonResultDataVO, so JAXB marshals it as root element
 * response with CommonResultDataVO bound.
 */
package com.valmefen.ncl.std.common.response;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlRootElement(name = "response")
@XmlSeeAlso({ CommonResultDataVO.class })
public class CommonResponseWrapperVO extends ResponseVO<CommonResultDataVO> {

    private static final long serialVersionUID = 1698026766808176571L;

}
