package jim.h.common.android.zxinglib.integrator;

/**
 * Stand-in for the zxing integrator's scan result (not served by a registry).
 */
public final class IntentResult {
    private final String contents;

    IntentResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
