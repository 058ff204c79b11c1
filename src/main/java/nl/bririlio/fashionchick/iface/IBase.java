/*
 * Contract for screens that build a phone or tablet view and run their loading work.
 */
package nl.bririlio.fashionchick.iface;

public interface IBase {

    void createPhoneView();

    void createTabletView();

    void doBackgroundJob();
}
