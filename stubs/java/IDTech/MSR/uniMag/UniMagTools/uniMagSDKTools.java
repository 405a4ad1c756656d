package IDTech.MSR.uniMag.UniMagTools;

import android.content.Context;

import IDTech.MSR.uniMag.uniMagReader;

/**
 * Stand-in for the UniMag reader SDK's firmware tool (not served by a registry). The reader takes
 * the tool back through setSDKToolProxy; no firmware is updated here.
 */
public class uniMagSDKTools {
    public uniMagSDKTools(uniMagReaderToolsMsg callback, Context context) {
    }

    public void setUniMagReader(uniMagReader reader) {
    }

    public Object getSDKToolProxy() {
        return this;
    }
}
