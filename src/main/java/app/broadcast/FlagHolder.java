package app.broadcast;

public final class FlagHolder {

    public static volatile FlagHolder instance;

    public boolean dismissed;

    /**
     * Lazily creates one shared instance. The second null check inside the lock stops two threads
     * from both creating it.
     */
    public static FlagHolder getInstance() {
        if (instance == null) {
            synchronized (StreamSettings.class) {
                if (instance == null) {
                    FlagHolder temp = new FlagHolder();
                    temp.dismissed = false;
                    instance = temp;
                }
            }
        }
        return instance;
    }
}
