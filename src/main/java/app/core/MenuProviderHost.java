/*
 * Lets a host add and remove MenuProvider instances.
 */
package app.core;

import androidx.core.view.MenuProvider;

public interface MenuProviderHost {

    void addMenuProvider(MenuProvider provider);

    void removeMenuProvider(MenuProvider provider);
}
