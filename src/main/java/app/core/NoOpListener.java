/*
 * Supplies empty bodies for five nv0.h callbacks, so subclasses override only the ones they need.
 */
package app.core;

public abstract class NoOpListener implements nv0.h {
    @Override
    public void a(nv0 create) {

    }

    @Override
    public void c(nv0 pause) {

    }

    @Override
    public void d(nv0 resume) {

    }

    @Override
    public void k(nv0 destroy) {

    }

    @Override
    public void l(nv0 saveInstanceState) {
    }
}
