package xin.yue.ailslet.util;

/**
 * State of the second sensor brand (GuiJiBindingActivity), which has no connection code.
 */
public class GuiJiUtil {
    public static boolean isGuiJiConnect = false;
}
