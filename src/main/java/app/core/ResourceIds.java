/*
 * Holds, as public static fields of one abstract class, a set of integer arrays and a larger set
 * of plain int positions meant to be used as zero-based offsets into such arrays, plus three final
 * fields taken from R.styleable. Nothing here reads or changes the data; other code reads each
 * value directly by field name. Arrays and positions are declared on their own, so nothing in the
 * code ties a given position field to a given array: a position is usable only with an array whose
 * length is greater than it. Apart from the three final fields at the end, the fields lack final,
 * so each read loads the current value at run time and any code can reassign one, with the change
 * seen by every later reader.
 */
package app.core;

/**
 * Styleable attribute arrays and the attribute indexes used with them.
 */
public abstract class ResourceIds {

    /**
     * Public constructor of an abstract class: it runs only through super() from a subclass
     * constructor, and it sets up nothing because the class has no instance fields.
     */
    public ResourceIds() {
    }

    /**
     * Each res field is a zero-based position. Such a position is meant for a TypedArray built by
     * Android's obtainStyledAttributes from one of the styleable arrays below, where entry i of
     * the result answers for element i of the array passed in. Since these fields aren't final,
     * they aren't compile-time constants: they can't be used as case labels in a switch, and a
     * reassignment anywhere changes what every later reader gets.
     */
    public static int resA0 = 12;
    public static int resA1 = 34;
    /**
     * resA2 holds 12, the same as resA0 two lines up. Equal values carry no link between fields: a
     * position counts from zero within whichever array it is used with, so 12 selects unrelated
     * elements in different arrays.
     */
    public static int resA2 = 12;
    public static int resA3 = 8;
    public static int resA4 = 2;
    public static int resA5 = 3;
    public static int resA6 = 8;
    public static int resA7 = 21;
    public static int resA8 = 29;
    /**
     * For most suffixes the B value is one above the A value (resA0 = 12 and resB0 = 13, resA1 =
     * 34 and resB1 = 35, resA8 = 29 and resB8 = 30), but not for all: resA2 = 12 while resB2 = 15.
     * So no field can be worked out from a neighbour, and each has to be kept exactly as written.
     */
    public static int resB0 = 13;
    public static int resB1 = 35;
    public static int resB2 = 15;
    public static int resB3 = 9;
    public static int resB4 = 3;
    public static int resB5 = 4;
    public static int resB6 = 9;
    public static int resB7 = 22;
    public static int resB8 = 30;
    public static int resC0 = 14;
    public static int resC1 = 36;
    public static int resC2 = 16;
    public static int resC3 = 10;
    public static int resC4 = 4;
    public static int resC7 = 23;
    public static int resC8 = 31;
    public static int resD0 = 15;
    public static int resD1 = 37;
    public static int resD3 = 11;
    public static int resD4 = 6;
    /**
     * resD5 = 0, and the 5-suffixed fields then climb by one per letter: resE5 = 1, resF5 = 2, on
     * up to resS5 = 15, after which resU5 starts again at 0. A position is tied to an element only
     * by that element's place in its array. Adding or removing an element ahead of it therefore
     * leaves the stored number pointing one element off, and every later position in the same run
     * would then need the same shift.
     */
    public static int resD5 = 0;
    public static int resD7 = 24;
    public static int resD8 = 32;
    public static int resE0 = 16;
    public static int resE1 = 39;
    /**
     * resE2 = 0 names the first position. Position 0 exists in any non-empty array, but styleableD
     * and styleableZ below are empty, so even 0 lies outside them.
     */
    public static int resE2 = 0;
    public static int resE3 = 12;
    public static int resE4 = 7;
    public static int resE5 = 1;
    public static int resE6 = 2;
    public static int resE7 = 25;
    public static int resE8 = 33;
    public static int resF0 = 17;
    public static int resF1 = 40;
    public static int resF3 = 13;
    public static int resF4 = 8;
    public static int resF5 = 2;
    public static int resF6 = 3;
    public static int resF7 = 26;
    public static int resF8 = 34;
    /**
     * The fields without a digit suffix, resG through resZ, run from 0 to 19 in steps of one. For
     * example, resZ = 19 is in range only for an array of at least 20 elements: styleableA, with
     * 29, qualifies by size, while styleableG, with 8, does not.
     */
    public static int resG = 0;
    public static int resG0 = 18;
    public static int resG1 = 41;
    public static int resG3 = 14;
    public static int resG4 = 9;
    public static int resG5 = 3;
    public static int resG6 = 4;
    public static int resG8 = 35;
    public static int resH = 1;
    public static int resH0 = 19;
    public static int resH3 = 15;
    public static int resH4 = 10;
    public static int resH5 = 4;
    public static int resH6 = 5;
    /**
     * The 7-suffixed run goes resH7 = 0, resI7 = 1, on to resR7 = 10, then resS7 = 12 and resT7 =
     * 14, so 11 and 13 have no field here. Renumbering to close those gaps would point resS7 and
     * resT7 at different elements, because each value has to match an element's real place and not
     * its rank in this list.
     */
    public static int resH7 = 0;
    public static int resH8 = 36;
    public static int resI = 2;
    public static int resI0 = 20;
    public static int resI3 = 16;
    public static int resI5 = 5;
    public static int resI6 = 6;
    public static int resI7 = 1;
    public static int resI8 = 37;
    public static int resJ = 3;
    public static int resJ0 = 21;
    public static int resJ2 = 0;
    public static int resJ3 = 19;
    public static int resJ5 = 6;
    public static int resJ7 = 2;
    public static int resJ8 = 38;
    public static int resK = 4;
    public static int resK0 = 23;
    /**
     * resK1 = 0 and resL1 = 1 start a short run that resN1 = 0 restarts. Runs that fall back to
     * zero are ordinary here, since each counts within its own array.
     */
    public static int resK1 = 0;
    public static int resK2 = 1;
    public static int resK3 = 20;
    public static int resK5 = 7;
    public static int resK7 = 3;
    public static int resK8 = 39;
    public static int resL = 5;
    public static int resL1 = 1;
    public static int resL2 = 2;
    public static int resL3 = 21;
    public static int resL4 = 0;
    public static int resL5 = 8;
    public static int resL7 = 4;
    public static int resL8 = 40;
    public static int resM = 6;
    public static int resM4 = 1;
    public static int resM5 = 9;
    public static int resM6 = 0;
    public static int resM7 = 5;
    public static int resM8 = 41;
    public static int resN = 7;
    public static int resN1 = 0;
    /**
     * resN3 = 0 follows resK3 = 20 and resL3 = 21. The 3-suffixed numbers therefore don't rise
     * through the alphabet as a whole: resO3 = 1, resP3 = 2, resQ3 = 3 begin a new count.
     */
    public static int resN3 = 0;
    public static int resN5 = 10;
    public static int resN6 = 1;
    public static int resN7 = 6;
    public static int resN8 = 42;
    public static int resO = 8;
    public static int resO0 = 3;
    public static int resO1 = 1;
    public static int resO3 = 1;
    public static int resO4 = 0;
    public static int resO5 = 11;
    public static int resO6 = 2;
    public static int resO7 = 7;
    public static int resO8 = 43;
    public static int resP = 9;
    public static int resP1 = 2;
    public static int resP3 = 2;
    public static int resP4 = 1;
    public static int resP5 = 12;
    public static int resP6 = 3;
    public static int resP7 = 8;
    public static int resP8 = 44;
    public static int resQ = 10;
    /**
     * resQ0 = 0, while resO0 = 3 a few lines earlier. Again the field order in this class says
     * nothing about the order of positions, so a field can't be checked against its neighbours; it
     * can only be checked against the array it is used with.
     */
    public static int resQ0 = 0;
    public static int resQ3 = 3;
    public static int resQ5 = 13;
    public static int resQ6 = 4;
    public static int resQ7 = 9;
    public static int resQ8 = 45;
    public static int resR = 11;
    public static int resR4 = 0;
    public static int resR5 = 14;
    public static int resR6 = 5;
    public static int resR7 = 10;
    public static int resR8 = 46;
    public static int resS = 12;
    public static int resS3 = 1;
    public static int resS4 = 1;
    public static int resS5 = 15;
    public static int resS6 = 6;
    public static int resS7 = 12;
    public static int resS8 = 47;
    public static int resT = 13;
    /**
     * resT0 = 0, resU0 = 1, then resV0 = 3 with no field for 2, and resW0 = 4 through resZ0 = 7
     * climb by one. A missing number in a run leaves that position unnamed; it does not shift the
     * ones after it.
     */
    public static int resT0 = 0;
    public static int resT3 = 2;
    public static int resT4 = 2;
    public static int resT6 = 7;
    public static int resT7 = 14;
    public static int resT8 = 48;
    public static int resU = 14;
    public static int resU0 = 1;
    public static int resU3 = 3;
    public static int resU4 = 3;
    public static int resU5 = 0;
    public static int resU6 = 8;
    public static int resU8 = 49;
    public static int resV = 15;
    public static int resV0 = 3;
    public static int resV3 = 4;
    public static int resV4 = 4;
    public static int resV5 = 1;
    public static int resV6 = 9;
    public static int resV7 = 0;
    public static int resV8 = 50;
    public static int resW = 16;
    public static int resW0 = 4;
    public static int resW3 = 5;
    public static int resW4 = 5;
    public static int resW5 = 2;
    public static int resW8 = 51;
    public static int resX = 17;
    public static int resX0 = 5;
    public static int resX3 = 7;
    public static int resX4 = 6;
    public static int resX5 = 3;
    public static int resX7 = 0;
    public static int resX8 = 52;
    public static int resY = 18;
    public static int resY0 = 6;
    public static int resY3 = 8;
    public static int resY5 = 4;
    public static int resY7 = 1;
    public static int resY8 = 53;
    public static int resZ = 19;
    public static int resZ0 = 7;
    public static int resZ3 = 9;
    public static int resZ4 = 0;
    public static int resZ5 = 5;
    public static int resZ7 = 2;
    public static int resZ8 = 54;
    /**
     * resLa0 = 20 rises by one per field to resLg0 = 26, while resLk0 = 0 and resLl0 = 1 further
     * down begin another count from zero. The same number can be repeated by fields in separate
     * runs without conflict.
     */
    public static int resLa0 = 20;
    public static int resLa1 = 8;
    public static int resLa4 = 10;
    public static int resLa5 = 1;
    public static int resLa8 = 3;
    /**
     * resLa9 = 55 climbs by one per field to resLg9 = 61, then resLh9 = 64 skips 62 and 63. From
     * there the run goes on to resLq9 = 73, the largest position here, which needs an array of at
     * least 74 elements; styleableEa, with 127 values, is one array below that is long enough.
     */
    public static int resLa9 = 55;
    public static int resLb0 = 21;
    public static int resLb1 = 9;
    public static int resLb5 = 2;
    public static int resLb8 = 4;
    public static int resLb9 = 56;
    public static int resLc0 = 22;
    public static int resLc1 = 10;
    public static int resLc4 = 0;
    public static int resLc8 = 5;
    public static int resLc9 = 57;
    public static int resLd0 = 23;
    public static int resLd1 = 11;
    public static int resLd3 = 0;
    public static int resLd4 = 1;
    public static int resLd5 = 0;
    public static int resLd8 = 6;
    public static int resLd9 = 58;
    public static int resLe0 = 24;
    public static int resLe1 = 12;
    public static int resLe2 = 0;
    public static int resLe3 = 1;
    public static int resLe4 = 2;
    public static int resLe5 = 1;
    public static int resLe8 = 7;
    public static int resLe9 = 59;
    public static int resLf0 = 25;
    public static int resLf1 = 13;
    public static int resLf2 = 2;
    public static int resLf3 = 2;
    public static int resLf4 = 3;
    public static int resLf5 = 2;
    public static int resLf7 = 0;
    public static int resLf8 = 8;
    public static int resLf9 = 60;
    public static int resLg0 = 26;
    public static int resLg1 = 14;
    public static int resLg2 = 3;
    public static int resLg3 = 3;
    public static int resLg4 = 4;
    public static int resLg7 = 1;
    public static int resLg8 = 9;
    public static int resLg9 = 61;
    /**
     * resLh1 = 15 continues the 1-suffixed climb from resLa1 = 8 (resLb1 = 9, resLc1 = 10 and so
     * on). It runs without gaps up to resLz1 = 33, so every position from 8 to 33 in that count
     * has a field.
     */
    public static int resLh1 = 15;
    public static int resLh2 = 4;
    public static int resLh3 = 4;
    public static int resLh4 = 5;
    public static int resLh6 = 0;
    public static int resLh7 = 2;
    public static int resLh8 = 10;
    public static int resLh9 = 64;
    public static int resLi1 = 16;
    public static int resLi2 = 5;
    public static int resLi4 = 6;
    public static int resLi5 = 0;
    public static int resLi7 = 3;
    public static int resLi8 = 11;
    public static int resLi9 = 65;
    public static int resLj1 = 17;
    public static int resLj2 = 6;
    public static int resLj4 = 7;
    public static int resLj5 = 1;
    public static int resLj7 = 4;
    public static int resLj8 = 12;
    public static int resLj9 = 66;
    public static int resLk0 = 0;
    public static int resLk1 = 18;
    public static int resLk3 = 0;
    public static int resLk4 = 8;
    public static int resLk5 = 2;
    public static int resLk7 = 5;
    public static int resLk8 = 13;
    public static int resLk9 = 67;
    /**
     * resLl, resLm and onward, without a digit, count 0 through 8 (resLl = 0 up to resLt = 8), and
     * resLw = 0, resLx = 1, resLy = 2 start again at zero. An array used with resLt needs at least
     * 9 elements, so one-element arrays such as styleableB or styleableC can take none of these
     * beyond position 0.
     */
    public static int resLl = 0;
    public static int resLl0 = 1;
    public static int resLl1 = 19;
    public static int resLl2 = 0;
    public static int resLl3 = 1;
    public static int resLl4 = 9;
    public static int resLl5 = 3;
    public static int resLl6 = 0;
    public static int resLl7 = 6;
    public static int resLl8 = 14;
    public static int resLl9 = 68;
    public static int resLm = 1;
    public static int resLm0 = 2;
    public static int resLm1 = 20;
    public static int resLm2 = 1;
    public static int resLm3 = 2;
    public static int resLm5 = 4;
    public static int resLm7 = 7;
    public static int resLm8 = 15;
    public static int resLm9 = 69;
    public static int resLn = 2;
    public static int resLn1 = 21;
    public static int resLn3 = 3;
    public static int resLn4 = 0;
    public static int resLn7 = 8;
    public static int resLn8 = 16;
    public static int resLn9 = 70;
    public static int resLo = 3;
    public static int resLo0 = 0;
    public static int resLo1 = 22;
    public static int resLo2 = 0;
    public static int resLo3 = 4;
    public static int resLo4 = 1;
    public static int resLo6 = 0;
    public static int resLo7 = 9;
    public static int resLo8 = 17;
    public static int resLo9 = 71;
    public static int resLp = 4;
    public static int resLp0 = 1;
    public static int resLp1 = 23;
    public static int resLp2 = 1;
    public static int resLp3 = 5;
    public static int resLp4 = 2;
    public static int resLp7 = 10;
    public static int resLp8 = 18;
    public static int resLp9 = 72;
    public static int resLq = 5;
    public static int resLq0 = 2;
    public static int resLq1 = 24;
    public static int resLq2 = 2;
    public static int resLq3 = 6;
    public static int resLq4 = 3;
    public static int resLq7 = 11;
    public static int resLq8 = 19;
    public static int resLq9 = 73;
    public static int resLr = 6;
    public static int resLr0 = 3;
    public static int resLr1 = 25;
    public static int resLr2 = 3;
    public static int resLr4 = 4;
    public static int resLr7 = 12;
    public static int resLr8 = 20;
    public static int resLs = 7;
    public static int resLs0 = 4;
    public static int resLs1 = 26;
    public static int resLs2 = 4;
    public static int resLs3 = 0;
    public static int resLs4 = 5;
    public static int resLs6 = 0;
    public static int resLs7 = 13;
    public static int resLs8 = 21;
    /**
     * resLs9 = 0 restarts the 9-suffixed numbers right after resLq9 = 73, giving resLs9 = 0,
     * resLt9 = 1, resLu9 = 2. The pairs resLa9 = 55 and resLs9 = 0, or resLm9 = 69 and resLu9 = 2,
     * show that the same suffix does not imply the same array or range.
     */
    public static int resLs9 = 0;
    public static int resLt = 8;
    public static int resLt0 = 5;
    public static int resLt1 = 27;
    public static int resLt2 = 5;
    public static int resLt3 = 1;
    public static int resLt4 = 6;
    public static int resLt6 = 1;
    public static int resLt7 = 14;
    public static int resLt8 = 22;
    public static int resLt9 = 1;
    public static int resLu0 = 6;
    public static int resLu1 = 28;
    public static int resLu2 = 6;
    public static int resLu3 = 2;
    public static int resLu4 = 7;
    public static int resLu6 = 2;
    public static int resLu7 = 15;
    public static int resLu8 = 23;
    public static int resLu9 = 2;
    public static int resLv0 = 7;
    public static int resLv1 = 29;
    public static int resLv2 = 7;
    public static int resLv3 = 3;
    public static int resLv4 = 11;
    public static int resLv6 = 3;
    public static int resLv7 = 16;
    public static int resLv8 = 24;
    /**
     * resLw = 0 begins the last short run with no digit, which ends at resLy = 2, so an array of 3
     * elements is enough for all three.
     */
    public static int resLw = 0;
    public static int resLw0 = 8;
    public static int resLw1 = 30;
    public static int resLw2 = 8;
    public static int resLw3 = 4;
    public static int resLw4 = 12;
    public static int resLw6 = 4;
    public static int resLw7 = 17;
    public static int resLw8 = 25;
    public static int resLx = 1;
    public static int resLx0 = 9;
    public static int resLx1 = 31;
    public static int resLx2 = 9;
    public static int resLx3 = 5;
    public static int resLx5 = 0;
    public static int resLx6 = 5;
    public static int resLx7 = 18;
    public static int resLx8 = 26;
    public static int resLy = 2;
    public static int resLy0 = 10;
    public static int resLy1 = 32;
    public static int resLy2 = 10;
    public static int resLy3 = 6;
    public static int resLy4 = 0;
    public static int resLy5 = 1;
    public static int resLy6 = 6;
    public static int resLy7 = 19;
    public static int resLy8 = 27;
    public static int resLz0 = 11;
    public static int resLz1 = 33;
    public static int resLz2 = 11;
    public static int resLz3 = 7;
    public static int resLz4 = 1;
    public static int resLz5 = 2;
    public static int resLz6 = 7;
    public static int resLz7 = 20;
    /**
     * Last position field: the 8-suffixed run climbs one per field from resLa8 = 3 to this resLz8
     * = 28 without gaps, 26 fields in all. An array used with the whole run needs at least 29
     * elements.
     */
    public static int resLz8 = 28;

