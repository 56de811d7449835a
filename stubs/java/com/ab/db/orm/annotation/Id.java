/*
 * Replacement for AndBase's @Id: marks the @Column field that is the table's
 * INTEGER PRIMARY KEY AUTOINCREMENT.
 */
package com.ab.db.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
