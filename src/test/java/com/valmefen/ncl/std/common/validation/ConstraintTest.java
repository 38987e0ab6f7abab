package com.valmefen.ncl.std.common.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.jupiter.api.Test;

class ConstraintTest {

    static class Bean {
        @StringConstraint("ko,en")
        String lang;

        @StringArrayConstraint("A,B")
        String[] codes;

        Bean(String lang, String... codes) {
            this.lang = lang;
            this.codes = codes;
        }
    }

    private final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

    @Test
    void stringMustBeOneOfTheValuesOrEmpty() {
        assertEquals(0, validator.validate(new Bean("ko")).size());
        assertEquals(0, validator.validate(new Bean(null)).size());
        assertEquals(0, validator.validate(new Bean("")).size());
        assertEquals(1, validator.validate(new Bean("jp")).size());
    }

    @Test
    void everyArrayValueMustBeOneOfTheValues() {
        assertEquals(0, validator.validate(new Bean("en", "A", "B")).size());
        assertEquals(1, validator.validate(new Bean("en", "A", "C")).size());
    }
}
