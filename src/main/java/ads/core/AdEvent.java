/*
 * Carries an integer type code, fixed at construction, to ad listeners.
 */
package ads.core;

public class AdEvent {
    private int type;

    public AdEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
