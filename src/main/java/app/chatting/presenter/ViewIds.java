package app.chatting.presenter;

/**
 * Every field is a static final int with a constant initializer, so javac copies the value into
 * each class that reads it. Changing a value here does nothing for those classes until they are
 * recompiled as well.
 */
public final class ViewIds {
    /**
     * Values do not follow the names. viewIdA is 2131361949, one below viewIdUpperB at 2131361950,
     * while viewIdUpperA is 2131362193. Look each value up by its name rather than deriving it
     * from a neighbouring field.
     */
    public static final int viewIdA = 2131361949;

    /**
     * Nothing here stops two names from sharing one value. If these are used as switch case
     * labels, a duplicate stops compilation. Anywhere else it silently makes the two names
     * indistinguishable.
     */
    public static final int viewIdUpperA = 2131362193;
    public static final int viewIdUpperA1 = 2131362263;
    public static final int viewIdUpperA2 = 2131362432;
    public static final int viewIdUpperA3 = 2131362597;
    public static final int viewIdUpperA4 = 2131362657;
    public static final int viewIdUpperB = 2131361950;
    public static final int viewIdUpperB0 = 2131362194;
    public static final int viewIdUpperB1 = 2131362264;
    public static final int viewIdUpperB2 = 2131362437;
    public static final int viewIdUpperB3 = 2131362598;
    public static final int viewIdUpperB4 = 2131362658;
    public static final int viewIdUpperC = 2131361952;
    public static final int viewIdUpperC0 = 2131362195;
    public static final int viewIdUpperC1 = 2131362265;
    public static final int viewIdUpperC2 = 2131362438;
    public static final int viewIdUpperC3 = 2131362599;
    public static final int viewIdUpperC4 = 2131362660;
    public static final int viewIdUpperD = 2131361953;
    public static final int viewIdUpperD0 = 2131362196;
    public static final int viewIdUpperD1 = 2131362267;
    public static final int viewIdUpperD2 = 2131362442;
    public static final int viewIdUpperD3 = 2131362600;
    public static final int viewIdUpperD4 = 2131362661;
    public static final int viewIdUpperE = 2131361954;
    public static final int viewIdUpperE0 = 2131362197;
    public static final int viewIdUpperE1 = 2131362268;
    public static final int viewIdUpperE2 = 2131362443;
    public static final int viewIdUpperE3 = 2131362601;
    public static final int viewIdUpperE4 = 2131362663;
    public static final int viewIdUpperF = 2131361955;
    public static final int viewIdUpperF0 = 2131362198;
    public static final int viewIdUpperF1 = 2131362270;
    public static final int viewIdUpperF2 = 2131362444;
    public static final int viewIdUpperF3 = 2131362602;
    public static final int viewIdUpperF4 = 2131362664;
    public static final int viewIdUpperG = 2131361956;
    public static final int viewIdUpperG0 = 2131362199;
    public static final int viewIdUpperG1 = 2131362271;
    public static final int viewIdUpperG2 = 2131362445;
    public static final int viewIdUpperG3 = 2131362603;
    public static final int viewIdUpperG4 = 2131362665;
    public static final int viewIdUpperH = 2131361957;
    public static final int viewIdUpperH0 = 2131362200;
    public static final int viewIdUpperH1 = 2131362272;
    public static final int viewIdUpperH2 = 2131362446;
    public static final int viewIdUpperH3 = 2131362605;
    public static final int viewIdUpperH4 = 2131362666;
    public static final int viewIdUpperI = 2131361958;
    public static final int viewIdUpperI0 = 2131362201;
    public static final int viewIdUpperI1 = 2131362273;
    public static final int viewIdUpperI2 = 2131362447;
    public static final int viewIdUpperI3 = 2131362606;
    public static final int viewIdUpperI4 = 2131362667;
    public static final int viewIdUpperJ = 2131361959;
    public static final int viewIdUpperJ0 = 2131362202;
    public static final int viewIdUpperJ1 = 2131362274;
    public static final int viewIdUpperJ2 = 2131362448;
    public static final int viewIdUpperJ3 = 2131362607;
    public static final int viewIdUpperJ4 = 2131362668;
    public static final int viewIdUpperK = 2131361960;
    public static final int viewIdUpperK0 = 2131362203;
    public static final int viewIdUpperK1 = 2131362275;
    public static final int viewIdUpperK2 = 2131362449;
    public static final int viewIdUpperK3 = 2131362608;
    public static final int viewIdUpperK4 = 2131362669;
    public static final int viewIdUpperL = 2131361961;
    public static final int viewIdUpperL0 = 2131362204;
    public static final int viewIdUpperL1 = 2131362276;
    public static final int viewIdUpperL2 = 2131362450;
    public static final int viewIdUpperL3 = 2131362609;
    public static final int viewIdUpperL4 = 2131362671;
    /**
     * Values are not consecutive across letters. viewIdUpperL is 2131361961 and viewIdUpperM is
     * 2131361975, a gap of 14, so no id can be computed by adding an offset to another one.
     */
    public static final int viewIdUpperM = 2131361975;
    public static final int viewIdUpperM0 = 2131362205;
    public static final int viewIdUpperM1 = 2131362277;
    public static final int viewIdUpperM2 = 2131362451;
    public static final int viewIdUpperM3 = 2131362610;
    public static final int viewIdUpperM4 = 2131362673;
    public static final int viewIdUpperN = 2131361978;
    public static final int viewIdUpperN0 = 2131362206;
    public static final int viewIdUpperN1 = 2131362278;
    public static final int viewIdUpperN2 = 2131362452;
    public static final int viewIdUpperN3 = 2131362611;
    public static final int viewIdUpperN4 = 2131362674;
    public static final int viewIdUpperO = 2131361979;
    public static final int viewIdUpperO0 = 2131362207;
    public static final int viewIdUpperO1 = 2131362279;
    public static final int viewIdUpperO2 = 2131362453;
    public static final int viewIdUpperO3 = 2131362612;
    public static final int viewIdUpperO4 = 2131362675;
    public static final int viewIdUpperP = 2131361980;
    public static final int viewIdUpperP0 = 2131362208;
    public static final int viewIdUpperP1 = 2131362280;
    public static final int viewIdUpperP2 = 2131362454;
    public static final int viewIdUpperP3 = 2131362613;
    public static final int viewIdUpperP4 = 2131362676;
    public static final int viewIdUpperQ = 2131361981;
    public static final int viewIdUpperQ0 = 2131362209;
    public static final int viewIdUpperQ1 = 2131362281;
    public static final int viewIdUpperQ2 = 2131362461;
    public static final int viewIdUpperQ3 = 2131362615;
    public static final int viewIdUpperQ4 = 2131362677;
    public static final int viewIdUpperR = 2131361982;
    public static final int viewIdUpperR0 = 2131362210;
    public static final int viewIdUpperR1 = 2131362282;
    public static final int viewIdUpperR2 = 2131362462;
    public static final int viewIdUpperR3 = 2131362616;
    public static final int viewIdUpperR4 = 2131362678;
    public static final int viewIdUpperS = 2131361983;
    public static final int viewIdUpperS0 = 2131362211;
    public static final int viewIdUpperS1 = 2131362283;
    public static final int viewIdUpperS2 = 2131362463;
    public static final int viewIdUpperS3 = 2131362617;
    public static final int viewIdUpperS4 = 2131362679;
    public static final int viewIdUpperT = 2131361984;
    public static final int viewIdUpperT0 = 2131362212;
    public static final int viewIdUpperT1 = 2131362284;
    public static final int viewIdUpperT2 = 2131362472;
    public static final int viewIdUpperT3 = 2131362619;
    public static final int viewIdUpperT4 = 2131362680;
    public static final int viewIdUpperU = 2131362033;
    public static final int viewIdUpperU0 = 2131362213;
    public static final int viewIdUpperU1 = 2131362285;
    public static final int viewIdUpperU2 = 2131362474;
    public static final int viewIdUpperU3 = 2131362620;
    public static final int viewIdUpperU4 = 2131362681;
    public static final int viewIdUpperV = 2131362045;
    public static final int viewIdUpperV0 = 2131362214;
    public static final int viewIdUpperV1 = 2131362286;
    public static final int viewIdUpperV2 = 2131362498;
    public static final int viewIdUpperV3 = 2131362621;
    public static final int viewIdUpperV4 = 2131362693;
    public static final int viewIdUpperW = 2131362053;
    public static final int viewIdUpperW0 = 2131362215;
    public static final int viewIdUpperW1 = 2131362287;
    public static final int viewIdUpperW2 = 2131362499;
    public static final int viewIdUpperW3 = 2131362622;
    public static final int viewIdUpperW4 = 2131362699;
    public static final int viewIdUpperX = 2131362054;
    public static final int viewIdUpperX0 = 2131362216;
    public static final int viewIdUpperX1 = 2131362288;
    public static final int viewIdUpperX2 = 2131362500;
    public static final int viewIdUpperX3 = 2131362623;
    public static final int viewIdUpperX4 = 2131362718;
    /**
     * The Y and Z groups stop at suffix 3, and there is no viewIdUpperY4 or viewIdUpperZ4.
     * Anything that walks these fields per letter must not expect six entries for every letter.
     */
    public static final int viewIdUpperY = 2131362055;
    public static final int viewIdUpperY0 = 2131362217;
    public static final int viewIdUpperY1 = 2131362289;
    public static final int viewIdUpperY2 = 2131362547;
    public static final int viewIdUpperY3 = 2131362625;
    public static final int viewIdUpperZ = 2131362056;
    public static final int viewIdUpperZ0 = 2131362218;
    public static final int viewIdUpperZ1 = 2131362290;
    public static final int viewIdUpperZ2 = 2131362548;
    public static final int viewIdUpperZ3 = 2131362626;
    /**
     * The lower-case series starts below every upper-case one. viewIdLowerA is 2131361862, smaller
     * than viewIdA at 2131361949, so sorting by name and sorting by value give different orders.
     */
    public static final int viewIdLowerA = 2131361862;
    public static final int viewIdLowerA0 = 2131362057;
    public static final int viewIdLowerA1 = 2131362219;
    public static final int viewIdLowerA2 = 2131362291;
    public static final int viewIdLowerA3 = 2131362549;
    public static final int viewIdLowerA4 = 2131362627;
    public static final int viewIdLowerB = 2131361863;
    public static final int viewIdLowerB0 = 2131362058;
    public static final int viewIdLowerB1 = 2131362220;
    public static final int viewIdLowerB2 = 2131362292;
    public static final int viewIdLowerB3 = 2131362550;
    public static final int viewIdLowerB4 = 2131362629;
    public static final int viewIdLowerC = 2131361873;
    public static final int viewIdLowerC0 = 2131362059;
    public static final int viewIdLowerC1 = 2131362221;
    public static final int viewIdLowerC2 = 2131362293;
    public static final int viewIdLowerC3 = 2131362551;
    public static final int viewIdLowerC4 = 2131362630;
    public static final int viewIdLowerD = 2131361874;
    public static final int viewIdLowerD0 = 2131362060;
    public static final int viewIdLowerD1 = 2131362222;
    public static final int viewIdLowerD2 = 2131362295;
    public static final int viewIdLowerD3 = 2131362566;
    public static final int viewIdLowerD4 = 2131362631;
    public static final int viewIdLowerE = 2131361882;
    public static final int viewIdLowerE0 = 2131362061;
    public static final int viewIdLowerE1 = 2131362223;
    public static final int viewIdLowerE2 = 2131362296;
    public static final int viewIdLowerE3 = 2131362574;
    public static final int viewIdLowerE4 = 2131362632;
    public static final int viewIdLowerF = 2131361883;
    public static final int viewIdLowerF0 = 2131362062;
    public static final int viewIdLowerF1 = 2131362224;
    public static final int viewIdLowerF2 = 2131362297;
    public static final int viewIdLowerF3 = 2131362575;
    public static final int viewIdLowerF4 = 2131362633;
    public static final int viewIdLowerG = 2131361884;
    public static final int viewIdLowerG0 = 2131362063;
    public static final int viewIdLowerG1 = 2131362225;
    public static final int viewIdLowerG2 = 2131362298;
    public static final int viewIdLowerG3 = 2131362576;
    public static final int viewIdLowerG4 = 2131362634;
    public static final int viewIdLowerH = 2131361885;
    public static final int viewIdLowerH0 = 2131362124;
    public static final int viewIdLowerH1 = 2131362239;
    public static final int viewIdLowerH2 = 2131362299;
    public static final int viewIdLowerH3 = 2131362577;
    public static final int viewIdLowerH4 = 2131362637;
    public static final int viewIdLowerI = 2131361886;
    public static final int viewIdLowerI0 = 2131362125;
    public static final int viewIdLowerI1 = 2131362240;
    public static final int viewIdLowerI2 = 2131362301;
    public static final int viewIdLowerI3 = 2131362578;
    public static final int viewIdLowerI4 = 2131362638;
    public static final int viewIdLowerJ = 2131361888;
    public static final int viewIdLowerJ0 = 2131362152;
    public static final int viewIdLowerJ1 = 2131362241;
    public static final int viewIdLowerJ2 = 2131362302;
    public static final int viewIdLowerJ3 = 2131362579;
    public static final int viewIdLowerJ4 = 2131362639;
    public static final int viewIdLowerK = 2131361889;
    public static final int viewIdLowerK0 = 2131362153;
    public static final int viewIdLowerK1 = 2131362242;
    public static final int viewIdLowerK2 = 2131362304;
    public static final int viewIdLowerK3 = 2131362581;
    public static final int viewIdLowerK4 = 2131362641;
    public static final int viewIdLowerL = 2131361892;
    public static final int viewIdLowerL0 = 2131362178;
    public static final int viewIdLowerL1 = 2131362243;
    public static final int viewIdLowerL2 = 2131362305;
    public static final int viewIdLowerL3 = 2131362582;
    public static final int viewIdLowerL4 = 2131362642;
    public static final int viewIdLowerM = 2131361893;
    public static final int viewIdLowerM0 = 2131362179;
    public static final int viewIdLowerM1 = 2131362244;
    public static final int viewIdLowerM2 = 2131362307;
    public static final int viewIdLowerM3 = 2131362583;
    public static final int viewIdLowerM4 = 2131362643;
    public static final int viewIdLowerN = 2131361898;
    public static final int viewIdLowerN0 = 2131362180;
    public static final int viewIdLowerN1 = 2131362245;
    public static final int viewIdLowerN2 = 2131362316;
    public static final int viewIdLowerN3 = 2131362584;
    public static final int viewIdLowerN4 = 2131362644;
    public static final int viewIdLowerO = 2131361913;
    public static final int viewIdLowerO0 = 2131362181;
    public static final int viewIdLowerO1 = 2131362246;
    public static final int viewIdLowerO2 = 2131362317;
    public static final int viewIdLowerO3 = 2131362585;
    public static final int viewIdLowerO4 = 2131362645;
    public static final int viewIdLowerP = 2131361938;
    public static final int viewIdLowerP0 = 2131362182;
    public static final int viewIdLowerP1 = 2131362248;
    public static final int viewIdLowerP2 = 2131362318;
    public static final int viewIdLowerP3 = 2131362586;
    public static final int viewIdLowerP4 = 2131362646;
    public static final int viewIdLowerQ = 2131361939;
    public static final int viewIdLowerQ0 = 2131362183;
    public static final int viewIdLowerQ1 = 2131362250;
    public static final int viewIdLowerQ2 = 2131362319;
    public static final int viewIdLowerQ3 = 2131362587;
    public static final int viewIdLowerQ4 = 2131362647;
    public static final int viewIdLowerR = 2131361940;
    public static final int viewIdLowerR0 = 2131362184;
    public static final int viewIdLowerR1 = 2131362254;
    public static final int viewIdLowerR2 = 2131362320;
    public static final int viewIdLowerR3 = 2131362588;
    public static final int viewIdLowerR4 = 2131362648;
    public static final int viewIdLowerS = 2131361941;
    public static final int viewIdLowerS0 = 2131362185;
    public static final int viewIdLowerS1 = 2131362255;
    public static final int viewIdLowerS2 = 2131362321;
    public static final int viewIdLowerS3 = 2131362589;
    public static final int viewIdLowerS4 = 2131362649;
    public static final int viewIdLowerT = 2131361942;
    public static final int viewIdLowerT0 = 2131362186;
    public static final int viewIdLowerT1 = 2131362256;
    public static final int viewIdLowerT2 = 2131362322;
    public static final int viewIdLowerT3 = 2131362590;
    public static final int viewIdLowerT4 = 2131362650;
    public static final int viewIdLowerU = 2131361943;
    public static final int viewIdLowerU0 = 2131362187;
    public static final int viewIdLowerU1 = 2131362257;
    public static final int viewIdLowerU2 = 2131362323;
    public static final int viewIdLowerU3 = 2131362591;
    public static final int viewIdLowerU4 = 2131362651;
    public static final int viewIdLowerV = 2131361944;
    public static final int viewIdLowerV0 = 2131362188;
    public static final int viewIdLowerV1 = 2131362258;
    public static final int viewIdLowerV2 = 2131362324;
    public static final int viewIdLowerV3 = 2131362592;
    public static final int viewIdLowerV4 = 2131362652;
    public static final int viewIdLowerW = 2131361945;
    public static final int viewIdLowerW0 = 2131362189;
    public static final int viewIdLowerW1 = 2131362259;
    public static final int viewIdLowerW2 = 2131362326;
    public static final int viewIdLowerW3 = 2131362593;
    public static final int viewIdLowerW4 = 2131362653;
    public static final int viewIdLowerX = 2131361946;
    public static final int viewIdLowerX0 = 2131362190;
    public static final int viewIdLowerX1 = 2131362260;
    public static final int viewIdLowerX2 = 2131362327;
    public static final int viewIdLowerX3 = 2131362594;
    public static final int viewIdLowerX4 = 2131362654;
    public static final int viewIdLowerY = 2131361947;
    public static final int viewIdLowerY0 = 2131362191;
    public static final int viewIdLowerY1 = 2131362261;
    public static final int viewIdLowerY2 = 2131362352;
    public static final int viewIdLowerY3 = 2131362595;
    public static final int viewIdLowerY4 = 2131362655;
    public static final int viewIdLowerZ = 2131361948;
    /**
     * viewIdLowerZ0 (2131362192) is one below viewIdUpperA (2131362193), and viewIdLowerZ1
     * (2131362262) is one below viewIdUpperA1 (2131362263). Adjacent values can therefore belong
     * to names from different series.
     */
    public static final int viewIdLowerZ0 = 2131362192;
    public static final int viewIdLowerZ1 = 2131362262;
    public static final int viewIdLowerZ2 = 2131362415;
    public static final int viewIdLowerZ3 = 2131362596;
    public static final int viewIdLowerZ4 = 2131362656;
}
