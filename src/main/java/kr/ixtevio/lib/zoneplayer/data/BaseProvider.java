package kr.ixtevio.lib.zoneplayer.data;

import java.util.List;

/**
 * Base of the providers that read the local stores for the screens.
 */
public abstract class BaseProvider {

    /**
     * Receives the rows a query found; the list is empty, never null, when nothing matched. It is
     * called on the thread that made the query.
     */
    public interface ProviderCallback<T> {
        /**
         * Generic so each provider hands back its own row type through the same callback.
         */
        void onResult(List<T> data);
    }
}
