/*
 * Finds the Unsafe singleton by reading Unsafe's declared fields through reflection and returning
 * the first value that is an Unsafe instance, or null if none is. run() exposes the same lookup as
 * a privileged action.
 */
package unnamed;

import java.lang.reflect.Field;
import java.security.PrivilegedExceptionAction;

import sun.misc.Unsafe;

public final class UnsafeFinder implements PrivilegedExceptionAction
{
    public static final Unsafe getUnsafe() throws IllegalAccessException
    {

        for (Field reflectedField : Unsafe.class.getDeclaredFields())
        {

            reflectedField.setAccessible(true);

            // Passing null reads a static field, and an instance field met first would make this
            // call throw because no object is given.
            Object unSafeObject = reflectedField.get(null);

            if (Unsafe.class.isInstance(unSafeObject))

                return Unsafe.class.cast(unSafeObject);

        }

        return null;

    }

    @Override
    public final Object run() throws IllegalAccessException
    {
        return getUnsafe();
    }
}
