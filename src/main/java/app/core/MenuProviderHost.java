package app.core;

/**
 * Accepts MenuProvider instances to add and later remove.
 */
public interface MenuProviderHost {

    void addMenuProvider(MenuProvider provider);

    void removeMenuProvider(MenuProvider provider);
}
