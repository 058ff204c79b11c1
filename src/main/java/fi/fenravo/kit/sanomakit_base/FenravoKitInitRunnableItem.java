package fi.fenravo.kit.sanomakit_base;

/**
 * Work to run once at kit start. Register with FenravoKit.registerItemToRunAtInit before init;
 * doAtInit runs on the init's background thread, after the advertising id has been fetched.
 */
public interface FenravoKitInitRunnableItem {
    void doAtInit();
}
