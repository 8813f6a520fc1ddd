/*
 * Static table of drawable resource ids that callers read by field name. The lettered and Alt
 * fields are mutable int statics, so their values can be reassigned at run time. The last three
 * are final and take their values from R.drawable.
 */
package app.core;

public abstract class DrawableIds {
  /**
   * Only these literals link the names to resources; each value must match the id the resource
   * table assigns to the intended drawable.
   */
  public static int drawableA = 2131230760;

  public static int drawableB = 2131230762;

  public static int drawableC = 2131230763;

  public static int drawableD = 2131230764;

  public static int drawableE = 2131230767;

  public static int drawableF = 2131230768;

  public static int drawableG = 2131230769;

  public static int drawableH = 2131230770;

  public static int drawableI = 2131230775;

  public static int drawableJ = 2131230776;

  public static int drawableK = 2131230777;

  public static int drawableL = 2131230779;

  public static int drawableM = 2131230780;

  public static int drawableN = 2131230781;

  public static int drawableO = 2131230784;

  public static int drawableP = 2131230786;

  public static int drawableQ = 2131230787;

  public static int drawableR = 2131230789;

  public static int drawableS = 2131230790;

  public static int drawableT = 2131230791;

  public static int drawableU = 2131230797;

  /**
   * The Alt values are not fully contiguous: AltJ is 2131230827 and AltK is 2131230829. No id can
   * be worked out from a neighbour by adding one.
   */
  public static int drawableAltA = 2131230818;
  public static int drawableAltB = 2131230819;
  public static int drawableAltC = 2131230820;
  public static int drawableAltD = 2131230821;
  public static int drawableAltE = 2131230822;
  public static int drawableAltF = 2131230823;
  public static int drawableAltG = 2131230824;
  public static int drawableAltH = 2131230825;
  public static int drawableAltI = 2131230826;
  public static int drawableAltJ = 2131230827;
  public static int drawableAltK = 2131230829;
  public static int drawableAltL = 2131230830;
  public static int drawableAltM = 2131230831;
  public static int drawableAltN = 2131230832;
  public static int drawableAltO = 2131230833;
  public static int drawableAltP = 2131230834;
  public static int drawableAltQ = 2131230835;
  public static int drawableAltR = 2131230836;
  public static int drawableAltS = 2131230837;

  /**
   * Declaration order does not follow numeric order: drawableV to drawableZ hold smaller values
   * than the Alt group above them.
   */
  public static int drawableV = 2131230808;

  public static int drawableW = 2131230809;

  public static int drawableX = 2131230810;

  public static int drawableY = 2131230811;

  public static int drawableZ = 2131230812;

    /**
     * Unlike the fields above, these are final and cannot be reassigned.
     */
    public static final int defaultCloudIcon = R.drawable.defaultCloudIcon;
    public static final int onSaleIcon = R.drawable.onSaleIcon;
    public static final int snackbar_action = R.drawable.snackbar_action;


}
