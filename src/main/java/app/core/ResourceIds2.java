/*
 * Static integer identifiers, one field per icon name; the fields are not final, so any code can
 * reassign them at runtime.
 */
package app.core;

public abstract class ResourceIds2 {
  public static int iconSyncNow = 2131230881;
  public static int iconFolder = 2131230987;
  public static int iconCloud = 2131230989;
  public static int iconSuccess = 2131230997;
  public static int iconWarning = 2131230998;
  public static int iconError = 2131230999;
  public static int iconSettings = 2131231008;
  public static int iconAccount = 2131231009;
  public static int iconLog = 2131231011;
  public static int iconHelp = 2131231017;
  public static int iconAbout = 2131231033;
}
