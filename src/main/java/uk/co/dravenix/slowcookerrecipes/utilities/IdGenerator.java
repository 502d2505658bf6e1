package uk.co.dravenix.slowcookerrecipes.utilities;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Generates id values, wrapping back to 1 above 0x00FFFFFF so the top 8 bits stay clear.
 */
public class IdGenerator {

    private static final AtomicInteger counter = new AtomicInteger(1);

    private static final int MAX_ID_VALUE = 0x00FFFFFF;

    /**
     * @return next resource id value.
     */
    public static int nextId() {
        while (true) {
            final int id = counter.get();

            int newId = (id + 1);

            if (newId > MAX_ID_VALUE) {
                // Ids run 1..0x00FFFFFF, so after 16777215 the counter wraps and earlier ids
                // repeat.
                newId = 1;
            }

            // The compare-and-set retries if another thread advanced the counter first, so no two
            // callers get the same id.
            if (counter.compareAndSet(id, newId)) {
                return id;
            }
        }
    }
}
