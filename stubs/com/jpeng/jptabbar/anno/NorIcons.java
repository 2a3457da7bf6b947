// Stand-in for JPTabBar 1.4.x annotation @NorIcons: marks the int[] field of the host activity holding the drawable ids of the unselected tab icons.
package com.jpeng.jptabbar.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NorIcons {
}
