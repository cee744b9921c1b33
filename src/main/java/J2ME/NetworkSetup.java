package J2ME;

/**
 * The network preparation the activation screen runs before its first request. Nothing in the
 * program reads what it sets up: the requests go through PageFetcher, which needs no preparation
 * on MicroEmulator.
 */
public class NetworkSetup {

    public void prepare() {
    }
}