    /**
     * Arrays of attribute values; a position field selects an element by its place in one of them.
     * styleableA holds 29 values, so its valid positions are 0 to 28. Its values ascend from start
     * to end, as in the other arrays checked here; reordering them would move elements and break
     * any position computed for them. 2130969026 sits at position 12 here. Like every field above,
     * the reference isn't final and the elements are writable, so any change is seen by all code
     * reading this field.
     */
    public static int[] styleableA = { 2130968660, 2130968667, 2130968668, 2130968912, 2130968913, 2130968914,
            2130968915, 2130968916, 2130968917, 2130968958, 2130968988, 2130968989, 2130969026, 2130969167, 2130969175,
            2130969181, 2130969182, 2130969186, 2130969207, 2130969232, 2130969369, 2130969504, 2130969559, 2130969579,
            2130969580, 2130969717, 2130969721, 2130969881, 2130969895 };
    /**
     * A single value, so 0 is the only valid position; a position of 1 or more falls outside it.
     */
    public static int[] styleableB = { 16842931 };
    /**
     * Also a single value. 16843071 also appears in styleableN0b at position 0 and in styleableU1,
     * at a later place, so its position depends on the array.
     */
    public static int[] styleableC = { 16843071 };
    /**
     * Empty array: it has no valid position at all, not even 0, so a lookup by any res value into
     * it would fall out of range.
     */
    public static int[] styleableD = {};
    /**
     * Six values, positions 0 to 5. The first two equal the first two of styleableA, but
     * 2130969167 sits at position 3 here and at 13 in styleableA. A position computed for one
     * array therefore picks a different element when applied to another, even when both share
     * values.
     */
    public static int[] styleableE = { 2130968660, 2130968667, 2130968826, 2130969167, 2130969721, 2130969895 };
    public static int[] styleableF = { 2130969057, 2130969214 };
    /**
     * Eight values, so positions 0 to 7. The first value is below the rest, and the list ascends
     * from there, like styleableA.
     */
    public static int[] styleableG = { 16842994, 2130968736, 2130968739, 2130969358, 2130969359, 2130969500,
            2130969654, 2130969662 };
    /**
     * Same six values in the same order as styleableY6 further down, but the two are separate
     * array objects. Writing into one leaves the other unchanged, and code that relies on them
     * matching has to update both.
     */
    public static int[] styleableH = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    /**
     * Two values; 16843161 sits at position 1 here but at 0 in both styleableJ and styleableZ6.
     */
    public static int[] styleableI = { 16842960, 16843161 };
    public static int[] styleableJ = { 16843161, 16843849, 16843850, 16843851 };
    /**
     * Nine values, positions 0 to 8. 2130969026 sits at position 3 here, at 12 in styleableA and
     * at 0 in styleableC2, another case where one value has a different position per array.
     */
    public static int[] styleableK = { 16842964, 16843919, 16844096, 2130969026, 2130969058, 2130969347, 2130969348,
            2130969349, 2130969707 };
    public static int[] styleableU = { 2130969698, 2130969699, 2130969703, 2130969704 };
    public static int[] styleableV = { 2130969342, 2130969343, 2130969344 };
    /**
     * Second empty array; like styleableD, it has no position at which an element could be read.
     */
    public static int[] styleableZ = {};
    public static int[] styleableAa = { 16843033, 2130969686, 2130969878, 2130969879 };
    public static int[] styleableBa = { 16843074, 2130969872, 2130969873, 2130969874 };
    public static int[] styleableCa = { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
    public static int[] styleableDa = { 16842804, 2130968653, 2130968654, 2130968655, 2130968656, 2130968657,
            2130969004, 2130969005, 2130969006, 2130969007, 2130969009, 2130969010, 2130969011, 2130969012, 2130969030,
            2130969092, 2130969130, 2130969140, 2130969262, 2130969351, 2130969785, 2130969841 };
    /**
     * The longest list at the top of the class: 127 values, so positions 0 to 126. Its values are
     * not contiguous; for instance 2130968611 is followed by 2130968617. So a position cannot be
     * found by subtracting the first value from a later one; it has to be counted in the list.
     */
    public static int[] styleableEa = { 16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581,
            2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590,
            2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
            2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610,
            2130968611, 2130968617, 2130968621, 2130968622, 2130968623, 2130968624, 2130968651, 2130968709, 2130968728,
            2130968729, 2130968730, 2130968731, 2130968732, 2130968741, 2130968742, 2130968772, 2130968783, 2130968839,
            2130968840, 2130968841, 2130968843, 2130968844, 2130968845, 2130968846, 2130968872, 2130968874, 2130968896,
            2130968927, 2130968979, 2130968984, 2130968985, 2130968994, 2130968999, 2130969017, 2130969018, 2130969022,
            2130969023, 2130969025, 2130969181, 2130969201, 2130969354, 2130969355, 2130969356, 2130969357, 2130969360,
            2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969534,
            2130969535, 2130969536, 2130969558, 2130969560, 2130969587, 2130969589, 2130969590, 2130969591, 2130969616,
            2130969621, 2130969623, 2130969624, 2130969673, 2130969674, 2130969733, 2130969808, 2130969810, 2130969811,
            2130969812, 2130969814, 2130969815, 2130969816, 2130969817, 2130969828, 2130969829, 2130969898, 2130969899,
            2130969901, 2130969902, 2130969942, 2130969957, 2130969958, 2130969959, 2130969960, 2130969961, 2130969962,
            2130969963, 2130969964, 2130969965, 2130969966 };
    public static int[] styleableFa = { 2130968649, 2130968661, 2130968671, 2130968672, 2130968673, 2130968674,
            2130968675, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684,
            2130968685, 2130968686, 2130968687, 2130969183, 2130969184, 2130969261, 2130969429, 2130969434, 2130969511,
            2130969513, 2130969940, 2130969941 };
    public static int[] styleableH0 = { 16843065, 2130969172, 2130969208, 2130969213, 2130969444, 2130969642,
            2130969644, 2130969910, 2130969913, 2130969920 };
    public static int[] styleableI0 = { 2130968619, 2130968669, 2130969026, 2130969076, 2130969077, 2130969078,
            2130969079, 2130969080, 2130969081, 2130969082, 2130969176, 2130969439, 2130969503, 2130969526, 2130969528,
            2130969529, 2130969601 };
    /**
     * Five values. The pair 2130969628, 2130969636 sits at positions 3 and 4 here, at 37 and 38 in
     * styleableS0, and at 0 and 1 in styleableN4, so the same two values take different positions
     * in each array.
     */
    public static int[] styleableJ0 = { 16843072, 2130968902, 2130969226, 2130969628, 2130969636 };
    public static int[] styleableN0 = { 16843039, 16843040, 16843840, 2130968669, 2130968694, 2130968695, 2130968696,
            2130968697, 2130968698, 2130968700, 2130968701, 2130968702, 2130968703, 2130969148, 2130969375, 2130969376,
            2130969377, 2130969526, 2130969528, 2130969529, 2130969533, 2130969628, 2130969636, 2130969641 };
    /**
     * A single value; only position 0 is valid.
     */
    public static int[] styleableL0 = { 2130968630 };
    public static int[] styleableM0 = { 2130969586, 2130969639 };
    public static int[] styleableN0b = { 16843071, 16843072, 2130968745, 2130968746, 2130968748, 2130968750,
            2130968752, 2130968753, 2130968918, 2130968919, 2130968921, 2130968922, 2130968924 };
    public static int[] styleableP0 = { 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760,
            2130968761, 2130968762, 2130968763, 2130968764, 2130968765 };
    public static int[] styleableR0 = { 16843016, 2130968769, 2130968770, 2130968771 };
    /**
     * Forty-two values, positions 0 to 41. The pair 2130969628, 2130969636 sits at 37 and 38.
     */
    public static int[] styleableS0 = { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237,
            2130968775, 2130968776, 2130968780, 2130968781, 2130968784, 2130968785, 2130968786, 2130968788, 2130968789,
            2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968799, 2130968800, 2130968801, 2130968803,
            2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130969044, 2130969173,
            2130969188, 2130969193, 2130969603, 2130969628, 2130969636, 2130969650, 2130969830, 2130969847 };
    public static int[] styleableH1 = { 2130968774, 2130968795, 2130968796, 2130968797, 2130969625, 2130969663,
            2130969665 };
    public static int[] styleableI1 = { 2130969209, 2130969211, 2130969212 };
    public static int[] styleableJ1 = { 2130968815, 2130968818 };
    public static int[] styleableM1 = { 2130968816, 2130969407, 2130969626 };
    public static int[] styleableQ1 = { 2130968830, 2130968831, 2130968832, 2130968925, 2130969060, 2130969061,
            2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969075, 2130969142, 2130969433,
            2130969610, 2130969612, 2130969708, 2130969881, 2130969883, 2130969884, 2130969891, 2130969894,
            2130969897 };
    /**
     * Two values, so positions 0 and 1 only.
     */
    public static int[] styleableR1 = { 2130969272, 2130969273 };
    public static int[] styleableS1 = { 16843173, 16843551, 16844359, 2130968631, 2130969257 };
    public static int[] styleableT1 = { 16843015, 2130968733, 2130968743, 2130968744 };
    public static int[] styleableU1 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968635, 2130968638, 2130968689, 2130968690, 2130968691, 2130968767, 2130968907, 2130968908, 2130969003,
            2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118,
            2130969119, 2130969120, 2130969121, 2130969122, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128,
            2130969163, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281,
            2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290,
            2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299,
            2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308,
            2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317,
            2130969318, 2130969319, 2130969321, 2130969322, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330,
            2130969331, 2130969332, 2130969335, 2130969346, 2130969494, 2130969495, 2130969542, 2130969550, 2130969556,
            2130969581, 2130969582, 2130969583, 2130969923, 2130969925, 2130969927, 2130969947 };
    public static int[] styleableV1 = { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972,
            16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071,
            16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968689, 2130968690,
            2130968691, 2130968767, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968904, 2130968907,
            2130968908, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117,
            2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969124, 2130969125, 2130969126, 2130969127,
            2130969128, 2130969163, 2130969265, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279,
            2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288,
            2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297,
            2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306,
            2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315,
            2130969316, 2130969317, 2130969318, 2130969319, 2130969321, 2130969322, 2130969326, 2130969327, 2130969328,
            2130969329, 2130969330, 2130969331, 2130969332, 2130969335, 2130969340, 2130969346 };
    public static int[] styleableW1 = { 2130968910, 2130969555 };
    public static int[] styleableX1 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552,
            16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702,
            16843770, 16843840, 2130968635, 2130968638, 2130968689, 2130968690, 2130968691, 2130968767, 2130968903,
            2130968907, 2130968908, 2130968975, 2130969003, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114,
            2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969124,
            2130969125, 2130969126, 2130969127, 2130969128, 2130969163, 2130969274, 2130969275, 2130969276, 2130969277,
            2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286,
            2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969293, 2130969294, 2130969295, 2130969296,
            2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305,
            2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314,
            2130969316, 2130969317, 2130969318, 2130969319, 2130969321, 2130969322, 2130969326, 2130969327, 2130969328,
            2130969329, 2130969330, 2130969331, 2130969332, 2130969335, 2130969346, 2130969494, 2130969495, 2130969542,
            2130969550, 2130969556, 2130969583, 2130969696, 2130969925, 2130969927 };
    public static int[] styleableY1 = { 2130969256, 2130969706 };
    public static int[] styleableZ1 = { 16842931, 2130969269, 2130969270, 2130969271, 2130969320, 2130969333,
            2130969334 };
    public static int[] styleableA2 = { 2130968648, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956,
            2130968957, 2130968959, 2130968960, 2130968961, 2130969441 };
    public static int[] styleableB2 = { 2130968645, 2130968646, 2130968688, 2130968838, 2130969008, 2130969147,
            2130969672, 2130969853 };
    /**
     * A single value, 2130969026, at position 0. That value also appears at 12 in styleableA and
     * at 3 in styleableK.
     */
    public static int[] styleableC2 = { 2130969026 };
    public static int[] styleableD2 = { 2130968829, 2130969026, 2130969068, 2130969069, 2130969173, 2130969650,
            2130969655 };
    public static int[] styleableK2 = { 2130968692, 2130968693 };
    public static int[] styleableN2 = { 16842766, 2130968669, 2130968670, 2130968708, 2130969026, 2130969044,
            2130969083, 2130969084, 2130969173, 2130969185, 2130969431, 2130969576, 2130969603, 2130969628, 2130969636,
            2130969650, 2130969935 };
    /**
     * A single value, the same as the first element of styleableK2. So position 0 gives the same
     * value in both arrays, but position 1 exists only in styleableK2.
     */
    public static int[] styleableD2b = { 2130968692 };
    public static int[] styleableF2 = { 2130969243, 2130969352 };
    public static int[] styleableG2 = { 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136,
            2130969137, 2130969138 };
    public static int[] styleableH2 = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969129, 2130969139,
            2130969140, 2130969141, 2130969932 };
    public static int[] styleableI2 = { 16843017, 16843264, 2130969144 };
    /**
     * Three values. 16842961 sits at position 2 here but at 1 in styleableN2b, which lacks the
     * middle value 16842960.
     */
    public static int[] styleableM2 = { 16842755, 16842960, 16842961 };
    /**
     * Two values; position 1 here holds what position 2 holds in styleableM2.
     */
    public static int[] styleableN2b = { 16842755, 16842961 };
    public static int[] styleableO2 = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
            16843275, 16844048, 16844049, 16844050, 16844051 };
    public static int[] styleableP2 = { 16843173, 16844052 };
    public static int[] styleableQ2 = { 2130968633, 2130968704, 2130968727, 2130968926, 2130968947, 2130969202,
            2130969203, 2130969204, 2130969205, 2130969524, 2130969605, 2130969606, 2130969607, 2130969949 };
    public static int[] styleableR2 = { 2130969375, 2130969376, 2130969377, 2130969526, 2130969528, 2130969529,
            2130969531, 2130969533 };
    public static int[] styleableS2 = { 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843770, 16843840, 2130968951, 2130969146, 2130969494, 2130969496,
            2130969923, 2130969925, 2130969927 };
    /**
     * Twenty-one values. The first 16 match styleableV2 element for element, and the last five are
     * 2130969951 to 2130969955. Because styleableV2 ends with 2130969950 to 2130969954, 2130969951
     * sits at 16 here and at 17 there.
     */
    public static int[] styleableT2 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968951, 2130969146, 2130969494, 2130969496, 2130969925, 2130969927,
            2130969951, 2130969952, 2130969953, 2130969954, 2130969955 };
    public static int[] styleableU2 = { 2130968951, 2130969003, 2130969146, 2130969254, 2130969496, 2130969542,
            2130969544, 2130969545, 2130969546, 2130969547, 2130969666, 2130969925 };
    /**
     * Twenty-one values, identical to styleableT2 at positions 0 to 15 and then shifted by one
     * value at positions 16 to 20.
     */
    public static int[] styleableV2 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968951, 2130969146, 2130969494, 2130969496, 2130969925, 2130969927,
            2130969950, 2130969951, 2130969952, 2130969953, 2130969954 };
    public static int[] styleableW2 = { 2130969146, 2130969496, 2130969497, 2130969498, 2130969514, 2130969516,
            2130969517, 2130969929, 2130969930, 2130969931, 2130969944, 2130969945, 2130969946 };
    public static int[] styleableX2 = { 16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843701, 16843702, 2130968689, 2130968690, 2130968691, 2130968767, 2130968907, 2130968908, 2130969163,
            2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282,
            2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291,
            2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300,
            2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969309, 2130969310,
            2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319,
            2130969321, 2130969322, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332,
            2130969335, 2130969346, 2130969430, 2130969436, 2130969443, 2130969447 };
    public static int[] styleableY2 = { 16842927, 16842948, 16843046, 16843047, 16843048, 2130968989, 2130968997,
            2130969437, 2130969648 };
    public static int[] styleableZ2 = { 16842931, 16842996, 16842997, 16843137 };
    public static int[] styleableA3 = { 2130969206, 2130969210, 2130969919 };
    public static int[] styleableB3 = { 16843436, 16843437 };
    public static int[] styleableC3 = { 2130968662, 2130968663, 2130968664, 2130968665, 2130968669 };
    public static int[] styleableI3 = { 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384 };
    public static int[] styleableJ3 = { 16843296, 16843916, 2130969016, 2130969658, 2130969659, 2130969660,
            2130969661 };
    public static int[] styleableR3 = { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968669,
            2130968670, 2130968935, 2130969026, 2130969186, 2130969189, 2130969190, 2130969191, 2130969194, 2130969195,
            2130969603, 2130969628, 2130969636, 2130969709, 2130969710, 2130969896 };
    public static int[] styleableM3 = { 16842766, 2130968773, 2130969625, 2130969665 };
    public static int[] styleableR3b = { 16843277, 2130968669, 2130968962, 2130968963, 2130968964, 2130968965,
            2130969510, 2130969588, 2130969967, 2130969968, 2130969969 };
    public static int[] styleableB4 = { 16843191, 16843192, 16843193, 16843194, 2130969224, 2130969236, 2130969237,
            2130969244, 2130969245, 2130969250 };
    public static int[] styleableM4 = { 16843237, 2130968749, 2130968775, 2130968777, 2130968778, 2130968779,
            2130968780, 2130969603, 2130969628, 2130969636, 2130969700, 2130969709, 2130969710 };
    public static int[] styleableX4 = { 16843015, 2130968733, 2130968735, 2130968737, 2130968738, 2130968743,
            2130968766, 2130968782, 2130969047, 2130969054, 2130969937 };
    public static int[] styleableI4 = { 2130969701, 2130969702 };
    public static int[] styleableJ4 = { 2130968990, 2130968995, 2130968996, 2130968998, 2130969263 };
    public static int[] styleableK4 = { 2130968743, 2130969937 };
    /**
     * Two values, the pair 2130969628, 2130969636 at positions 0 and 1. The same pair appears
     * deeper in many other arrays, such as styleableJ0 at 3 and 4.
     */
    public static int[] styleableN4 = { 2130969628, 2130969636 };
    public static int[] styleableQ4 = { 2130969857, 2130969858, 2130969859, 2130969860, 2130969914, 2130969915,
            2130969916 };
    /**
     * Three values; this array and styleableC5 agree at positions 1 and 2 and differ only at
     * position 0.
     */
    public static int[] styleableY4 = { 16843958, 16844159, 2130969351 };
    /**
     * Three values, differing from styleableY4 only in the value at position 0.
     */
    public static int[] styleableC5 = { 16842804, 16844159, 2130969351 };
    public static int[] styleableG5 = { 2130968669, 2130968817, 2130969255 };
    public static int[] styleableH5 = { 2130969370, 2130969372, 2130969503, 2130969718, 2130969882 };
    public static int[] styleableN5 = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
    public static int[] styleableO5 = { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
            16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968632,
            2130968911, 2130969194, 2130969195, 2130969512, 2130969643, 2130969904 };
    public static int[] styleableP5 = { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
            2130969575, 2130969711 };
    public static int[] styleableQ5 = { 2130969448, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453 };
    public static int[] styleableR5 = { 2130968635, 2130968638, 2130969003, 2130969493, 2130969495, 2130969542,
            2130969581, 2130969582, 2130969583, 2130969925 };
    public static int[] styleableS5 = { 2130969515, 2130969518 };
    public static int[] styleableT5 = { 2130968643, 2130968948, 2130969265, 2130969454, 2130969494, 2130969651 };
    public static int[] styleableU5 = { 2130968966, 2130969266 };
    public static int[] styleableV5 = { 2130969782, 2130969783, 2130969784 };
    public static int[] styleableW5 = { 16843093, 16843097, 16843173, 2130969374, 2130969628 };
    public static int[] styleableC5b = { 2130968615, 2130968669, 2130969026, 2130969222, 2130969223, 2130969228,
            2130969229, 2130969233, 2130969234, 2130969235, 2130969247, 2130969248, 2130969249, 2130969250, 2130969260,
            2130969438 };
    public static int[] styleableT5b = { 2130969166, 2130969231, 2130969440, 2130969526, 2130969531, 2130969533,
            2130969628, 2130969636 };
    public static int[] styleableA6 = { 16842931, 16842964, 16842973, 16843039, 2130968711, 2130968995, 2130968996,
            2130969014, 2130969026, 2130969166, 2130969223, 2130969225, 2130969227, 2130969228, 2130969229, 2130969230,
            2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969246,
            2130969248, 2130969250, 2130969251, 2130969438, 2130969628, 2130969636, 2130969712, 2130969713, 2130969714,
            2130969715, 2130969905 };
    public static int[] styleableB6 = { 2130968814, 2130969781 };
    public static int[] styleableC6 = { 2130968650, 2130969000, 2130969001, 2130969002, 2130969350, 2130969426,
            2130969435, 2130969499, 2130969508, 2130969520, 2130969604, 2130969681, 2130969682, 2130969683, 2130969684,
            2130969685, 2130969906, 2130969907, 2130969908 };
    public static int[] styleableD6 = { 16843126, 16843465, 2130969523 };
    /**
     * A single value; only position 0 is valid.
     */
    public static int[] styleableE6 = { 2130969697 };
    public static int[] styleableF6 = { 16842972, 16843551, 2130969308, 2130969494, 2130969947 };
    public static int[] styleableG6 = { 2130969407 };
    public static int[] styleableI6 = { 2130969445, 2130969939 };
    public static int[] styleableJ6 = { 2130969525, 2130969532 };
    public static int[] styleableK6 = { 16842948, 16842987, 16842993, 2130969085, 2130969086, 2130969087, 2130969088,
            2130969089, 2130969267, 2130969602, 2130969671, 2130969687 };
    public static int[] styleableM6 = { 2130969216 };
    public static int[] styleableN6 = { 2130968699 };
    public static int[] styleableP6 = { 16842804, 16843087, 16843088, 2130968669, 2130968967, 2130968969, 2130969026,
            2130969143, 2130969174, 2130969503, 2130969709, 2130969710, 2130969880 };
    public static int[] styleableQ6 = { 16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364,
            2130968636, 2130968637, 2130968652, 2130968659, 2130968669, 2130968819, 2130968901, 2130968968, 2130969151,
            2130969166, 2130969174, 2130969196, 2130969264, 2130969584, 2130969585, 2130969613, 2130969614, 2130969615,
            2130969716, 2130969725, 2130969936, 2130969948 };
    public static int[] styleableR6 = { 2130968930, 2130968931, 2130968932, 2130968933, 2130968934, 2130968936,
            2130968937, 2130968938, 2130968939, 2130968940 };
    public static int[] styleableC6b = { 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130968923,
            2130968924, 2130969628, 2130969636, 2130969709, 2130969710 };
    public static int[] styleableD6b = { 16843039, 16843040, 16843840, 2130968669, 2130968694, 2130968929,
            2130969628, 2130969636 };
    public static int[] styleableJ6b = { 16842766, 16842788, 16843078, 16843486, 16843487, 2130969164, 2130969165,
            2130969258, 2130969259, 2130969446, 2130969854, 2130969855, 2130969856, 2130969861, 2130969862, 2130969863,
            2130969867, 2130969868, 2130969869, 2130969870, 2130969871, 2130969875, 2130969876, 2130969877, 2130969910,
            2130969911, 2130969912, 2130969917, 2130969918, 2130969919 };
    public static int[] styleableK6b = { 2130969668, 2130969669, 2130969670 };
    public static int[] styleableL6 = { 16843039, 2130968613, 2130968639, 2130968666, 2130968669, 2130968670,
            2130969026, 2130969427, 2130969628, 2130969636 };
    public static int[] styleableW6 = { 16842930, 16843126, 16843131, 16843362, 2130969559 };
    public static int[] styleableX6 = { 16842960, 2130968909 };
    /**
     * Same contents as styleableH but a distinct array object; see the note there.
     */
    public static int[] styleableY6 = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    /**
     * A single value, 16843161, which also sits at position 1 of styleableI and position 0 of
     * styleableJ.
     */
    public static int[] styleableZ6 = { 16843161 };
    public static int[] styleableA7 = { 2130968970 };
    public static int[] styleableB7 = { 16843044, 16843045, 16843074, 2130969653, 2130969680, 2130969729, 2130969730,
            2130969734, 2130969864, 2130969865, 2130969866, 2130969909, 2130969921, 2130969922 };
    /**
     * A single value, 2130969937, which also sits at position 1 of styleableK4 and at position 10
     * of styleableX4, the last element of each.
     */
    public static int[] styleableC7 = { 2130969937 };
    public static int[] styleableD7 = { 16842754, 16842994, 16843087 };
    /**
     * Twenty-seven values, positions 0 to 26. The run skips 2130969772 and 2130969775, so
     * 2130969773 sits at position 22, not 23, and 2130969778 at 26. Counting from the first value
     * gives the wrong place once a value is skipped.
     */
    public static int[] styleableE7 = { 2130969750, 2130969751, 2130969752, 2130969753, 2130969754, 2130969755,
            2130969756, 2130969757, 2130969758, 2130969759, 2130969760, 2130969761, 2130969762, 2130969763, 2130969764,
            2130969765, 2130969766, 2130969767, 2130969768, 2130969769, 2130969770, 2130969771, 2130969773, 2130969774,
            2130969776, 2130969777, 2130969778 };
    /**
     * Sixteen values, positions 0 to 15. Its last four, 2130969130, 2130969140, 2130969785 and
     * 2130969841, sit at positions 12 to 15 here, but at 16, 17, 20 and 21 in styleableDa.
     */
    public static int[] styleableG7 = { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
            16843106, 16843107, 16843108, 16843692, 16844165, 2130969130, 2130969140, 2130969785, 2130969841 };
    public static int[] styleableU7 = { 2130969836 };
    public static int[] styleableW7 = { 16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098,
            2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724,
            2130968725, 2130968726, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968949,
            2130968950, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041,
            2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969055, 2130969056, 2130969059,
            2130969168, 2130969169, 2130969170, 2130969171, 2130969177, 2130969178, 2130969179, 2130969180, 2130969537,
            2130969538, 2130969539, 2130969540, 2130969541, 2130969552, 2130969553, 2130969554, 2130969572, 2130969573,
            2130969574, 2130969628, 2130969636, 2130969689, 2130969690, 2130969691, 2130969692, 2130969693, 2130969694,
            2130969695, 2130969722, 2130969723, 2130969724 };
    /**
     * Three values, so positions 0 to 2; its first value also opens styleableDa, styleableCa and
     * others.
     */
    public static int[] styleableR9 = { 16842804, 2130969042, 2130969043 };
    public static int[] styleableV9 = { 16842927, 16843072, 2130968734, 2130968827, 2130968828, 2130968912,
            2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130969369, 2130969371, 2130969428, 2130969438,
            2130969501, 2130969502, 2130969559, 2130969717, 2130969719, 2130969720, 2130969881, 2130969885, 2130969886,
            2130969887, 2130969888, 2130969889, 2130969890, 2130969892, 2130969893 };
    public static int[] styleableW9 = { 16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087,
            2130968669, 2130969649 };
    public static int[] styleableX9 = { 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130969923 };
    public static int[] styleableY9 = { 16842960, 2130968658, 2130968905, 2130968906, 2130969020, 2130969266,
            2130969491, 2130969542, 2130969688, 2130969924, 2130969926 };
    public static int[] styleableZ9 = { 2130968909, 2130969597, 2130969598, 2130969599, 2130969600 };
    /**
     * Five values, positions 0 to 4.
     */
    public static int[] styleableA9 = { 16842752, 16842970, 2130969527, 2130969530, 2130969852 };
    public static int[] styleableB9 = { 16842964, 2130968669, 2130968670 };
    /**
     * A single value, 16842948, also at position 0 of styleableU1, styleableV1, styleableX1,
     * styleableX2 and styleableK6, and at position 1 of styleableY2.
     */
    public static int[] styleableC9 = { 16842948 };
    /**
     * Last plain array here: three values, positions 0 to 2.
     */
    public static int[] styleableD9 = { 16842960, 16842994, 16842995 };

    /**
     * Java assigns array references, not copies, so this field and R.styleable.ThemedCheckBox name
     * the same array object, and a write to an element through either is seen through both. final
     * only keeps this field from being pointed at another array; the elements stay writable.
     * Static fields are set in textual order when the class initializes, so this one is set after
     * all arrays above.
     */
    public static final int[] ThemedCheckBox = R.styleable.ThemedCheckBox;
    /**
     * Copies the int value of R.styleable.ThemedCheckBox_buttonTint once, when this class
     * initializes. Being final, it can't be reassigned afterwards and keeps that first value.
     */
    public static final int ThemedCheckBox_buttonTint = R.styleable.ThemedCheckBox_buttonTint;
    /**
     * Same one-time int copy as the line above, taken from
     * R.styleable.ThemedCheckBox_useMaterialThemeColors. It is set last of all the static fields,
     * since initialization follows textual order.
     */
    public static final int ThemedCheckBox_useMaterialThemeColors = R.styleable.ThemedCheckBox_useMaterialThemeColors;


}
