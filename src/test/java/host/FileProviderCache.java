/*
 * Empties FileProvider's private static sCache map by reflection, so the next lookup rebuilds
 * roots from the current data directory. A missing or inaccessible field is rethrown as
 * IllegalStateException.
 */
package host;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps each authority's roots in a static cache, and the tests share one class loader while each
 * test gets a data directory of its own: a test that hands a file to the installer clears it first.
 */
public final class FileProviderCache {
    public static void clear() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
