package fi.fenravo.kit.sanomakit_base;

/**
 * Told of connectivity changes; register with FenravoKit.registerNetworkChangeListener.
 */
public interface SKNetworkChangeListener {
    void onNetworkChanged(boolean connected);
}
