package serial;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How a field is written as JSON: under name (its own name when empty), or not at all when
 * serialize is false.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerialField {
    /**
     * Kept at runtime so the JSON writer can read it by reflection.
     */
    String name() default "";

    boolean serialize() default true;
}
