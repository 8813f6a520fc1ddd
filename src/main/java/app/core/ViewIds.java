package app.core;

/**
 * Fields are not final, so callers read the current values at run time instead of copies fixed in
 * at compile time.
 */
public abstract class ViewIds {
    public static int id7f090098 = 2131296408;
    public static int id7f090099 = 2131296409;
    public static int id7f09009a = 2131296410;
    public static int id7f09009b = 2131296411;
    public static int id7f09009c = 2131296412;
    public static int id7f09009d = 2131296413;
    public static int id7f0900a7 = 2131296423;
    public static int id7f0900a9 = 2131296425;
    public static int id7f0900ab = 2131296427;
    public static int id7f090142 = 2131296578;
    public static int id7f0901b3 = 2131296691;
    public static int id7f090250 = 2131296848;
    public static int id7f090251 = 2131296849;
    public static int id7f090253 = 2131296851;
    public static int id7f090274 = 2131296884;
    public static int id7f090362 = 2131297122;
    public static int id7f090364 = 2131297124;
    public static int id7f090366 = 2131297126;
    public static int id7f09039e = 2131297182;
}
