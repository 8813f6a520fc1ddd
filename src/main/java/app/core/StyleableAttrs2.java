/*
 * Holds attribute-id arrays and index fields whose values are positions within the same-numbered
 * array. The arrays are all in ascending order, and each index names one slot, so a value read at
 * attrsNIndexK comes from slot K of attrsN. Every field is public static and not final.
 */
package app.core;

/**
 * Styleable attribute arrays and the indices into them.
 */
public abstract class StyleableAttrs2 {
    /**
     * Each index field holds the number in its name; attrs5 has five slots, so attrs5Index1 to
     * attrs5Index4 are all in range.
     */
    public static int attrs5Index1 = 1;
    public static int attrs5Index2 = 2;
    public static int attrs10Index1 = 1;
    public static int attrs5Index3 = 3;
    public static int attrs10Index2 = 2;
    public static int attrs5Index4 = 4;
    public static int attrs11Index2 = 2;
    /**
     * No initializer, so Java sets it to 0, the first slot; the same holds for the other Index0
     * fields.
     */
    public static int attrs6Index0;
    public static int attrs11Index3 = 3;
    public static int attrs6Index1 = 1;
    public static int attrs6Index2 = 2;
    public static int attrs6Index3 = 3;
    public static int attrs13Index1 = 1;
    public static int attrs13Index2 = 2;
    public static int attrs7Index0;
    public static int attrs13Index3 = 3;
    public static int attrs7Index1 = 1;
    public static int attrs13Index4 = 4;
    public static int attrs7Index2 = 2;
    public static int attrs13Index5 = 5;
    public static int attrs7Index3 = 3;
    public static int attrs13Index6 = 6;
    public static int attrs7Index4 = 4;
    public static int attrs7Index5 = 5;
    public static int attrs14Index0;
    public static int attrs7Index6 = 6;
    public static int attrs14Index1 = 1;
    public static int attrs7Index7 = 7;
    public static int attrs14Index2 = 2;
    public static int attrs7Index8 = 8;
    public static int attrs14Index3 = 3;
    public static int attrs7Index9 = 9;
    public static int attrs14Index4 = 4;
    public static int attrs7Index10 = 10;
    public static int attrs14Index5 = 5;
    public static int attrs7Index11 = 11;
    public static int attrs14Index6 = 6;
    public static int attrs7Index12 = 12;
    public static int attrs14Index7 = 7;
    public static int attrs7Index13 = 13;
    public static int attrs14Index8 = 8;
    public static int attrs7Index14 = 14;
    public static int attrs14Index9 = 9;
    public static int attrs7Index15 = 15;
    public static int attrs7Index16 = 16;
    public static int attrs15Index0;
    /**
     * attrs1 has two slots, but only index 0 has a field.
     */
    public static int attrs1Index0;
    public static int attrs7Index17 = 17;
    public static int attrs15Index1 = 1;
    public static int attrs7Index18 = 18;
    public static int attrs15Index2 = 2;
    public static int attrs2Index0;
    public static int attrs7Index19 = 19;
    public static int attrs15Index3 = 3;
    public static int attrs2Index1 = 1;
    public static int attrs7Index20 = 20;
    public static int attrs15Index4 = 4;
    public static int attrs2Index2 = 2;
    public static int attrs7Index21 = 21;
    public static int attrs15Index5 = 5;
    public static int attrs2Index3 = 3;
    public static int attrs7Index22 = 22;
    public static int attrs15Index6 = 6;
    public static int attrs2Index4 = 4;
    public static int attrs7Index23 = 23;
    public static int attrs15Index7 = 7;
    public static int attrs2Index5 = 5;
    public static int attrs7Index24 = 24;
    public static int attrs15Index8 = 8;
    public static int attrs7Index25 = 25;
    public static int attrs15Index9 = 9;
    public static int attrs3Index0;
    public static int attrs7Index26 = 26;
    public static int attrs3Index1 = 1;
    public static int attrs7Index27 = 27;
    public static int attrs3Index2 = 2;
    public static int attrs7Index28 = 28;
    public static int attrs3Index3 = 3;
    public static int attrs7Index29 = 29;
    public static int attrs3Index4 = 4;
    public static int attrs7Index30 = 30;
    public static int attrs3Index5 = 5;
    public static int attrs7Index31 = 31;
    public static int attrs3Index6 = 6;
    public static int attrs7Index32 = 32;
    public static int attrs3Index7 = 7;
    public static int attrs7Index33 = 33;
    public static int attrs3Index8 = 8;
    public static int attrs7Index34 = 34;
    public static int attrs3Index9 = 9;
    public static int attrs7Index35 = 35;
    public static int attrs3Index10 = 10;
    public static int attrs3Index11 = 11;
    /**
     * Together with attrs9Index1 to attrs9Index3, this covers all four slots of attrs9.
     */
    public static int attrs9Index0;
    public static int attrs4Index0;
    public static int attrs9Index1 = 1;
    public static int attrs9Index2 = 2;
    public static int attrs5Index0;
    public static int attrs9Index3 = 3;
    /**
     * Reordering any array shifts its slots, so the matching index fields must change with it.
     */
    public static int[] attrs1 = {16843534, 2130969623};
    /**
     * Six ids, matched by attrs2Index0 to attrs2Index5.
     */
    public static int[] attrs2 = {16843247, 16843248, 16843249, 2130968987, 2130969727, 2130969728};
    /**
     * Twelve ids, matched by attrs3Index0 to attrs3Index11.
     */
    public static int[] attrs3 = {16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130968980, 2130968981,
            2130968982, 2130968986, 2130969507, 2130969561};
    public static int[] attrs4 = {2130969938};
    /**
     * attrs6 repeats the first four ids of this array.
     */
    public static int[] attrs5 = {16842930, 16843256, 2130969045, 2130969046, 2130969938};
    public static int[] attrs6 = {16842930, 16843256, 2130969045, 2130969046};
    /**
     * Thirty-six ids, matched by attrs7Index0 to attrs7Index35.
     */
    public static int[] attrs7 = {16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241, 16843242,
            16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130968627, 2130968629, 2130968971,
            2130968974, 2130969031, 2130969033, 2130969145, 2130969186, 2130969192, 2130969221, 2130969253, 2130969264,
            2130969521, 2130969549, 2130969622, 2130969640, 2130969664, 2130969726, 2130969881, 2130969956};
    /**
     * attrs9 holds the same four ids in a separate array, so changing one leaves the other as it
     * was.
     */
    public static int[] attrs8 = {16842994, 16843049, 16843050, 2130968628};
    public static int[] attrs9 = {16842994, 16843049, 16843050, 2130968628};
    /**
     * Three ids; only slots 1 and 2 have index fields.
     */
    public static int[] attrs10 = {16843239, 2130969215, 2130969522};
    /**
     * Four ids; only slots 2 and 3 have index fields.
     */
    public static int[] attrs11 = {16843039, 16843040, 2130969430, 2130969436};
    /**
     * Seventeen ids with no index fields.
     */
    public static int[] attrs12 = {2130968768, 2130968983, 2130969019, 2130969024, 2130969562, 2130969563, 2130969564,
            2130969565, 2130969566, 2130969567, 2130969568, 2130969569, 2130969570, 2130969571, 2130969620, 2130969731,
            2130969732};
    /**
     * Seven ids; index fields cover slots 1 to 6, and slot 0 has none.
     */
    public static int[] attrs13 = {16842994, 16843062, 2130968620, 2130969442, 2130969619, 2130969652, 2130969934};
    /**
     * attrs15 below has the same ten ids; both are matched by index fields 0 to 9.
     */
    public static int[] attrs14 = {16843247, 16843248, 16843249, 16843627, 16843628, 2130968987, 2130969727, 2130969728,
            2130969735, 2130969736};
    public static int[] attrs15 = {16843247, 16843248, 16843249, 16843627, 16843628, 2130968987, 2130969727, 2130969728,
            2130969735, 2130969736};
}
