/*
 * Bean Validation constraint for String[] fields or getters. initialize splits the annotation's
 * value on commas once per validator, and isValid then checks every array element against those
 * entries. A null or empty array passes, and a single unmatched element fails the whole array.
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
 * 배열의 모든 값이 허용값 목록에 있는지 여부에따른 Validation
 */
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = StringArrayConstraint.StringArrayConstraintValidator.class)
public @interface StringArrayConstraint {
	String value() default ""; // 허용값

	String message() default "반드시 {value} 값 중에 하나 이상이 있어야 합니다.";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};

	/**
	 * ConstraintValidator 인터페이스 구현
	 */
	class StringArrayConstraintValidator implements ConstraintValidator<StringArrayConstraint, String[]> {
		private String[] values;

		/**
		 * annotation 속성으로부터 값을 획득하기 위해 초기화
		 */
		@Override
		public void initialize(StringArrayConstraint constraint) {
			String value = constraint.value();
			// Entries are compared exactly with no trimming, so value "A, B" allows "A" and " B",
			// including the space.
			values = value.split(",");
		}

		/**
		 * 검증
		 */
		@Override
		public boolean isValid(String[] array, ConstraintValidatorContext context) {
			try {

				boolean isValid = true;

				// Null and empty arrays count as valid, so this check alone never rejects an
				// absent value.
				if(array == null || array.length == 0) {
					return true;
				}

				for(String temp : array) {

					boolean isTempValid = false;

					for (String value : values) {
						if (temp.equals(value)) {
							isTempValid = true;
							break;
						}
					}

					// The loop keeps going after a miss. For example, with allowed "A,B",
					// {"A","C"} ends false while {"A","B"} ends true.
					if(!isTempValid) {
						isValid = false;
					}
				}

				return isValid;

			} catch (Exception e) {
				// A null element makes equals throw, and that exception is turned into false here.
				return false;
			}
		}
	}
}
