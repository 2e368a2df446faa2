/*
 * Holds a single permission name constant, for binding an input method.
 */
package net.milavio.pqms.audit;

public final class Manifest {
    public static final class permission {
        public static final String BIND_INPUT_METHOD="android.permission.BIND_INPUT_METHOD";
    }
}
