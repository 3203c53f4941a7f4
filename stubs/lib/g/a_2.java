package g;

/**
 * Stand-in for an unidentified library class: CaptureActivity reads its static int a only to
 * trigger the class's initialisation.
 */
public final class a_2 {
    public static int a;
}
