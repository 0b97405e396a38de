/*
 * Contract for anything that can reload its content on request.
 */
package pl.evrinia.Evrinia.misc;

public interface RefreshInterface {

    void refresh();

}
