package apkmanager.stringen.v1;

/**
 * Stand-in for the runtime of the string-hiding build tool. The real runtime decodes the
 * hidden strings; this one decodes nothing and hands its argument back unchanged.
 */
public class Hf8d9d0c8 {
    public static String _se_v1(String s) {
        return s;
    }
}
