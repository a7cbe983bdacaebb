package apkmanager.stringen.v1;

/** Stand-in: the string-hiding runtime under its second name (see {@link Hf8d9d0c8}). */
public class StringDecoder extends Hf8d9d0c8 {
}
