/*
 * Defines data only, with no methods: 273 int constants whose values run from 0 to 66, and 140 int
 * arrays of large id numbers. When a constant is used as an index into an array, it must be below
 * that array's length or Java throws ArrayIndexOutOfBoundsException, so most constants fit only
 * some of the arrays. Every array keeps its values in strictly ascending order, with any values
 * under 17000000 ahead of those above 2130000000. The constants are compiled into the classes that
 * read them, while each array is built once when this class is initialized and then shared by
 * every reader.
 */
package app.resources2;

/**
 * Attribute id arrays and the index constants used to read values out of them.
 */
public final class ResourceIds {
    /**
     * Like every resId field, this is a compile-time constant, so javac copies its value, here 3,
     * into each class that reads it. After any of these numbers is changed, all reading classes
     * must be recompiled, or they keep using the old value. Reading one of these constants also
     * does not start initialization of this class. The first read of any resArray field does, and
     * that is when all 140 arrays are allocated together.
     */
    public static final int resId1 = 3;
    /**
     * Used as an index, 17 needs an array of at least 18 elements. resArray18 has 22, so
     * resArray18[17] reads its eighteenth value. resArray17 has only 7 elements, so the same
     * access throws ArrayIndexOutOfBoundsException.
     */
    public static final int resId2 = 17;
    public static final int resId3 = 1;
    /**
     * resId3 and resId4 both hold 1, and many other constants here repeat values too. At run time
     * such constants are interchangeable. Two of them used as case labels in one switch statement
     * fail to compile as duplicate labels.
     */
    public static final int resId4 = 1;
    public static final int resId5 = 8;
    public static final int resId6 = 2;
    public static final int resId7 = 3;
    /**
     * 55 is the first constant above 41, and only six arrays are long enough to accept it as an
     * index: resArray19 (127 elements), resArray38 (124), resArray39 (115), resArray41 (122),
     * resArray66 (76) and resArray130 (67). Against any other array it throws.
     */
    public static final int resId8 = 55;
    public static final int resId9 = 4;
    public static final int resId10 = 18;
    public static final int resId11 = 2;
    public static final int resId12 = 2;
    public static final int resId13 = 9;
    public static final int resId14 = 3;
    public static final int resId15 = 4;
    /**
     * 56 needs an array of 57 or more elements, so only the same six long arrays accept it.
     * Against resArray29, whose last index is 41, it would already throw.
     */
    public static final int resId16 = 56;
    public static final int resId17 = 5;
    public static final int resId18 = 19;
    public static final int resId19 = 3;
    public static final int resId20 = 3;
    public static final int resId21 = 10;
    public static final int resId22 = 4;
    public static final int resId23 = 5;
    /**
     * 59, like every other value from 55 upward, exceeds the last index of all but the six longest
     * arrays. The shortest of those six, resArray130, still has 67 elements, so it takes indexes
     * up to 66.
     */
    public static final int resId24 = 59;
    public static final int resId25 = 6;
    public static final int resId26 = 20;
    public static final int resId27 = 4;
    public static final int resId28 = 4;
    public static final int resId29 = 5;
    public static final int resId30 = 6;
    public static final int resId31 = 60;
    public static final int resId32 = 7;
    public static final int resId33 = 21;
    public static final int resId34 = 5;
    public static final int resId35 = 5;
    public static final int resId36 = 6;
    public static final int resId37 = 7;
    public static final int resId38 = 61;
    public static final int resId39 = 8;
    public static final int resId40 = 22;
    public static final int resId41 = 6;
    public static final int resId42 = 6;
    public static final int resId43 = 7;
    public static final int resId44 = 8;
    public static final int resId45 = 62;
    public static final int resId46 = 23;
    public static final int resId47 = 7;
    public static final int resId48 = 7;
    /**
     * 0 is the first valid index of every array except the two empty ones, resArray4 and
     * resArray14. Those have length 0 and reject every index, including 0.
     */
    public static final int resId49 = 0;
    public static final int resId50 = 8;
    public static final int resId51 = 9;
    public static final int resId52 = 63;
    public static final int resId53 = 24;
    public static final int resId54 = 8;
    public static final int resId55 = 8;
    public static final int resId56 = 1;
    public static final int resId57 = 9;
    public static final int resId58 = 10;
    public static final int resId59 = 64;
    public static final int resId60 = 25;
    public static final int resId61 = 9;
    public static final int resId62 = 9;
    public static final int resId63 = 11;
    public static final int resId64 = 65;
    public static final int resId65 = 0;
    public static final int resId66 = 26;
    public static final int resId67 = 10;
    public static final int resId68 = 10;
    public static final int resId69 = 0;
    public static final int resId70 = 12;
    /**
     * 66 is the largest value among the 273 constants. It is exactly the last index of resArray130
     * (67 elements), where it reads 2130969648. It also lies inside resArray19, resArray38,
     * resArray39, resArray41 and resArray66.
     */
    public static final int resId71 = 66;
    public static final int resId72 = 1;
    public static final int resId73 = 27;
    public static final int resId74 = 11;
    public static final int resId75 = 11;
    public static final int resId76 = 1;
    public static final int resId77 = 13;
    public static final int resId78 = 2;
    public static final int resId79 = 28;
    public static final int resId80 = 12;
    public static final int resId81 = 12;
    public static final int resId82 = 14;
    public static final int resId83 = 0;
    public static final int resId84 = 3;
    public static final int resId85 = 29;
    public static final int resId86 = 15;
    public static final int resId87 = 13;
    public static final int resId88 = 0;
    public static final int resId89 = 15;
    public static final int resId90 = 1;
    public static final int resId91 = 4;
    public static final int resId92 = 30;
    public static final int resId93 = 16;
    public static final int resId94 = 14;
    public static final int resId95 = 0;
    public static final int resId96 = 1;
    public static final int resId97 = 16;
    public static final int resId98 = 2;
    public static final int resId99 = 5;
    public static final int resId100 = 31;
    public static final int resId101 = 15;
    public static final int resId102 = 1;
    public static final int resId103 = 2;
    public static final int resId104 = 17;
    public static final int resId105 = 6;
    public static final int resId106 = 32;
    public static final int resId107 = 0;
    public static final int resId108 = 16;
    public static final int resId109 = 2;
    public static final int resId110 = 3;
    public static final int resId111 = 18;
    public static final int resId112 = 7;
    public static final int resId113 = 33;
    public static final int resId114 = 19;
    public static final int resId115 = 4;
    public static final int resId116 = 19;
    public static final int resId117 = 8;
    public static final int resId118 = 34;
    public static final int resId119 = 20;
    public static final int resId120 = 0;
    public static final int resId121 = 5;
    public static final int resId122 = 20;
    public static final int resId123 = 9;
    public static final int resId124 = 35;
    public static final int resId125 = 21;
    public static final int resId126 = 1;
    public static final int resId127 = 6;
    public static final int resId128 = 21;
    public static final int resId129 = 10;
    public static final int resId130 = 36;
    public static final int resId131 = 2;
    public static final int resId132 = 7;
    public static final int resId133 = 22;
    public static final int resId134 = 11;
    public static final int resId135 = 37;
    public static final int resId136 = 0;
    public static final int resId137 = 0;
    public static final int resId138 = 8;
    public static final int resId139 = 23;
    public static final int resId140 = 12;
    public static final int resId141 = 39;
    public static final int resId142 = 1;
    public static final int resId143 = 1;
    public static final int resId144 = 9;
    public static final int resId145 = 24;
    public static final int resId146 = 13;
    public static final int resId147 = 40;
    public static final int resId148 = 2;
    public static final int resId149 = 2;
    public static final int resId150 = 25;
    public static final int resId151 = 14;
    /**
     * 41 is the last valid index of resArray29, which has 42 elements, so this value still fits
     * there and reads 2130969748.
     */
    public static final int resId152 = 41;
    public static final int resId153 = 26;
    public static final int resId154 = 15;
    public static final int resId155 = 1;
    public static final int resId156 = 27;
    public static final int resId157 = 16;
    public static final int resId158 = 2;
    public static final int resId159 = 28;
    public static final int resId160 = 17;
    public static final int resId161 = 3;
    public static final int resId162 = 29;
    public static final int resId163 = 18;
    public static final int resId164 = 0;
    public static final int resId165 = 4;
    public static final int resId166 = 30;
    public static final int resId167 = 19;
    public static final int resId168 = 1;
    public static final int resId169 = 6;
    public static final int resId170 = 31;
    public static final int resId171 = 20;
    public static final int resId172 = 7;
    public static final int resId173 = 0;
    public static final int resId174 = 32;
    public static final int resId175 = 0;
    public static final int resId176 = 8;
    public static final int resId177 = 33;
    public static final int resId178 = 1;
    public static final int resId179 = 9;
    public static final int resId180 = 34;
    public static final int resId181 = 2;
    public static final int resId182 = 35;
    public static final int resId183 = 0;
    public static final int resId184 = 0;
    public static final int resId185 = 36;
    public static final int resId186 = 1;
    public static final int resId187 = 1;
    public static final int resId188 = 37;
    public static final int resId189 = 0;
    public static final int resId190 = 2;
    public static final int resId191 = 2;
    public static final int resId192 = 38;
    public static final int resId193 = 1;
    public static final int resId194 = 3;
    public static final int resId195 = 3;
    public static final int resId196 = 39;
    public static final int resId197 = 2;
    public static final int resId198 = 4;
    public static final int resId199 = 4;
    public static final int resId200 = 40;
    public static final int resId201 = 3;
    public static final int resId202 = 0;
    public static final int resId203 = 5;
    public static final int resId204 = 5;
    public static final int resId205 = 41;
    public static final int resId206 = 0;
    public static final int resId207 = 4;
    public static final int resId208 = 1;
    public static final int resId209 = 6;
    public static final int resId210 = 6;
    /**
     * 42 is one past the end of resArray29. From this value upward, only arrays of at least 43
     * elements accept the index, and those are the same six long arrays.
     */
    public static final int resId211 = 42;
    public static final int resId212 = 1;
    public static final int resId213 = 5;
    public static final int resId214 = 7;
    public static final int resId215 = 7;
    public static final int resId216 = 43;
    public static final int resId217 = 2;
    public static final int resId218 = 6;
    public static final int resId219 = 8;
    public static final int resId220 = 0;
    public static final int resId221 = 8;
    public static final int resId222 = 44;
    public static final int resId223 = 7;
    public static final int resId224 = 9;
    public static final int resId225 = 9;
    public static final int resId226 = 45;
    public static final int resId227 = 8;
    public static final int resId228 = 10;
    public static final int resId229 = 46;
    public static final int resId230 = 9;
    public static final int resId231 = 0;
    public static final int resId232 = 12;
    public static final int resId233 = 47;
    public static final int resId234 = 10;
    public static final int resId235 = 1;
    public static final int resId236 = 0;
    public static final int resId237 = 14;
    public static final int resId238 = 48;
    public static final int resId239 = 11;
    public static final int resId240 = 2;
    public static final int resId241 = 1;
    public static final int resId242 = 49;
    public static final int resId243 = 12;
    public static final int resId244 = 3;
    public static final int resId245 = 2;
    public static final int resId246 = 0;
    public static final int resId247 = 0;
    public static final int resId248 = 50;
    public static final int resId249 = 13;
    public static final int resId250 = 0;
    public static final int resId251 = 4;
    public static final int resId252 = 3;
    public static final int resId253 = 51;
    public static final int resId254 = 14;
    public static final int resId255 = 1;
    public static final int resId256 = 5;
    public static final int resId257 = 4;
    public static final int resId258 = 0;
    public static final int resId259 = 52;
    public static final int resId260 = 1;
    public static final int resId261 = 15;
    public static final int resId262 = 6;
    public static final int resId263 = 0;
    public static final int resId264 = 1;
    public static final int resId265 = 53;
    public static final int resId266 = 2;
    public static final int resId267 = 16;
    public static final int resId268 = 0;
    public static final int resId269 = 0;
    public static final int resId270 = 7;
    public static final int resId271 = 1;
    public static final int resId272 = 2;
    /**
     * The values do not follow the order of the names: this last constant is 54 while resId71 is
     * 66. A name's number therefore says nothing about its value, which must be read from its
     * declaration.
     */
    public static final int resId273 = 54;
    /**
     * Every resArray field is final, but that fixes only the reference. The elements of each
     * single shared instance can still be written, every reader would see such a write, and it
     * could break the ascending order the arrays keep. This array has 29 elements, so its valid
     * indexes are 0 to 28. Because it is sorted, java.util.Arrays.binarySearch can locate any of
     * its values.
     */
    public static final int[] resArray1 = new int[]{
            2130968651,
            2130968658,
            2130968659,
            2130968870,
            2130968871,
            2130968872,
            2130968873,
            2130968874,
            2130968875,
            2130968954,
            2130968972,
            2130968973,
            2130969004,
            2130969118,
            2130969125,
            2130969133,
            2130969134,
            2130969138,
            2130969157,
            2130969179,
            2130969302,
            2130969445,
            2130969496,
            2130969504,
            2130969505,
            2130969641,
            2130969645,
            2130969780,
            2130969794};
    /**
     * Has one element, so only index 0 is valid. Its single value is also the first element of
     * resArray43, resArray68 and resArray101, but those are separate array objects.
     */
    public static final int[] resArray2 = new int[]{16842931};
    public static final int[] resArray3 = new int[]{16843071};
    /**
     * Empty, with length 0. Any index throws ArrayIndexOutOfBoundsException, a for-each loop over
     * it runs no iterations, and Arrays.binarySearch on it returns -1 for every key, since the
     * insertion point is 0.
     */
    public static final int[] resArray4 = new int[]{};
    /**
     * Six elements, indexes 0 to 5. Five of its values also occur in resArray1, but 2130968806
     * does not, so the two overlap without being interchangeable.
     */
    public static final int[] resArray5 = new int[]{
            2130968651,
            2130968658,
            2130968806,
            2130969118,
            2130969645,
            2130969794};
    public static final int[] resArray6 = new int[]{
            2130969028,
            2130969163};
    /**
     * Eight elements: one value under 17000000 at index 0, then seven larger ones. A new small
     * value must go ahead of the large values, or the ascending order, and any binary search on
     * this array, breaks.
     */
    public static final int[] resArray7 = new int[]{
            16842994,
            2130968717,
            2130968720,
            2130969291,
            2130969292,
            2130969441,
            2130969578,
            2130969594};
    /**
     * Holds the same six values as resArray121 but is a distinct object. resArray8 == resArray121
     * is false while Arrays.equals on them is true, and writing into one leaves the other
     * unchanged.
     */
    public static final int[] resArray8 = new int[]{
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533};
    /**
     * 16843161 sits at index 1 here, at index 0 of resArray10, and is the only value of
     * resArray122. The same id can therefore occupy different positions in different arrays, so an
     * index is meaningful only for the array it is applied to.
     */
    public static final int[] resArray9 = new int[]{
            16842960,
            16843161};
    public static final int[] resArray10 = new int[]{
            16843161,
            16843849,
            16843850,
            16843851};
    public static final int[] resArray11 = new int[]{
            16842964,
            16843919,
            16844096,
            2130969004,
            2130969029,
            2130969281,
            2130969282,
            2130969631};
    public static final int[] resArray12 = new int[]{
            2130969622,
            2130969623,
            2130969627,
            2130969628};
    public static final int[] resArray13 = new int[]{
            2130969277,
            2130969278,
            2130969279};
    /**
     * A second empty array, separate from resArray4 although both have length 0. An identity
     * comparison between the two is false, while Arrays.equals reports them equal.
     */
    public static final int[] resArray14 = new int[]{};
    public static final int[] resArray15 = new int[]{
            16843033,
            2130969613,
            2130969778,
            2130969779};
    public static final int[] resArray16 = new int[]{
            16843074,
            2130969769,
            2130969770,
            2130969771};
    public static final int[] resArray17 = new int[]{
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667};
    /**
     * 22 elements, indexes 0 to 21. Its last four values match the last four of resArray128, which
     * has 16 elements. The shared values therefore sit at indexes 18 to 21 here but 12 to 15
     * there.
     */
    public static final int[] resArray18 = new int[]{
            16842804,
            2130968643,
            2130968644,
            2130968645,
            2130968646,
            2130968647,
            2130968985,
            2130968986,
            2130968987,
            2130968988,
            2130968990,
            2130968991,
            2130968992,
            2130968993,
            2130969008,
            2130969060,
            2130969096,
            2130969105,
            2130969206,
            2130969284,
            2130969688,
            2130969743};
    /**
     * The longest array, with 127 elements and indexes 0 to 126, so every constant in this class,
     * at most 66, is in range for it. It starts with two values under 17000000, followed by 125
     * larger ones.
     */
    public static final int[] resArray19 = new int[]{
            16842839,
            16842926,
            2130968581,
            2130968582,
            2130968583,
            2130968584,
            2130968585,
            2130968586,
            2130968587,
            2130968588,
            2130968589,
            2130968590,
            2130968591,
            2130968592,
            2130968593,
            2130968595,
            2130968596,
            2130968597,
            2130968598,
            2130968599,
            2130968600,
            2130968601,
            2130968602,
            2130968603,
            2130968604,
            2130968605,
            2130968606,
            2130968607,
            2130968608,
            2130968609,
            2130968610,
            2130968611,
            2130968612,
            2130968613,
            2130968617,
            2130968623,
            2130968624,
            2130968625,
            2130968626,
            2130968642,
            2130968689,
            2130968709,
            2130968710,
            2130968711,
            2130968712,
            2130968713,
            2130968722,
            2130968723,
            2130968749,
            2130968760,
            2130968819,
            2130968820,
            2130968821,
            2130968823,
            2130968824,
            2130968825,
            2130968826,
            2130968844,
            2130968846,
            2130968857,
            2130968885,
            2130968969,
            2130968970,
            2130968971,
            2130968975,
            2130968980,
            2130968997,
            2130968998,
            2130969001,
            2130969002,
            2130969003,
            2130969133,
            2130969151,
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969293,
            2130969294,
            2130969295,
            2130969296,
            2130969297,
            2130969298,
            2130969299,
            2130969300,
            2130969301,
            2130969470,
            2130969471,
            2130969472,
            2130969495,
            2130969497,
            2130969512,
            2130969514,
            2130969515,
            2130969516,
            2130969552,
            2130969553,
            2130969554,
            2130969555,
            2130969604,
            2130969605,
            2130969654,
            2130969711,
            2130969713,
            2130969714,
            2130969715,
            2130969717,
            2130969718,
            2130969719,
            2130969720,
            2130969731,
            2130969732,
            2130969797,
            2130969798,
            2130969800,
            2130969801,
            2130969843,
            2130969857,
            2130969858,
            2130969859,
            2130969860,
            2130969861,
            2130969862,
            2130969863,
            2130969864,
            2130969865,
            2130969866};
    /**
     * 12 elements, indexes 0 to 11. Any constant of 12 or more throws against it. For example,
     * resId70 = 12 is one past its end.
     */
    public static final int[] resArray20 = new int[]{
            2130968652,
            2130968662,
            2130968663,
            2130968665,
            2130968666,
            2130968667,
            2130969135,
            2130969136,
            2130969373,
            2130969451,
            2130969841,
            2130969842};
    public static final int[] resArray21 = new int[]{
            16843065,
            2130969123,
            2130969158,
            2130969385,
            2130969571,
            2130969573,
            2130969810,
            2130969813,
            2130969818};
    public static final int[] resArray22 = new int[]{
            2130968660,
            2130969004,
            2130969046,
            2130969047,
            2130969048,
            2130969049,
            2130969050,
            2130969051,
            2130969052,
            2130969126,
            2130969381,
            2130969444,
            2130969463,
            2130969465,
            2130969466,
            2130969526};
    public static final int[] resArray23 = new int[]{
            16843072,
            2130969173};
    /**
     * 22 elements. All seven values of resArray60 appear here as one contiguous run at indexes 13
     * to 19, whereas in resArray60 they sit at indexes 0 to 6. The same value therefore needs a
     * different index in each array.
     */
    public static final int[] resArray24 = new int[]{
            16843039,
            16843040,
            16843840,
            2130968660,
            2130968676,
            2130968677,
            2130968678,
            2130968679,
            2130968680,
            2130968682,
            2130968683,
            2130968684,
            2130969111,
            2130969325,
            2130969326,
            2130969327,
            2130969463,
            2130969465,
            2130969466,
            2130969469,
            2130969559,
            2130969567};
    public static final int[] resArray25 = new int[]{
            2130968627};
    public static final int[] resArray26 = new int[]{
            2130969511,
            2130969570};
    /**
     * 13 elements. Its large values 2130968876, 2130968877, 2130968879, 2130968880 and 2130968882
     * all occur in resArray115. That array also holds 2130968878 and 2130968881, which this one
     * skips.
     */
    public static final int[] resArray27 = new int[]{
            16843071,
            16843072,
            2130968726,
            2130968727,
            2130968728,
            2130968730,
            2130968731,
            2130968732,
            2130968876,
            2130968877,
            2130968879,
            2130968880,
            2130968882};
    public static final int[] resArray28 = new int[]{
            16843016,
            2130968746,
            2130968747,
            2130968748};
    /**
     * 42 elements, indexes 0 to 41. Seven values under 17000000 come first, then 35 larger ones.
     */
    public static final int[] resArray29 = new int[]{
            16842804,
            16842901,
            16842904,
            16842923,
            16843039,
            16843087,
            16843237,
            2130968752,
            2130968753,
            2130968757,
            2130968758,
            2130968761,
            2130968762,
            2130968763,
            2130968765,
            2130968766,
            2130968767,
            2130968768,
            2130968769,
            2130968770,
            2130968771,
            2130968776,
            2130968777,
            2130968778,
            2130968780,
            2130968799,
            2130968800,
            2130968801,
            2130968802,
            2130968803,
            2130968804,
            2130968805,
            2130969018,
            2130969124,
            2130969139,
            2130969143,
            2130969530,
            2130969559,
            2130969567,
            2130969575,
            2130969733,
            2130969748};
    public static final int[] resArray30 = new int[]{
            2130968751,
            2130968772,
            2130968773,
            2130968774,
            2130969556,
            2130969595,
            2130969596};
    public static final int[] resArray31 = new int[]{
            2130969159,
            2130969161,
            2130969162};
    public static final int[] resArray32 = new int[]{
            2130968795,
            2130968798};
    public static final int[] resArray33 = new int[]{
            2130968796,
            2130969356,
            2130969557};
    /**
     * 24 elements, every one above 2130000000, so it has no leading small values. Its valid
     * indexes are 0 to 23.
     */
    public static final int[] resArray34 = new int[]{
            2130968810,
            2130968811,
            2130968812,
            2130968883,
            2130969031,
            2130969032,
            2130969033,
            2130969034,
            2130969035,
            2130969036,
            2130969037,
            2130969038,
            2130969045,
            2130969107,
            2130969376,
            2130969542,
            2130969544,
            2130969632,
            2130969780,
            2130969782,
            2130969783,
            2130969790,
            2130969793,
            2130969796};
    public static final int[] resArray35 = new int[]{
            2130969215,
            2130969216};
    public static final int[] resArray36 = new int[]{
            16843173,
            16843551,
            16844359,
            2130968628,
            2130969202};
    public static final int[] resArray37 = new int[]{
            16843015,
            2130968714,
            2130968724,
            2130968725};
    /**
     * 124 elements, the second longest array, with indexes 0 to 123. It opens with 27 values under
     * 17000000, followed by 97 larger ones.
     */
    public static final int[] resArray38 = new int[]{
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968631,
            2130968632,
            2130968671,
            2130968672,
            2130968673,
            2130968745,
            2130968865,
            2130968866,
            2130968984,
            2130969076,
            2130969077,
            2130969078,
            2130969079,
            2130969080,
            2130969081,
            2130969082,
            2130969083,
            2130969084,
            2130969085,
            2130969086,
            2130969087,
            2130969088,
            2130969090,
            2130969091,
            2130969092,
            2130969093,
            2130969094,
            2130969114,
            2130969217,
            2130969218,
            2130969219,
            2130969220,
            2130969221,
            2130969222,
            2130969223,
            2130969224,
            2130969225,
            2130969226,
            2130969227,
            2130969228,
            2130969229,
            2130969230,
            2130969231,
            2130969232,
            2130969233,
            2130969234,
            2130969235,
            2130969236,
            2130969237,
            2130969238,
            2130969239,
            2130969240,
            2130969241,
            2130969242,
            2130969243,
            2130969244,
            2130969245,
            2130969246,
            2130969247,
            2130969248,
            2130969249,
            2130969250,
            2130969251,
            2130969252,
            2130969253,
            2130969254,
            2130969255,
            2130969256,
            2130969257,
            2130969258,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969275,
            2130969280,
            2130969435,
            2130969436,
            2130969478,
            2130969485,
            2130969493,
            2130969506,
            2130969507,
            2130969508,
            2130969821,
            2130969823,
            2130969825,
            2130969848};
    /**
     * 115 elements, indexes 0 to 114. The first 25 values are under 17000000 and the remaining 90
     * are larger.
     */
    public static final int[] resArray39 = new int[]{
            16842948,
            16842965,
            16842966,
            16842967,
            16842968,
            16842969,
            16842972,
            16842996,
            16842997,
            16842998,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843699,
            16843700,
            16843701,
            16843702,
            16843840,
            16844091,
            16844092,
            2130968671,
            2130968672,
            2130968673,
            2130968745,
            2130968784,
            2130968785,
            2130968786,
            2130968787,
            2130968788,
            2130968862,
            2130968865,
            2130968866,
            2130969076,
            2130969077,
            2130969078,
            2130969079,
            2130969080,
            2130969081,
            2130969082,
            2130969083,
            2130969084,
            2130969085,
            2130969086,
            2130969087,
            2130969088,
            2130969090,
            2130969091,
            2130969092,
            2130969093,
            2130969094,
            2130969114,
            2130969209,
            2130969217,
            2130969218,
            2130969219,
            2130969220,
            2130969221,
            2130969222,
            2130969223,
            2130969224,
            2130969225,
            2130969226,
            2130969227,
            2130969228,
            2130969229,
            2130969230,
            2130969231,
            2130969232,
            2130969233,
            2130969234,
            2130969235,
            2130969236,
            2130969237,
            2130969238,
            2130969239,
            2130969240,
            2130969241,
            2130969242,
            2130969243,
            2130969244,
            2130969245,
            2130969246,
            2130969247,
            2130969248,
            2130969249,
            2130969250,
            2130969251,
            2130969252,
            2130969253,
            2130969254,
            2130969255,
            2130969256,
            2130969257,
            2130969258,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969275,
            2130969276,
            2130969280};
    public static final int[] resArray40 = new int[]{
            2130968868,
            2130969489};
    /**
     * 122 elements, which is resArray38's 124 minus six values this array lacks (2130969235,
     * 2130969258, 2130969506, 2130969507, 2130969821, 2130969848) plus four it adds (16843189,
     * 16843190, 2130968861, 2130968968). The two arrays agree position by position only at indexes
     * 0 to 12. From index 13 on, the same index reads different values.
     */
    public static final int[] resArray41 = new int[]{
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843189,
            16843190,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968631,
            2130968632,
            2130968671,
            2130968672,
            2130968673,
            2130968745,
            2130968861,
            2130968865,
            2130968866,
            2130968968,
            2130968984,
            2130969076,
            2130969077,
            2130969078,
            2130969079,
            2130969080,
            2130969081,
            2130969082,
            2130969083,
            2130969084,
            2130969085,
            2130969086,
            2130969087,
            2130969088,
            2130969090,
            2130969091,
            2130969092,
            2130969093,
            2130969094,
            2130969114,
            2130969217,
            2130969218,
            2130969219,
            2130969220,
            2130969221,
            2130969222,
            2130969223,
            2130969224,
            2130969225,
            2130969226,
            2130969227,
            2130969228,
            2130969229,
            2130969230,
            2130969231,
            2130969232,
            2130969233,
            2130969234,
            2130969236,
            2130969237,
            2130969238,
            2130969239,
            2130969240,
            2130969241,
            2130969242,
            2130969243,
            2130969244,
            2130969245,
            2130969246,
            2130969247,
            2130969248,
            2130969249,
            2130969250,
            2130969251,
            2130969252,
            2130969253,
            2130969254,
            2130969255,
            2130969256,
            2130969257,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969275,
            2130969280,
            2130969435,
            2130969436,
            2130969478,
            2130969485,
            2130969493,
            2130969508,
            2130969823,
            2130969825};
    public static final int[] resArray42 = new int[]{
            2130969201,
            2130969630};
    public static final int[] resArray43 = new int[]{
            16842931,
            2130969212,
            2130969213,
            2130969214,
            2130969263,
            2130969273,
            2130969274};
    public static final int[] resArray44 = new int[]{
            2130968640,
            2130968948,
            2130968949,
            2130968950,
            2130968951,
            2130968952,
            2130968953,
            2130968955,
            2130968956,
            2130968957,
            2130969383};
    public static final int[] resArray45 = new int[]{
            2130968638,
            2130968639,
            2130968668,
            2130968818,
            2130968989,
            2130969110,
            2130969603,
            2130969754};
    /**
     * A single value, 2130969004, which also occurs in resArray1, resArray11, resArray22,
     * resArray47, resArray49, resArray74, resArray99, resArray101 and resArray118, at differing
     * indexes.
     */
    public static final int[] resArray46 = new int[]{
            2130969004};
    public static final int[] resArray47 = new int[]{
            2130968809,
            2130969004,
            2130969039,
            2130969124,
            2130969575,
            2130969588};
    public static final int[] resArray48 = new int[]{
            2130968674,
            2130968675};
    public static final int[] resArray49 = new int[]{
            16842766,
            2130968660,
            2130968661,
            2130968688,
            2130969004,
            2130969018,
            2130969053,
            2130969054,
            2130969124,
            2130969137,
            2130969375,
            2130969503,
            2130969530,
            2130969559,
            2130969567,
            2130969575,
            2130969836};
    /**
     * Holds only 2130968674, the value at index 0 of resArray48. It is still its own array, so
     * writes to one do not reach the other.
     */
    public static final int[] resArray50 = new int[]{
            2130968674};
    public static final int[] resArray51 = new int[]{
            2130969190,
            2130969285};
    /**
     * Seven consecutive values, so the element at index k is 2130969097 + k for k from 0 to 6. For
     * example, index 4 holds 2130969101.
     */
    public static final int[] resArray52 = new int[]{
            2130969097,
            2130969098,
            2130969099,
            2130969100,
            2130969101,
            2130969102,
            2130969103};
    public static final int[] resArray53 = new int[]{
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969095,
            2130969104,
            2130969105,
            2130969106,
            2130969830};
    public static final int[] resArray54 = new int[]{
            16843017,
            16843264,
            2130969108};
    public static final int[] resArray55 = new int[]{
            16842755,
            16842960,
            16842961};
    /**
     * The same as resArray55 without its middle value 16842960. Its index 1 therefore holds
     * 16842961, which is at index 2 in resArray55.
     */
    public static final int[] resArray56 = new int[]{
            16842755,
            16842961};
    public static final int[] resArray57 = new int[]{
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051};
    public static final int[] resArray58 = new int[]{
            16843173,
            16844052};
    public static final int[] resArray59 = new int[]{
            2130968630,
            2130968685,
            2130968707,
            2130968884,
            2130968945,
            2130969152,
            2130969153,
            2130969154,
            2130969155,
            2130969461,
            2130969532,
            2130969533,
            2130969534,
            2130969850};
    public static final int[] resArray60 = new int[]{
            2130969325,
            2130969326,
            2130969327,
            2130969463,
            2130969465,
            2130969466,
            2130969469};
    /**
     * 19 elements. All 12 values of resArray134 occur in it, plus seven more: 16843551,
     * 2130968947, 2130969109, 2130969435, 2130969437, 2130969823 and 2130969825, which gives 12 +
     * 7 = 19.
     */
    public static final int[] resArray61 = new int[]{
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968947,
            2130969109,
            2130969435,
            2130969437,
            2130969821,
            2130969823,
            2130969825};
    /**
     * 21 elements. The first 16 match resArray64 position by position, and only the tails differ:
     * here they are 2130969852 to 2130969856, there 2130969851 to 2130969855. Each index from 16
     * to 20 therefore reads values that differ by exactly one between the two arrays.
     */
    public static final int[] resArray62 = new int[]{
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968947,
            2130969109,
            2130969435,
            2130969437,
            2130969823,
            2130969825,
            2130969852,
            2130969853,
            2130969854,
            2130969855,
            2130969856};
    public static final int[] resArray63 = new int[]{
            2130968947,
            2130968984,
            2130969109,
            2130969199,
            2130969437,
            2130969478,
            2130969480,
            2130969481,
            2130969482,
            2130969483,
            2130969597,
            2130969823};
    public static final int[] resArray64 = new int[]{
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968947,
            2130969109,
            2130969435,
            2130969437,
            2130969823,
            2130969825,
            2130969851,
            2130969852,
            2130969853,
            2130969854,
            2130969855};
    public static final int[] resArray65 = new int[]{
            2130969109,
            2130969437,
            2130969438,
            2130969439,
            2130969453,
            2130969455,
            2130969456,
            2130969827,
            2130969828,
            2130969829,
            2130969845,
            2130969846,
            2130969847};
    /**
     * 76 elements, indexes 0 to 75: nine values under 17000000, then 67 larger ones. It is the
     * fifth-longest array, so constants up to 66 fit.
     */
    public static final int[] resArray66 = new int[]{
            16842948,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843701,
            16843702,
            2130968671,
            2130968672,
            2130968673,
            2130968745,
            2130968865,
            2130968866,
            2130969114,
            2130969217,
            2130969218,
            2130969219,
            2130969220,
            2130969221,
            2130969222,
            2130969223,
            2130969224,
            2130969225,
            2130969226,
            2130969227,
            2130969228,
            2130969229,
            2130969230,
            2130969231,
            2130969232,
            2130969233,
            2130969234,
            2130969235,
            2130969236,
            2130969237,
            2130969238,
            2130969239,
            2130969240,
            2130969241,
            2130969242,
            2130969243,
            2130969244,
            2130969245,
            2130969246,
            2130969247,
            2130969248,
            2130969249,
            2130969250,
            2130969252,
            2130969253,
            2130969254,
            2130969255,
            2130969256,
            2130969257,
            2130969258,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969275,
            2130969280,
            2130969374,
            2130969378,
            2130969384,
            2130969388};
    public static final int[] resArray67 = new int[]{
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130968973,
            2130968978,
            2130969379,
            2130969574};
    public static final int[] resArray68 = new int[]{
            16842931,
            16842996,
            16842997,
            16843137};
    public static final int[] resArray69 = new int[]{
            2130969156,
            2130969160};
    public static final int[] resArray70 = new int[]{
            16843436,
            16843437};
    /**
     * Four consecutive values, so index k holds 2130968653 + k for k from 0 to 3.
     */
    public static final int[] resArray71 = new int[]{
            2130968653,
            2130968654,
            2130968655,
            2130968656};
    /**
     * Six consecutive values: index k holds 2130969328 + k for k from 0 to 5, so index 5 reads
     * 2130969333.
     */
    public static final int[] resArray72 = new int[]{
            2130969328,
            2130969329,
            2130969330,
            2130969331,
            2130969332,
            2130969333};
    public static final int[] resArray73 = new int[]{
            16843296,
            16843916,
            2130969590,
            2130969591,
            2130969592,
            2130969593};
    public static final int[] resArray74 = new int[]{
            16842964,
            16843191,
            16843192,
            16843193,
            16843194,
            16843237,
            2130968660,
            2130968661,
            2130968893,
            2130969004,
            2130969138,
            2130969140,
            2130969141,
            2130969142,
            2130969144,
            2130969145,
            2130969530,
            2130969559,
            2130969567,
            2130969633,
            2130969634,
            2130969795};
    public static final int[] resArray75 = new int[]{
            2130968750,
            2130969556,
            2130969596};
    public static final int[] resArray76 = new int[]{
            16843277,
            2130968958,
            2130968959,
            2130968960,
            2130968961,
            2130969450,
            2130969513,
            2130969871,
            2130969872,
            2130969873};
    public static final int[] resArray77 = new int[]{
            16843191,
            16843192,
            16843193,
            16843194,
            2130969171,
            2130969183,
            2130969184,
            2130969191,
            2130969192,
            2130969196};
    public static final int[] resArray78 = new int[]{
            16843237,
            2130968729,
            2130968752,
            2130968754,
            2130968755,
            2130968756,
            2130968757,
            2130969530,
            2130969559,
            2130969567,
            2130969624,
            2130969633,
            2130969634};
    public static final int[] resArray79 = new int[]{
            16843015,
            2130968714,
            2130968716,
            2130968718,
            2130968719,
            2130968724,
            2130968744,
            2130968759,
            2130969019,
            2130969025,
            2130969837};
    public static final int[] resArray80 = new int[]{
            2130969625,
            2130969626};
    public static final int[] resArray81 = new int[]{
            2130968974,
            2130968976,
            2130968977,
            2130968979,
            2130969207};
    /**
     * Both of its values occur in resArray79, at indexes 5 and 10 there, while here they sit at
     * indexes 0 and 1.
     */
    public static final int[] resArray82 = new int[]{
            2130968724,
            2130969837};
    /**
     * The pair 2130969559 and 2130969567 also appears, always adjacent and in this order, in
     * resArray24, resArray29, resArray49, resArray74, resArray78, resArray101, resArray115,
     * resArray118 and resArray130.
     */
    public static final int[] resArray83 = new int[]{
            2130969559,
            2130969567};
    public static final int[] resArray84 = new int[]{
            2130969757,
            2130969758,
            2130969759,
            2130969814,
            2130969815,
            2130969816};
    /**
     * resArray85 and resArray86 differ only in their first value. Indexes 1 and 2 hold 16844159
     * and 2130969284 in both.
     */
    public static final int[] resArray85 = new int[]{
            16843958,
            16844159,
            2130969284};
    public static final int[] resArray86 = new int[]{
            16842804,
            16844159,
            2130969284};
    public static final int[] resArray87 = new int[]{
            2130968797,
            2130969200};
    public static final int[] resArray88 = new int[]{
            2130969303,
            2130969305,
            2130969444,
            2130969642,
            2130969781};
    public static final int[] resArray89 = new int[]{
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232};
    /**
     * 23 elements, indexes 0 to 22: 13 values under 17000000 followed by 10 larger ones.
     */
    public static final int[] resArray90 = new int[]{
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130968594,
            2130968614,
            2130968616,
            2130968629,
            2130968869,
            2130969144,
            2130969145,
            2130969452,
            2130969572,
            2130969803};
    public static final int[] resArray91 = new int[]{
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130969502,
            2130969635};
    /**
     * Six consecutive values: index k holds 2130969389 + k for k from 0 to 5.
     */
    public static final int[] resArray92 = new int[]{
            2130969389,
            2130969390,
            2130969391,
            2130969392,
            2130969393,
            2130969394};
    public static final int[] resArray93 = new int[]{
            2130968631,
            2130968632,
            2130968984,
            2130969434,
            2130969436,
            2130969478,
            2130969506,
            2130969507,
            2130969508,
            2130969823};
    public static final int[] resArray94 = new int[]{
            2130969454,
            2130969457};
    public static final int[] resArray95 = new int[]{
            2130968636,
            2130968946,
            2130969209,
            2130969395,
            2130969435,
            2130969576};
    public static final int[] resArray96 = new int[]{
            2130968962,
            2130969210};
    /**
     * Three consecutive values: index k holds 2130969685 + k for k from 0 to 2.
     */
    public static final int[] resArray97 = new int[]{
            2130969685,
            2130969686,
            2130969687};
    public static final int[] resArray98 = new int[]{
            16843093,
            16843097,
            16843173,
            2130969324,
            2130969559};
    public static final int[] resArray99 = new int[]{
            2130968660,
            2130969004,
            2130969169,
            2130969170,
            2130969175,
            2130969176,
            2130969180,
            2130969181,
            2130969182,
            2130969194,
            2130969195,
            2130969196,
            2130969205,
            2130969380};
    public static final int[] resArray100 = new int[]{
            2130969117,
            2130969178,
            2130969382,
            2130969463,
            2130969469};
    /**
     * 35 elements, indexes 0 to 34: four values under 17000000, then 31 larger ones. Its index 0
     * holds the same value as resArray2.
     */
    public static final int[] resArray101 = new int[]{
            16842931,
            16842964,
            16842973,
            16843039,
            2130968691,
            2130968976,
            2130968977,
            2130968995,
            2130969004,
            2130969117,
            2130969170,
            2130969172,
            2130969174,
            2130969175,
            2130969176,
            2130969177,
            2130969182,
            2130969183,
            2130969184,
            2130969185,
            2130969186,
            2130969187,
            2130969188,
            2130969189,
            2130969193,
            2130969196,
            2130969197,
            2130969380,
            2130969559,
            2130969567,
            2130969636,
            2130969637,
            2130969638,
            2130969639,
            2130969804};
    public static final int[] resArray102 = new int[]{
            2130968794,
            2130969684};
    public static final int[] resArray103 = new int[]{
            2130968641,
            2130968981,
            2130968982,
            2130968983,
            2130969283,
            2130969370,
            2130969377,
            2130969440,
            2130969448,
            2130969459,
            2130969531,
            2130969608,
            2130969609,
            2130969610,
            2130969611,
            2130969612,
            2130969805,
            2130969806,
            2130969807};
    public static final int[] resArray104 = new int[]{
            16843126,
            16843465,
            2130969460};
    public static final int[] resArray105 = new int[]{
            2130969621};
    public static final int[] resArray106 = new int[]{
            16842972,
            16843551,
            2130969251,
            2130969435,
            2130969848};
    /**
     * Holds only 2130969356, which is also at index 1 of resArray33.
     */
    public static final int[] resArray107 = new int[]{
            2130969356};
    public static final int[] resArray108 = new int[]{
            2130969386,
            2130969840};
    public static final int[] resArray109 = new int[]{
            2130969462,
            2130969468};
    public static final int[] resArray110 = new int[]{
            16842948,
            16842987,
            16842993,
            2130969055,
            2130969056,
            2130969057,
            2130969058,
            2130969059,
            2130969211,
            2130969529,
            2130969602,
            2130969614};
    public static final int[] resArray111 = new int[]{
            2130969164};
    public static final int[] resArray112 = new int[]{
            2130968681};
    /**
     * 17 elements, indexes 0 to 16: four values under 17000000, then 13 larger ones.
     */
    public static final int[] resArray113 = new int[]{
            16842970,
            16843039,
            16843296,
            16843364,
            2130968799,
            2130968860,
            2130968963,
            2130969113,
            2130969146,
            2130969208,
            2130969509,
            2130969510,
            2130969550,
            2130969551,
            2130969640,
            2130969649,
            2130969849};
    /**
     * Ten values with one gap. Index k holds 2130968888 + k for k from 0 to 4, and 2130968890 + k
     * for k from 5 to 9, because 2130968893 and 2130968894 are absent. For example, index 5 reads
     * 2130968895.
     */
    public static final int[] resArray114 = new int[]{
            2130968888,
            2130968889,
            2130968890,
            2130968891,
            2130968892,
            2130968895,
            2130968896,
            2130968897,
            2130968898,
            2130968899};
    public static final int[] resArray115 = new int[]{
            2130968876,
            2130968877,
            2130968878,
            2130968879,
            2130968880,
            2130968881,
            2130968882,
            2130969559,
            2130969567,
            2130969633,
            2130969634};
    /**
     * 22 elements, indexes 0 to 21: five values under 17000000, then 17 larger ones.
     */
    public static final int[] resArray116 = new int[]{
            16842766,
            16842788,
            16843078,
            16843486,
            16843487,
            2130969115,
            2130969116,
            2130969203,
            2130969204,
            2130969755,
            2130969756,
            2130969760,
            2130969761,
            2130969762,
            2130969766,
            2130969767,
            2130969768,
            2130969772,
            2130969810,
            2130969811,
            2130969812,
            2130969817};
    public static final int[] resArray117 = new int[]{
            2130969599,
            2130969600,
            2130969601};
    public static final int[] resArray118 = new int[]{
            16843039,
            2130968615,
            2130968633,
            2130968657,
            2130968660,
            2130968661,
            2130969004,
            2130969371,
            2130969559,
            2130969567};
    public static final int[] resArray119 = new int[]{
            16842930,
            16843126,
            16843131,
            16843362,
            2130969496};
    public static final int[] resArray120 = new int[]{
            16842960,
            2130968867};
    /**
     * Equal in content to resArray8, so a search by value gives the same position in either. For
     * example, Arrays.binarySearch(resArray121, 16843158) returns 3.
     */
    public static final int[] resArray121 = new int[]{
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533};
    /**
     * Spread over three source lines but holds a single element, since layout does not change the
     * array. Index 0 is its only valid index.
     */
    public static final int[] resArray122 = new int[]{
        16843161
    };
    public static final int[] resArray123 = new int[]{
            2130968964};
    public static final int[] resArray124 = new int[]{
            16843044,
            16843045,
            16843074,
            2130969577,
            2130969607,
            2130969652,
            2130969653,
            2130969655,
            2130969763,
            2130969764,
            2130969765,
            2130969809,
            2130969819,
            2130969820};
    /**
     * Holds only 2130969837, which is the last value of both resArray79 (index 10) and resArray82
     * (index 1).
     */
    public static final int[] resArray125 = new int[]{
            2130969837};
    public static final int[] resArray126 = new int[]{
            16842754,
            16842994,
            16843087};
    /**
     * 26 elements. Index k holds 2130969656 + k only for k from 0 to 21. After that the values
     * skip 2130969678 and 2130969680, so index 22 reads 2130969679 and index 25 reads 2130969683.
     */
    public static final int[] resArray127 = new int[]{
            2130969656,
            2130969657,
            2130969658,
            2130969659,
            2130969660,
            2130969661,
            2130969662,
            2130969663,
            2130969664,
            2130969665,
            2130969666,
            2130969667,
            2130969668,
            2130969669,
            2130969670,
            2130969671,
            2130969672,
            2130969673,
            2130969674,
            2130969675,
            2130969676,
            2130969677,
            2130969679,
            2130969681,
            2130969682,
            2130969683};
    /**
     * 16 elements, indexes 0 to 15: twelve values under 17000000, then four larger ones.
     */
    public static final int[] resArray128 = new int[]{
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130969096,
            2130969105,
            2130969688,
            2130969743};
    public static final int[] resArray129 = new int[]{
            2130969738};
    /**
     * 67 elements: seven values under 17000000, then 60 larger ones. Index 66 is its last valid
     * index, which makes it the shortest array that accepts every constant in this class.
     */
    public static final int[] resArray130 = new int[]{
            16842766,
            16842906,
            16843039,
            16843071,
            16843088,
            16843095,
            16843098,
            2130968696,
            2130968697,
            2130968698,
            2130968699,
            2130968700,
            2130968701,
            2130968702,
            2130968703,
            2130968704,
            2130968705,
            2130968706,
            2130968900,
            2130968901,
            2130968902,
            2130968903,
            2130968904,
            2130968905,
            2130969010,
            2130969011,
            2130969012,
            2130969013,
            2130969014,
            2130969015,
            2130969020,
            2130969021,
            2130969022,
            2130969023,
            2130969024,
            2130969026,
            2130969027,
            2130969030,
            2130969119,
            2130969120,
            2130969121,
            2130969122,
            2130969129,
            2130969130,
            2130969131,
            2130969132,
            2130969473,
            2130969474,
            2130969475,
            2130969476,
            2130969477,
            2130969486,
            2130969487,
            2130969488,
            2130969499,
            2130969500,
            2130969501,
            2130969559,
            2130969567,
            2130969616,
            2130969617,
            2130969618,
            2130969619,
            2130969620,
            2130969646,
            2130969647,
            2130969648};
    public static final int[] resArray131 = new int[]{
            16842804,
            2130969016,
            2130969017};
    /**
     * 30 elements, indexes 0 to 29: two values under 17000000, then 28 larger ones.
     */
    public static final int[] resArray132 = new int[]{
            16842927,
            16843072,
            2130968715,
            2130968807,
            2130968808,
            2130968870,
            2130968871,
            2130968872,
            2130968873,
            2130968874,
            2130968875,
            2130969302,
            2130969304,
            2130969372,
            2130969380,
            2130969442,
            2130969443,
            2130969496,
            2130969641,
            2130969643,
            2130969644,
            2130969780,
            2130969784,
            2130969785,
            2130969786,
            2130969787,
            2130969788,
            2130969789,
            2130969791,
            2130969792};
    public static final int[] resArray133 = new int[]{
            16842804,
            16842904,
            16842965,
            16842998,
            16843071,
            16843072,
            16843087,
            2130968660};
    public static final int[] resArray134 = new int[]{
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130969821};
    public static final int[] resArray135 = new int[]{
            16842960,
            2130968648,
            2130968863,
            2130968864,
            2130968999,
            2130969210,
            2130969432,
            2130969478,
            2130969615,
            2130969822,
            2130969824};
    public static final int[] resArray136 = new int[]{
            2130968867,
            2130969522,
            2130969523,
            2130969524,
            2130969525};
    public static final int[] resArray137 = new int[]{
            16842752,
            16842970,
            2130969464,
            2130969467,
            2130969753};
    public static final int[] resArray138 = new int[]{
            16842964,
            2130968660,
            2130968661};
    /**
     * Holds only 16842948, which is also index 0 of resArray38, resArray39, resArray41, resArray66
     * and resArray110, and index 1 of resArray67.
     */
    public static final int[] resArray139 = new int[]{
            16842948};
    /**
     * Three elements, indexes 0 to 2. Its first value, 16842960, also appears in resArray9,
     * resArray38, resArray41, resArray55, resArray89, resArray90, resArray120 and resArray135.
     */
    public static final int[] resArray140 = new int[]{
            16842960,
            16842994,
            16842995};
}
