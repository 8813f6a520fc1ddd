/*
 * Attribute arrays with index constants into them: 0 to 2 are valid positions in attrsNameIdTag,
 * which holds name, id and tag, and 0 to 1 in attrsNameTag, which holds name and tag.
 */
package app.core;

public abstract class StyleableAttrs {

    public static int styleIndexB = 0;
    public static int styleIndexC = 1;
    public static int styleIndexD = 2;
    public static int styleIndexF = 0;
    public static int styleIndexG = 1;
    /**
     * Array order matters: the index fields are positions in these arrays, so reordering the
     * entries changes what each index reads.
     */
    public static int[] attrsNameIdTag = {
            android.R.attr.name,
            android.R.attr.id,
            android.R.attr.tag
    };

    public static int[] attrsNameTag = {
            android.R.attr.name,
            android.R.attr.tag
    };
}
