// Stand-in for the platform's user grid-configuration rendering; the console has none to render.
package kd.bos.form.gridconfig;

import kd.bos.form.IFormView;

public class GridConfigRenderUtils {
    public static void renderGridConfig(IFormView view, String entryKey) {
    }
}
