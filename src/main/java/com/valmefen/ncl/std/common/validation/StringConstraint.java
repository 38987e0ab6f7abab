/*
 * Bean Validation constraint for a single String. initialize splits the annotation's value on
 * commas, and isValid accepts the input only when it equals one of those entries exactly.
 */
package com.valmefen.ncl.std.common.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

/**
 * 문자열 리스트에 지정된 문자중 하나의 값을 체크
 */
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = StringConstraint.StringConstraintValidator.class)
public @interface StringConstraint {
	String value() default ""; // 허용값

	String message() default "반드시 {value}의 값 중에 하나가 있어야 합니다.";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};

	/**
	 * ConstraintValidator 인터페이스 구현
	 */
	class StringConstraintValidator implements ConstraintValidator<StringConstraint, String> {
		private String[] values;

		/**
		 * annotation 속성으로부터 값을 획득하기 위해 초기화
		 */
		@Override
		public void initialize(StringConstraint constraint) {
			String value = constraint.value();
			// There is no trimming or case folding. With "Y,N", only "Y" or "N" pass, while "y" or
			// " N" fail.
			values = value.split(",");
		}

		/**
		 * 검증
		 */
		@Override
		public boolean isValid(String input, ConstraintValidatorContext context) {
			try {
				boolean isValid = false;

				// Null and "" pass before the list is consulted, so an empty string is accepted
				// even though it is not one of the entries.
				if(input == null || "".equals(input)) {
					return true;
				}

				for (String value : values) {
					if (input.equals(value)) {
						isValid = true;
						break;
					}
				}

				return isValid;
			} catch (Exception e) {
				// Any exception thrown during the comparison is reported as invalid instead of
				// propagating.
				return false;
			}
		}
	}
}
