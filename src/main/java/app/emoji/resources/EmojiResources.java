/*
 * Defines a flat table of named int constants and nothing else, so there is no state that changes,
 * no method and no order of calls to respect. Every field is public static final with a literal
 * initializer, so each one is a compile-time constant that the Java compiler copies into any class
 * that reads it, and a new value here reaches a caller only after that caller is recompiled.
 * Values span 2131230983 (emoji_0023) to 2131232515 (sym_keyboard_delete_holo_dark), a width of
 * 1532, all positive and well inside int. Declarations form two runs that each rise in value plus
 * two trailing entries, so fields adjacent in value are often far apart in the source.
 */
package app.emoji.resources;

/**
 * Marked final so it cannot be subclassed, and since no constructor is declared Java supplies a
 * public no-argument one, though an instance carries no data because every member is static.
 * Because no initializer refers to another field, declarations can be reordered or regrouped
 * without changing any value.
 */
public final class EmojiResources {

    /**
     * First entry of the first rising run; 2131230997 sits between emoji_00ae at 2131230996 and
     * emoji_1f004 at 2131230998, both declared in the second run, so in value order the two runs
     * interleave right from the start.
     */
    public static final int emoji_1655 = 2131230997;
    /**
     * 2131231008 fills the single slot between emoji_1f193 at 2131231007 and emoji_1f195 at
     * 2131231009 in the second run; no field here is computed from another, so deleting this one
     * would leave a one-value hole without affecting its neighbours.
     */
    public static final int emoji_1f194 = 2131231008;
    /**
     * 2131231014 sits between emoji_1f199 at 2131231013 and emoji_1f201 at 2131231015, declared in
     * the second run.
     */
    public static final int emoji_1f19a = 2131231014;
    /**
     * This value and the next, 2131231017 and 2131231018, fill the space between emoji_1f202 at
     * 2131231016 and emoji_1f232 at 2131231019 in the second run.
     */
    public static final int emoji_1f21a = 2131231017;
    public static final int emoji_1f22f = 2131231018;
    /**
     * Four consecutive values 2131231022 through 2131231025 run down to emoji_1f238; emoji_1f234
     * at 2131231021 precedes them and emoji_1f239 at 2131231026 follows, both in the second run.
     */
    public static final int emoji_1f235 = 2131231022;
    public static final int emoji_1f236 = 2131231023;
    public static final int emoji_1f237 = 2131231024;
    public static final int emoji_1f238 = 2131231025;
    /**
     * Here the runs alternate one value at a time: 2131231027 here, emoji_1f250 at 2131231028
     * there, emoji_1f251 at 2131231029 on the next line, then emoji_1f300 at 2131231030 back in
     * the second run.
     */
    public static final int emoji_1f23a = 2131231027;
    public static final int emoji_1f251 = 2131231029;
    /**
     * 2131231046 sits between emoji_1f30f at 2131231045 and emoji_1f311 at 2131231047; the second
     * run's sixteen-value block ending at 1045 resumes at 1047.
     */
    public static final int emoji_1f310 = 2131231046;
    /**
     * 2131231062 splits the second run between emoji_1f31f at 2131231061 and emoji_1f321 at
     * 2131231063.
     */
    public static final int emoji_1f320 = 2131231062;
    /**
     * Opens a block of six consecutive values: 2131231161 here, 2131231162 for emoji_1f385_1f3fb
     * declared in the second run, then 2131231163 through 2131231166 on the next four lines;
     * emoji_1f386 resumes at 2131231167. Reading this run alone shows a gap of one after this line
     * that is filled elsewhere.
     */
    public static final int emoji_1f385 = 2131231161;
    public static final int emoji_1f385_1f3fc = 2131231163;
    public static final int emoji_1f385_1f3fd = 2131231164;
    public static final int emoji_1f385_1f3fe = 2131231165;
    public static final int emoji_1f385_1f3ff = 2131231166;
    /**
     * 2131231189 sits between emoji_1f3a0 at 2131231188 and emoji_1f3a2 at 2131231190.
     */
    public static final int emoji_1f3a1 = 2131231189;
    /**
     * This value and the next, 2131231209 and 2131231210, sit between emoji_1f3b4 at 2131231208
     * and emoji_1f3b7 at 2131231211 in the second run.
     */
    public static final int emoji_1f3b5 = 2131231209;
    public static final int emoji_1f3b6 = 2131231210;
    /**
     * Same six-value shape as emoji_1f385: base 2131231223, the _1f3fb variant at 2131231224
     * declared in the second run, then 2131231225 through 2131231228. The next base, emoji_1f3c4,
     * is exactly 1223 + 6 = 1229.
     */
    public static final int emoji_1f3c3 = 2131231223;
    public static final int emoji_1f3c3_1f3fc = 2131231225;
    public static final int emoji_1f3c3_1f3fd = 2131231226;
    public static final int emoji_1f3c3_1f3fe = 2131231227;
    public static final int emoji_1f3c3_1f3ff = 2131231228;
    /**
     * Block 2131231229 to 2131231234 with its _1f3fb variant at 1230 elsewhere; afterwards
     * emoji_1f3c5 at 1235 and emoji_1f3c6 at 1236 from the second run come before emoji_1f3c7 at
     * 1237.
     */
    public static final int emoji_1f3c4 = 2131231229;
    public static final int emoji_1f3c4_1f3fc = 2131231231;
    public static final int emoji_1f3c4_1f3fd = 2131231232;
    public static final int emoji_1f3c4_1f3fe = 2131231233;
    public static final int emoji_1f3c4_1f3ff = 2131231234;
    /**
     * Block 2131231237 to 2131231242; emoji_1f3c8 at 1243 and emoji_1f3c9 at 1244 from the second
     * run then sit ahead of emoji_1f3ca at 1245.
     */
    public static final int emoji_1f3c7 = 2131231237;
    public static final int emoji_1f3c7_1f3fc = 2131231239;
    public static final int emoji_1f3c7_1f3fd = 2131231240;
    public static final int emoji_1f3c7_1f3fe = 2131231241;
    public static final int emoji_1f3c7_1f3ff = 2131231242;
    /**
     * Block 2131231245 to 2131231250 with nothing between it and the next block, since 1245 + 6 =
     * 1251 is emoji_1f3cb.
     */
    public static final int emoji_1f3ca = 2131231245;
    public static final int emoji_1f3ca_1f3fc = 2131231247;
    public static final int emoji_1f3ca_1f3fd = 2131231248;
    public static final int emoji_1f3ca_1f3fe = 2131231249;
    public static final int emoji_1f3ca_1f3ff = 2131231250;
    /**
     * Block 2131231251 to 2131231256, the _1f3fb entry at 1252 being in the second run;
     * emoji_1f3cc at 2131231257 continues there.
     */
    public static final int emoji_1f3cb = 2131231251;
    public static final int emoji_1f3cb_1f3fc = 2131231253;
    public static final int emoji_1f3cb_1f3fd = 2131231254;
    public static final int emoji_1f3cb_1f3fe = 2131231255;
    public static final int emoji_1f3cb_1f3ff = 2131231256;
    /**
     * 2131231284 sits between emoji_1f3e6 at 2131231283 and emoji_1f3e8 at 2131231285.
     */
    public static final int emoji_1f3e7 = 2131231284;
    /**
     * Five consecutive values 2131231301 through 2131231305; unlike the other _1f3fb-named fields,
     * this one lives in the first run, and the five sit between emoji_1f3fa at 2131231300 and
     * emoji_1f400 at 2131231306.
     */
    public static final int emoji_1f3fb = 2131231301;
    public static final int emoji_1f3fc = 2131231302;
    public static final int emoji_1f3fd = 2131231303;
    public static final int emoji_1f3fe = 2131231304;
    public static final int emoji_1f3ff = 2131231305;
    /**
     * Start of a long stretch of six-value blocks: base 2131231372, emoji_1f442_1f3fb at 1373 in
     * the second run, then 1374 to 1377; the next base emoji_1f443 is 1372 + 6 = 1378.
     */
    public static final int emoji_1f442 = 2131231372;
    public static final int emoji_1f442_1f3fc = 2131231374;
    public static final int emoji_1f442_1f3fd = 2131231375;
    public static final int emoji_1f442_1f3fe = 2131231376;
    public static final int emoji_1f442_1f3ff = 2131231377;
    /**
     * Block 2131231378 to 2131231383; emoji_1f444 at 1384 and emoji_1f445 at 1385 in the second
     * run break the stride before emoji_1f446 at 1386.
     */
    public static final int emoji_1f443 = 2131231378;
    public static final int emoji_1f443_1f3fc = 2131231380;
    public static final int emoji_1f443_1f3fd = 2131231381;
    public static final int emoji_1f443_1f3fe = 2131231382;
    public static final int emoji_1f443_1f3ff = 2131231383;
    /**
     * From here through emoji_1f450 eleven bases step by six: 1386, 1392, 1398, 1404, 1410, 1416,
     * 1422, 1428, 1434, 1440, 1446 (all prefixed 21312), each followed one higher by its _1f3fb
     * variant in the second run and then four values here.
     */
    public static final int emoji_1f446 = 2131231386;
    public static final int emoji_1f446_1f3fc = 2131231388;
    public static final int emoji_1f446_1f3fd = 2131231389;
    public static final int emoji_1f446_1f3fe = 2131231390;
    public static final int emoji_1f446_1f3ff = 2131231391;
    /**
     * Base 2131231392; its _1f3fb partner at 1393 is declared in the second run, and 1394 follows
     * on the next line.
     */
    public static final int emoji_1f447 = 2131231392;
    public static final int emoji_1f447_1f3fc = 2131231394;
    public static final int emoji_1f447_1f3fd = 2131231395;
    public static final int emoji_1f447_1f3fe = 2131231396;
    public static final int emoji_1f447_1f3ff = 2131231397;
    /**
     * Block 2131231398 to 2131231403, the 1399 slot belonging to emoji_1f448_1f3fb.
     */
    public static final int emoji_1f448 = 2131231398;
    public static final int emoji_1f448_1f3fc = 2131231400;
    public static final int emoji_1f448_1f3fd = 2131231401;
    public static final int emoji_1f448_1f3fe = 2131231402;
    public static final int emoji_1f448_1f3ff = 2131231403;
    /**
     * Block 2131231404 to 2131231409 with emoji_1f449_1f3fb at 1405.
     */
    public static final int emoji_1f449 = 2131231404;
    public static final int emoji_1f449_1f3fc = 2131231406;
    public static final int emoji_1f449_1f3fd = 2131231407;
    public static final int emoji_1f449_1f3fe = 2131231408;
    public static final int emoji_1f449_1f3ff = 2131231409;
    /**
     * Block 2131231410 to 2131231415; 1411 is emoji_1f44a_1f3fb in the second run.
     */
    public static final int emoji_1f44a = 2131231410;
    public static final int emoji_1f44a_1f3fc = 2131231412;
    public static final int emoji_1f44a_1f3fd = 2131231413;
    public static final int emoji_1f44a_1f3fe = 2131231414;
    public static final int emoji_1f44a_1f3ff = 2131231415;
    /**
     * Block 2131231416 to 2131231421 with 1417 declared elsewhere.
     */
    public static final int emoji_1f44b = 2131231416;
    public static final int emoji_1f44b_1f3fc = 2131231418;
    public static final int emoji_1f44b_1f3fd = 2131231419;
    public static final int emoji_1f44b_1f3fe = 2131231420;
    public static final int emoji_1f44b_1f3ff = 2131231421;
    /**
     * Block 2131231422 to 2131231427; emoji_1f44c_1f3fb holds 1423.
     */
    public static final int emoji_1f44c = 2131231422;
    public static final int emoji_1f44c_1f3fc = 2131231424;
    public static final int emoji_1f44c_1f3fd = 2131231425;
    public static final int emoji_1f44c_1f3fe = 2131231426;
    public static final int emoji_1f44c_1f3ff = 2131231427;
    /**
     * Block 2131231428 to 2131231433; emoji_1f44d_1f3fb holds 1429.
     */
    public static final int emoji_1f44d = 2131231428;
    public static final int emoji_1f44d_1f3fc = 2131231430;
    public static final int emoji_1f44d_1f3fd = 2131231431;
    public static final int emoji_1f44d_1f3fe = 2131231432;
    public static final int emoji_1f44d_1f3ff = 2131231433;
    /**
     * Block 2131231434 to 2131231439; 1435 is held by emoji_1f44e_1f3fb.
     */
    public static final int emoji_1f44e = 2131231434;
    public static final int emoji_1f44e_1f3fc = 2131231436;
    public static final int emoji_1f44e_1f3fd = 2131231437;
    public static final int emoji_1f44e_1f3fe = 2131231438;
    public static final int emoji_1f44e_1f3ff = 2131231439;
    /**
     * Block 2131231440 to 2131231445; 1441 is held by emoji_1f44f_1f3fb.
     */
    public static final int emoji_1f44f = 2131231440;
    public static final int emoji_1f44f_1f3fc = 2131231442;
    public static final int emoji_1f44f_1f3fd = 2131231443;
    public static final int emoji_1f44f_1f3fe = 2131231444;
    public static final int emoji_1f44f_1f3ff = 2131231445;
    /**
     * Last block of the eleven, 2131231446 to 2131231451; the next value, 2131231452, is
     * emoji_1f451 in the second run, which then rises by one for twenty-one fields to 1472.
     */
    public static final int emoji_1f450 = 2131231446;
    public static final int emoji_1f450_1f3fc = 2131231448;
    public static final int emoji_1f450_1f3fd = 2131231449;
    public static final int emoji_1f450_1f3fe = 2131231450;
    public static final int emoji_1f450_1f3ff = 2131231451;
    /**
     * Block 2131231473 to 2131231478, directly after emoji_1f465 at 1472; its _1f3fb partner holds
     * 1474.
     */
    public static final int emoji_1f466 = 2131231473;
    public static final int emoji_1f466_1f3fc = 2131231475;
    public static final int emoji_1f466_1f3fd = 2131231476;
    public static final int emoji_1f466_1f3fe = 2131231477;
    public static final int emoji_1f466_1f3ff = 2131231478;
    /**
     * Block 2131231479 to 2131231484 with 1480 declared in the second run.
     */
    public static final int emoji_1f467 = 2131231479;
    public static final int emoji_1f467_1f3fc = 2131231481;
    public static final int emoji_1f467_1f3fd = 2131231482;
    public static final int emoji_1f467_1f3fe = 2131231483;
    public static final int emoji_1f467_1f3ff = 2131231484;
    /**
     * Block 2131231485 to 2131231490; 1486 belongs to emoji_1f468_1f3fb.
     */
    public static final int emoji_1f468 = 2131231485;
    public static final int emoji_1f468_1f3fc = 2131231487;
    public static final int emoji_1f468_1f3fd = 2131231488;
    public static final int emoji_1f468_1f3fe = 2131231489;
    public static final int emoji_1f468_1f3ff = 2131231490;
    /**
     * Twelve consecutive values 2131231491 through 2131231502 run from here to
     * emoji_1f468_200d_2764_fe0f_200d_1f48b_200d_1f468 with no entry from the second run between
     * them, so this stretch reads in value order as written.
     */
    public static final int emoji_1f468_200d_1f468_200d_1f466 = 2131231491;
    public static final int emoji_1f468_200d_1f468_200d_1f466_200d_1f466 = 2131231492;
    public static final int emoji_1f468_200d_1f468_200d_1f467 = 2131231493;
    public static final int emoji_1f468_200d_1f468_200d_1f467_200d_1f466 = 2131231494;
    public static final int emoji_1f468_200d_1f468_200d_1f467_200d_1f467 = 2131231495;
    public static final int emoji_1f468_200d_1f469_200d_1f466 = 2131231496;
    public static final int emoji_1f468_200d_1f469_200d_1f466_200d_1f466 = 2131231497;
    public static final int emoji_1f468_200d_1f469_200d_1f467 = 2131231498;
    public static final int emoji_1f468_200d_1f469_200d_1f467_200d_1f466 = 2131231499;
    public static final int emoji_1f468_200d_1f469_200d_1f467_200d_1f467 = 2131231500;
    /**
     * The twelve-value block ends here: 2131231501 on this line and 2131231502 on the next;
     * emoji_1f469 then continues at 1503.
     */
    public static final int emoji_1f468_200d_2764_fe0f_200d_1f468 = 2131231501;
    public static final int emoji_1f468_200d_2764_fe0f_200d_1f48b_200d_1f468 = 2131231502;
    /**
     * 2131231503 is one above the last value of the twelve-field block; its block runs to 1508,
     * with 1504 held by emoji_1f469_1f3fb in the second run.
     */
    public static final int emoji_1f469 = 2131231503;
    public static final int emoji_1f469_1f3fc = 2131231505;
    public static final int emoji_1f469_1f3fd = 2131231506;
    public static final int emoji_1f469_1f3fe = 2131231507;
    public static final int emoji_1f469_1f3ff = 2131231508;
    /**
     * Seven consecutive values 2131231509 through 2131231515 end at line-pair
     * emoji_1f469_200d_2764_fe0f_200d_1f48b_200d_1f469; emoji_1f46a at 1516 then continues in the
     * second run.
     */
    public static final int emoji_1f469_200d_1f469_200d_1f466 = 2131231509;
    public static final int emoji_1f469_200d_1f469_200d_1f466_200d_1f466 = 2131231510;
    public static final int emoji_1f469_200d_1f469_200d_1f467 = 2131231511;
    public static final int emoji_1f469_200d_1f469_200d_1f467_200d_1f466 = 2131231512;
    public static final int emoji_1f469_200d_1f469_200d_1f467_200d_1f467 = 2131231513;
    public static final int emoji_1f469_200d_2764_fe0f_200d_1f469 = 2131231514;
    public static final int emoji_1f469_200d_2764_fe0f_200d_1f48b_200d_1f469 = 2131231515;
    /**
     * Block 2131231520 to 2131231525, right after emoji_1f46d at 1519; 1521 is emoji_1f46e_1f3fb
     * and emoji_1f46f takes 1526.
     */
    public static final int emoji_1f46e = 2131231520;
    public static final int emoji_1f46e_1f3fc = 2131231522;
    public static final int emoji_1f46e_1f3fd = 2131231523;
    public static final int emoji_1f46e_1f3fe = 2131231524;
    public static final int emoji_1f46e_1f3ff = 2131231525;
    /**
     * Starts a chain of nine bases stepping by six through emoji_1f478: 1527, 1533, 1539, 1545,
     * 1551, 1557, 1563, 1569, 1575 (prefix 21312315 or 21312316), each followed by a _1f3fb entry
     * in the second run.
     */
    public static final int emoji_1f470 = 2131231527;
    public static final int emoji_1f470_1f3fc = 2131231529;
    public static final int emoji_1f470_1f3fd = 2131231530;
    public static final int emoji_1f470_1f3fe = 2131231531;
    public static final int emoji_1f470_1f3ff = 2131231532;
    /**
     * Block 2131231533 to 2131231538 with 1534 elsewhere.
     */
    public static final int emoji_1f471 = 2131231533;
    public static final int emoji_1f471_1f3fc = 2131231535;
    public static final int emoji_1f471_1f3fd = 2131231536;
    public static final int emoji_1f471_1f3fe = 2131231537;
    public static final int emoji_1f471_1f3ff = 2131231538;
    /**
     * Block 2131231539 to 2131231544; 1540 is held by emoji_1f472_1f3fb.
     */
    public static final int emoji_1f472 = 2131231539;
    public static final int emoji_1f472_1f3fc = 2131231541;
    public static final int emoji_1f472_1f3fd = 2131231542;
    public static final int emoji_1f472_1f3fe = 2131231543;
    public static final int emoji_1f472_1f3ff = 2131231544;
    /**
     * Block 2131231545 to 2131231550; 1546 is emoji_1f473_1f3fb.
     */
    public static final int emoji_1f473 = 2131231545;
    public static final int emoji_1f473_1f3fc = 2131231547;
    public static final int emoji_1f473_1f3fd = 2131231548;
    public static final int emoji_1f473_1f3fe = 2131231549;
    public static final int emoji_1f473_1f3ff = 2131231550;
    /**
     * Block 2131231551 to 2131231556; 1552 is emoji_1f474_1f3fb.
     */
    public static final int emoji_1f474 = 2131231551;
    public static final int emoji_1f474_1f3fc = 2131231553;
    public static final int emoji_1f474_1f3fd = 2131231554;
    public static final int emoji_1f474_1f3fe = 2131231555;
    public static final int emoji_1f474_1f3ff = 2131231556;
    /**
     * Block 2131231557 to 2131231562; 1558 is emoji_1f475_1f3fb.
     */
    public static final int emoji_1f475 = 2131231557;
    public static final int emoji_1f475_1f3fc = 2131231559;
    public static final int emoji_1f475_1f3fd = 2131231560;
    public static final int emoji_1f475_1f3fe = 2131231561;
    public static final int emoji_1f475_1f3ff = 2131231562;
    /**
     * Block 2131231563 to 2131231568; 1564 is emoji_1f476_1f3fb.
     */
    public static final int emoji_1f476 = 2131231563;
    public static final int emoji_1f476_1f3fc = 2131231565;
    public static final int emoji_1f476_1f3fd = 2131231566;
    public static final int emoji_1f476_1f3fe = 2131231567;
    public static final int emoji_1f476_1f3ff = 2131231568;
    /**
     * Block 2131231569 to 2131231574; 1570 is emoji_1f477_1f3fb.
     */
    public static final int emoji_1f477 = 2131231569;
    public static final int emoji_1f477_1f3fc = 2131231571;
    public static final int emoji_1f477_1f3fd = 2131231572;
    public static final int emoji_1f477_1f3fe = 2131231573;
    public static final int emoji_1f477_1f3ff = 2131231574;
    /**
     * Last of the nine, 2131231575 to 2131231580; emoji_1f479, emoji_1f47a and emoji_1f47b take
     * 1581 to 1583 before emoji_1f47c returns here at 1584.
     */
    public static final int emoji_1f478 = 2131231575;
    public static final int emoji_1f478_1f3fc = 2131231577;
    public static final int emoji_1f478_1f3fd = 2131231578;
    public static final int emoji_1f478_1f3fe = 2131231579;
    public static final int emoji_1f478_1f3ff = 2131231580;
    /**
     * Block 2131231584 to 2131231589; four second-run fields, emoji_1f47d to emoji_1f480, then
     * take 1590 to 1593.
     */
    public static final int emoji_1f47c = 2131231584;
    public static final int emoji_1f47c_1f3fc = 2131231586;
    public static final int emoji_1f47c_1f3fd = 2131231587;
    public static final int emoji_1f47c_1f3fe = 2131231588;
    public static final int emoji_1f47c_1f3ff = 2131231589;
    /**
     * Chain of three bases stepping by six: 1594, 1600, 1606 for emoji_1f481, emoji_1f482 and
     * emoji_1f483 (prefix 213123), each block holding its _1f3fb partner one above the base in the
     * second run.
     */
    public static final int emoji_1f481 = 2131231594;
    public static final int emoji_1f481_1f3fc = 2131231596;
    public static final int emoji_1f481_1f3fd = 2131231597;
    public static final int emoji_1f481_1f3fe = 2131231598;
    public static final int emoji_1f481_1f3ff = 2131231599;
    /**
     * Block 2131231600 to 2131231605; 1601 is emoji_1f482_1f3fb.
     */
    public static final int emoji_1f482 = 2131231600;
    public static final int emoji_1f482_1f3fc = 2131231602;
    public static final int emoji_1f482_1f3fd = 2131231603;
    public static final int emoji_1f482_1f3fe = 2131231604;
    public static final int emoji_1f482_1f3ff = 2131231605;
    /**
     * Block 2131231606 to 2131231611; emoji_1f484 at 1612 then breaks the stride before
     * emoji_1f485 at 1613.
     */
    public static final int emoji_1f483 = 2131231606;
    public static final int emoji_1f483_1f3fc = 2131231608;
    public static final int emoji_1f483_1f3fd = 2131231609;
    public static final int emoji_1f483_1f3fe = 2131231610;
    public static final int emoji_1f483_1f3ff = 2131231611;
    /**
     * Chain 1613, 1619, 1625 for emoji_1f485, emoji_1f486 and emoji_1f487; after 1630 the second
     * run resumes with emoji_1f488 at 2131231631 and rises by one for twenty-four fields.
     */
    public static final int emoji_1f485 = 2131231613;
    public static final int emoji_1f485_1f3fc = 2131231615;
    public static final int emoji_1f485_1f3fd = 2131231616;
    public static final int emoji_1f485_1f3fe = 2131231617;
    public static final int emoji_1f485_1f3ff = 2131231618;
    /**
     * Block 2131231619 to 2131231624; 1620 is emoji_1f486_1f3fb.
     */
    public static final int emoji_1f486 = 2131231619;
    public static final int emoji_1f486_1f3fc = 2131231621;
    public static final int emoji_1f486_1f3fd = 2131231622;
    public static final int emoji_1f486_1f3fe = 2131231623;
    public static final int emoji_1f486_1f3ff = 2131231624;
    /**
     * Block 2131231625 to 2131231630; 1626 is emoji_1f487_1f3fb.
     */
    public static final int emoji_1f487 = 2131231625;
    public static final int emoji_1f487_1f3fc = 2131231627;
    public static final int emoji_1f487_1f3fd = 2131231628;
    public static final int emoji_1f487_1f3fe = 2131231629;
    public static final int emoji_1f487_1f3ff = 2131231630;
    /**
     * 2131231655 sits between emoji_1f49f at 2131231654 and emoji_1f4a1 at 2131231656.
     */
    public static final int emoji_1f4a0 = 2131231655;
    /**
     * Block 2131231665 to 2131231670, directly after emoji_1f4a9 at 1664; 1666 is
     * emoji_1f4aa_1f3fb, and emoji_1f4ab at 1671 opens a seventy-two-value stretch in the second
     * run.
     */
    public static final int emoji_1f4aa = 2131231665;
    public static final int emoji_1f4aa_1f3fc = 2131231667;
    public static final int emoji_1f4aa_1f3fd = 2131231668;
    public static final int emoji_1f4aa_1f3fe = 2131231669;
    public static final int emoji_1f4aa_1f3ff = 2131231670;
    /**
     * This value and the next, 2131231743 and 2131231744, sit between emoji_1f4f2 at 1742 and
     * emoji_1f4f5 at 1745.
     */
    public static final int emoji_1f4f3 = 2131231743;
    public static final int emoji_1f4f4 = 2131231744;
    /**
     * 2131231802 sits between emoji_1f52e at 1801 and emoji_1f530 at 1803, each closing and
     * opening a long second-run stretch.
     */
    public static final int emoji_1f52f = 2131231802;
    /**
     * Block 2131231861 to 2131231866 after emoji_1f58d at 1860; emoji_1f590_1f3fb holds 1862, and
     * the next base is 1861 + 6 = 1867.
     */
    public static final int emoji_1f590 = 2131231861;
    public static final int emoji_1f590_1f3fc = 2131231863;
    public static final int emoji_1f590_1f3fd = 2131231864;
    public static final int emoji_1f590_1f3fe = 2131231865;
    public static final int emoji_1f590_1f3ff = 2131231866;
    /**
     * Block 2131231867 to 2131231872 with 1868 held by emoji_1f595_1f3fb in the second run.
     */
    public static final int emoji_1f595 = 2131231867;
    public static final int emoji_1f595_1f3fc = 2131231869;
    public static final int emoji_1f595_1f3fd = 2131231870;
    public static final int emoji_1f595_1f3fe = 2131231871;
    public static final int emoji_1f595_1f3ff = 2131231872;
    /**
     * Unlike the blocks above, this one's _1f3fb entry at 2131231874 is declared on the next line,
     * so all six values 1873 to 1878 appear here in order; emoji_1f5a5 continues at 1879.
     */
    public static final int emoji_1f596 = 2131231873;
    public static final int emoji_1f596_1f3fb = 2131231874;
    public static final int emoji_1f596_1f3fc = 2131231875;
    public static final int emoji_1f596_1f3fd = 2131231876;
    public static final int emoji_1f596_1f3fe = 2131231877;
    public static final int emoji_1f596_1f3ff = 2131231878;
    /**
     * 2131231895 sits between emoji_1f5e3 at 1894 and emoji_1f5ef at 1896.
     */
    public static final int emoji_1f5e8 = 2131231895;
    /**
     * Chain 1973, 1979, 1985 for emoji_1f645 to emoji_1f647, right after emoji_1f644 at 1972; each
     * _1f3fb partner sits one above its base in the second run.
     */
    public static final int emoji_1f645 = 2131231973;
    public static final int emoji_1f645_1f3fc = 2131231975;
    public static final int emoji_1f645_1f3fd = 2131231976;
    public static final int emoji_1f645_1f3fe = 2131231977;
    public static final int emoji_1f645_1f3ff = 2131231978;
    /**
     * Block 2131231979 to 2131231984; 1980 is emoji_1f646_1f3fb.
     */
    public static final int emoji_1f646 = 2131231979;
    public static final int emoji_1f646_1f3fc = 2131231981;
    public static final int emoji_1f646_1f3fd = 2131231982;
    public static final int emoji_1f646_1f3fe = 2131231983;
    public static final int emoji_1f646_1f3ff = 2131231984;
    /**
     * Block 2131231985 to 2131231990; emoji_1f648, emoji_1f649 and emoji_1f64a then take 1991 to
     * 1993 before emoji_1f64b at 1994.
     */
    public static final int emoji_1f647 = 2131231985;
    public static final int emoji_1f647_1f3fc = 2131231987;
    public static final int emoji_1f647_1f3fd = 2131231988;
    public static final int emoji_1f647_1f3fe = 2131231989;
    public static final int emoji_1f647_1f3ff = 2131231990;
    /**
     * Chain of five bases stepping by six: 1994, 2000, 2006, 2012, 2018 for emoji_1f64b through
     * emoji_1f64f, ending at 2023.
     */
    public static final int emoji_1f64b = 2131231994;
    public static final int emoji_1f64b_1f3fc = 2131231996;
    public static final int emoji_1f64b_1f3fd = 2131231997;
    public static final int emoji_1f64b_1f3fe = 2131231998;
    public static final int emoji_1f64b_1f3ff = 2131231999;
    /**
     * Block 2131232000 to 2131232005; 2001 is emoji_1f64c_1f3fb.
     */
    public static final int emoji_1f64c = 2131232000;
    public static final int emoji_1f64c_1f3fc = 2131232002;
    public static final int emoji_1f64c_1f3fd = 2131232003;
    public static final int emoji_1f64c_1f3fe = 2131232004;
    public static final int emoji_1f64c_1f3ff = 2131232005;
    /**
     * Block 2131232006 to 2131232011; 2007 is emoji_1f64d_1f3fb.
     */
    public static final int emoji_1f64d = 2131232006;
    public static final int emoji_1f64d_1f3fc = 2131232008;
    public static final int emoji_1f64d_1f3fd = 2131232009;
    public static final int emoji_1f64d_1f3fe = 2131232010;
    public static final int emoji_1f64d_1f3ff = 2131232011;
    /**
     * Block 2131232012 to 2131232017; 2013 is emoji_1f64e_1f3fb.
     */
    public static final int emoji_1f64e = 2131232012;
    public static final int emoji_1f64e_1f3fc = 2131232014;
    public static final int emoji_1f64e_1f3fd = 2131232015;
    public static final int emoji_1f64e_1f3fe = 2131232016;
    public static final int emoji_1f64e_1f3ff = 2131232017;
    /**
     * Block 2131232018 to 2131232023; 2023 + 1 = 2024 is emoji_1f680, which opens thirty-five
     * consecutive values in the second run.
     */
    public static final int emoji_1f64f = 2131232018;
    public static final int emoji_1f64f_1f3fc = 2131232020;
    public static final int emoji_1f64f_1f3fd = 2131232021;
    public static final int emoji_1f64f_1f3fe = 2131232022;
    public static final int emoji_1f64f_1f3ff = 2131232023;
    /**
     * Block 2131232059 to 2131232064 after emoji_1f6a2 at 2058; 2060 is emoji_1f6a3_1f3fb and
     * emoji_1f6a4 continues at 2065.
     */
    public static final int emoji_1f6a3 = 2131232059;
    public static final int emoji_1f6a3_1f3fc = 2131232061;
    public static final int emoji_1f6a3_1f3fd = 2131232062;
    public static final int emoji_1f6a3_1f3fe = 2131232063;
    public static final int emoji_1f6a3_1f3ff = 2131232064;
    /**
     * 2131232070 sits between emoji_1f6a8 at 2069 and emoji_1f6aa at 2071.
     */
    public static final int emoji_1f6a9 = 2131232070;
    /**
     * Chain 2081, 2087, 2093 for emoji_1f6b4, emoji_1f6b5 and emoji_1f6b6, right after emoji_1f6b3
     * at 2080; emoji_1f6b7 resumes at 2099.
     */
    public static final int emoji_1f6b4 = 2131232081;
    public static final int emoji_1f6b4_1f3fc = 2131232083;
    public static final int emoji_1f6b4_1f3fd = 2131232084;
    public static final int emoji_1f6b4_1f3fe = 2131232085;
    public static final int emoji_1f6b4_1f3ff = 2131232086;
    /**
     * Block 2131232087 to 2131232092; 2088 is emoji_1f6b5_1f3fb.
     */
    public static final int emoji_1f6b5 = 2131232087;
    public static final int emoji_1f6b5_1f3fc = 2131232089;
    public static final int emoji_1f6b5_1f3fd = 2131232090;
    public static final int emoji_1f6b5_1f3fe = 2131232091;
    public static final int emoji_1f6b5_1f3ff = 2131232092;
    /**
     * Block 2131232093 to 2131232098; 2094 is emoji_1f6b6_1f3fb.
     */
    public static final int emoji_1f6b6 = 2131232093;
    public static final int emoji_1f6b6_1f3fc = 2131232095;
    public static final int emoji_1f6b6_1f3fd = 2131232096;
    public static final int emoji_1f6b6_1f3fe = 2131232097;
    public static final int emoji_1f6b6_1f3ff = 2131232098;
    /**
     * Block 2131232108 to 2131232113 after emoji_1f6bf at 2107; 2109 is emoji_1f6c0_1f3fb and
     * emoji_1f6c1 follows at 2114.
     */
    public static final int emoji_1f6c0 = 2131232108;
    public static final int emoji_1f6c0_1f3fc = 2131232110;
    public static final int emoji_1f6c0_1f3fd = 2131232111;
    public static final int emoji_1f6c0_1f3fe = 2131232112;
    public static final int emoji_1f6c0_1f3ff = 2131232113;
    /**
     * 2131232124 sits between emoji_1f6cf at 2123 and emoji_1f6e0 at 2125.
     */
    public static final int emoji_1f6d0 = 2131232124;
    /**
     * Block 2131232144 to 2131232149 after emoji_1f917 at 2143; 2145 is emoji_1f918_1f3fb and
     * emoji_1f980 at 2150 opens fifty-three consecutive values in the second run.
     */
    public static final int emoji_1f918 = 2131232144;
    public static final int emoji_1f918_1f3fc = 2131232146;
    public static final int emoji_1f918_1f3fd = 2131232147;
    public static final int emoji_1f918_1f3fe = 2131232148;
    public static final int emoji_1f918_1f3ff = 2131232149;
    /**
     * 2131232203 directly follows emoji_2615 at 2202; the next six values, 2204 to 2209, belong to
     * the emoji_261d block below, with 2205 declared in the second run.
     */
    public static final int emoji_2618 = 2131232203;
    /**
     * Block 2131232204 to 2131232209; emoji_2620 at 2210 in the second run then sits before
     * emoji_2622 here at 2211.
     */
    public static final int emoji_261d = 2131232204;
    public static final int emoji_261d_1f3fc = 2131232206;
    public static final int emoji_261d_1f3fd = 2131232207;
    public static final int emoji_261d_1f3fe = 2131232208;
    public static final int emoji_261d_1f3ff = 2131232209;
    /**
     * This and the next two lines hold 2131232211, 2131232212 and 2131232213; emoji_262a at 2214
     * continues in the second run.
     */
    public static final int emoji_2622 = 2131232211;
    public static final int emoji_2623 = 2131232212;
    public static final int emoji_2626 = 2131232213;
    /**
     * Twelve consecutive values 2131232220 through 2131232231 run down to emoji_2653, between
     * emoji_263a at 2219 and emoji_2660 at 2232.
     */
    public static final int emoji_2648 = 2131232220;
    public static final int emoji_2649 = 2131232221;
    public static final int emoji_264a = 2131232222;
    public static final int emoji_264b = 2131232223;
    public static final int emoji_264c = 2131232224;
    public static final int emoji_264d = 2131232225;
    public static final int emoji_264e = 2131232226;
    public static final int emoji_264f = 2131232227;
    public static final int emoji_2650 = 2131232228;
    public static final int emoji_2651 = 2131232229;
    public static final int emoji_2652 = 2131232230;
    public static final int emoji_2653 = 2131232231;
    /**
     * 2131232236 sits between emoji_2666 at 2235 and emoji_267b at 2237.
     */
    public static final int emoji_2668 = 2131232236;
    /**
     * This value and the next, 2131232245 and 2131232246, sit between emoji_2699 at 2244 and
     * emoji_26a0 at 2247.
     */
    public static final int emoji_269b = 2131232245;
    public static final int emoji_269c = 2131232246;
    /**
     * 2131232258 sits between emoji_26c8 at 2257 and emoji_26cf at 2259.
     */
    public static final int emoji_26ce = 2131232258;
    /**
     * 2131232263 sits between emoji_26d4 at 2262 and emoji_26ea at 2264.
     */
    public static final int emoji_26e9 = 2131232263;
    /**
     * Block 2131232273 to 2131232278 after emoji_26f8 at 2272; 2274 is emoji_26f9_1f3fb and
     * emoji_26fa continues at 2279.
     */
    public static final int emoji_26f9 = 2131232273;
    public static final int emoji_26f9_1f3fc = 2131232275;
    public static final int emoji_26f9_1f3fd = 2131232276;
    public static final int emoji_26f9_1f3fe = 2131232277;
    public static final int emoji_26f9_1f3ff = 2131232278;
    /**
     * Chain of four bases stepping by six: 2285, 2291, 2297, 2303 for emoji_270a to emoji_270d,
     * after emoji_2709 at 2284; emoji_270f resumes at 2309.
     */
    public static final int emoji_270a = 2131232285;
    public static final int emoji_270a_1f3fc = 2131232287;
    public static final int emoji_270a_1f3fd = 2131232288;
    public static final int emoji_270a_1f3fe = 2131232289;
    public static final int emoji_270a_1f3ff = 2131232290;
    /**
     * Block 2131232291 to 2131232296; 2292 is emoji_270b_1f3fb.
     */
    public static final int emoji_270b = 2131232291;
    public static final int emoji_270b_1f3fc = 2131232293;
    public static final int emoji_270b_1f3fd = 2131232294;
    public static final int emoji_270b_1f3fe = 2131232295;
    public static final int emoji_270b_1f3ff = 2131232296;
    /**
     * Block 2131232297 to 2131232302; 2298 is emoji_270c_1f3fb.
     */
    public static final int emoji_270c = 2131232297;
    public static final int emoji_270c_1f3fc = 2131232299;
    public static final int emoji_270c_1f3fd = 2131232300;
    public static final int emoji_270c_1f3fe = 2131232301;
    public static final int emoji_270c_1f3ff = 2131232302;
    /**
     * Block 2131232303 to 2131232308; 2304 is emoji_270d_1f3fb.
     */
    public static final int emoji_270d = 2131232303;
    public static final int emoji_270d_1f3fc = 2131232305;
    public static final int emoji_270d_1f3fd = 2131232306;
    public static final int emoji_270d_1f3fe = 2131232307;
    public static final int emoji_270d_1f3ff = 2131232308;
    /**
     * 2131232314 sits between emoji_271d at 2313 and emoji_2728 at 2315.
     */
    public static final int emoji_2721 = 2131232314;
    /**
     * 2131232317 sits between emoji_2733 at 2316 and emoji_2744 at 2318.
     */
    public static final int emoji_2734 = 2131232317;
    /**
     * 2131232333 sits between emoji_27b0 at 2332 and emoji_2934 at 2334.
     */
    public static final int emoji_27bf = 2131232333;
    /**
     * 2131232344 sits between emoji_3030 at 2343 and emoji_3297 at 2345.
     */
    public static final int emoji_303d = 2131232344;
    /**
     * 2131232347 is one above emoji_3299 at 2346, the highest value of the second run, so from
     * here upward the first run holds every value up to 2365.
     */
    public static final int emoji_871 = 2131232347;
    /**
     * Eighteen consecutive values 2131232348 through 2131232365 run to emoji_x; each _focus field
     * is one above its partner, as 2348 and 2349 here, while emoji_flags at 2350 has no _focus
     * field so emoji_food follows at 2351.
     */
    public static final int emoji_activity = 2131232348;
    public static final int emoji_activity_focus = 2131232349;
    /**
     * 2131232350 is one above emoji_activity_focus and one below emoji_food, with no _focus entry
     * of its own between.
     */
    public static final int emoji_flags = 2131232350;
    /**
     * Pairs of plain and _focus values step by two from here: food 2351/2352, nature 2353/2354,
     * objects 2355/2356, people 2357/2358.
     */
    public static final int emoji_food = 2131232351;
    public static final int emoji_food_focus = 2131232352;
    public static final int emoji_nature = 2131232353;
    public static final int emoji_nature_focus = 2131232354;
    public static final int emoji_objects = 2131232355;
    public static final int emoji_objects_focus = 2131232356;
    public static final int emoji_people = 2131232357;
    public static final int emoji_people_focus = 2131232358;
    /**
     * Pairs continue: recent 2359/2360, symbols 2361/2362, travel 2363/2364.
     */
    public static final int emoji_recent = 2131232359;
    public static final int emoji_recent_focus = 2131232360;
    public static final int emoji_symbols = 2131232361;
    public static final int emoji_symbols_focus = 2131232362;
    public static final int emoji_travel = 2131232363;
    public static final int emoji_travel_focus = 2131232364;
    /**
     * 2131232365 ends the eighteen-value block; the next value declared in this class is 2376,
     * held by ic_action_keyboard on the last line.
     */
    public static final int emoji_x = 2131232365;
    /**
     * 2131232377 is one above ic_action_keyboard at 2376, declared at the end of the class, so
     * these two form a consecutive pair that the source order splits.
     */
    public static final int ic_action_send_now = 2131232377;
    /**
     * 2131232435 stands alone, with the nearest declared values 58 below (2377) and 28 above
     * (2463).
     */
    public static final int keyboard_background_holo = 2131232435;
    /**
     * Thirty consecutive values 2131232463 through 2131232492 run to
     * orca_emoji_more_front_pressed; each _pressed field is one above its _normal partner, as 2463
     * and 2464 here.
     */
    public static final int orca_attach_camera_normal = 2131232463;
    public static final int orca_attach_camera_pressed = 2131232464;
    public static final int orca_attach_location_normal = 2131232465;
    public static final int orca_attach_location_pressed = 2131232466;
    /**
     * Photo pair 2467/2468 closes the three attach pairs that began at 2463.
     */
    public static final int orca_attach_photo_normal = 2131232467;
    public static final int orca_attach_photo_pressed = 2131232468;
    /**
     * This value and the next, 2131232469 and 2131232470, sit between the attach pairs and the
     * divider pair.
     */
    public static final int orca_attachments_arrow = 2131232469;
    public static final int orca_attachments_arrow_reversed = 2131232470;
    /**
     * Divider pair 2131232471 and 2131232472.
     */
    public static final int orca_composer_divider_horizontal = 2131232471;
    public static final int orca_composer_divider_vertical = 2131232472;
    /**
     * Four values 2473 to 2476 (prefix 21312), active normal and pressed first, then plain normal
     * and pressed.
     */
    public static final int orca_composer_popup_active_normal = 2131232473;
    public static final int orca_composer_popup_active_pressed = 2131232474;
    public static final int orca_composer_popup_normal = 2131232475;
    public static final int orca_composer_popup_pressed = 2131232476;
    /**
     * Four tab values 2477 to 2480 in the order plain, active, dark, pressed.
     */
    public static final int orca_composer_tab = 2131232477;
    public static final int orca_composer_tab_active = 2131232478;
    public static final int orca_composer_tab_dark = 2131232479;
    public static final int orca_composer_tab_pressed = 2131232480;
    /**
     * 2131232481 sits between the tab values and the backspace values.
     */
    public static final int orca_composer_top_divider = 2131232481;
    /**
     * Three values 2482 to 2484 in the order back normal, front normal, front pressed.
     */
    public static final int orca_emoji_backspace_back_normal = 2131232482;
    public static final int orca_emoji_backspace_front_normal = 2131232483;
    public static final int orca_emoji_backspace_front_pressed = 2131232484;
    /**
     * Five category values 2485 to 2489.
     */
    public static final int orca_emoji_category_cars = 2131232485;
    public static final int orca_emoji_category_nature = 2131232486;
    public static final int orca_emoji_category_objects = 2131232487;
    public static final int orca_emoji_category_people = 2131232488;
    public static final int orca_emoji_category_punctuation = 2131232489;
    /**
     * Last three of the thirty-value block, 2490 to 2492; the next declared value is 2501, so 2493
     * to 2500 are held by no field here.
     */
    public static final int orca_emoji_more_back_normal = 2131232490;
    public static final int orca_emoji_more_front_normal = 2131232491;
    public static final int orca_emoji_more_front_pressed = 2131232492;
    /**
     * Eight consecutive values 2131232501 through 2131232508, ending at selector_emoji_travel;
     * smiley, declared on the last line, takes the next value 2509.
     */
    public static final int selector_emoji_activity = 2131232501;
    public static final int selector_emoji_food = 2131232502;
    public static final int selector_emoji_nature = 2131232503;
    public static final int selector_emoji_objects = 2131232504;
    public static final int selector_emoji_people = 2131232505;
    public static final int selector_emoji_recent = 2131232506;
    public static final int selector_emoji_symbols = 2131232507;
    public static final int selector_emoji_travel = 2131232508;
    /**
     * 2131232515 is the largest value in the class; Integer.MAX_VALUE is 2147483647, leaving
     * 16251132 of headroom above it.
     */
    public static final int sym_keyboard_delete_holo_dark = 2131232515;
    /**
     * Start of the second rising run and the smallest value in the class, 2131230983; the twelve
     * fields from here to emoji_0039 run 983 to 994 (prefix 21312309) without a break.
     */
    public static final int emoji_0023 = 2131230983;
    public static final int emoji_002a_20e3 = 2131230984;
    /**
     * Ten consecutive values 2131230985 through 2131230994 for emoji_0030 to emoji_0039, so
     * emoji_0030 + n equals the field with the final digit n for n from 0 to 9 (0030 at 985, 0035
     * at 990, 0039 at 994).
     */
    public static final int emoji_0030 = 2131230985;
    public static final int emoji_0031 = 2131230986;
    public static final int emoji_0032 = 2131230987;
    public static final int emoji_0033 = 2131230988;
    public static final int emoji_0034 = 2131230989;
    public static final int emoji_0035 = 2131230990;
    public static final int emoji_0036 = 2131230991;
    public static final int emoji_0037 = 2131230992;
    public static final int emoji_0038 = 2131230993;
    public static final int emoji_0039 = 2131230994;
    /**
     * This value and the next, 2131230995 and 2131230996, are followed in value order by
     * emoji_1655 at 997 from the first run.
     */
    public static final int emoji_00a9 = 2131230995;
    public static final int emoji_00ae = 2131230996;
    /**
     * Two values 2131230998 and 2131230999, then emoji_1f170 reaches 2131231000.
     */
    public static final int emoji_1f004 = 2131230998;
    public static final int emoji_1f0cf = 2131230999;
    /**
     * Values rise by one from 1000 to 1007 up to emoji_1f193, then 1008 is emoji_1f194 in the
     * first run.
     */
    public static final int emoji_1f170 = 2131231000;
    public static final int emoji_1f171 = 2131231001;
    public static final int emoji_1f17e = 2131231002;
    public static final int emoji_1f17f = 2131231003;
    public static final int emoji_1f18e = 2131231004;
    public static final int emoji_1f191 = 2131231005;
    public static final int emoji_1f192 = 2131231006;
    public static final int emoji_1f193 = 2131231007;
    /**
     * Values 1009 to 1013 up to emoji_1f199, then 1014 is emoji_1f19a in the first run.
     */
    public static final int emoji_1f195 = 2131231009;
    public static final int emoji_1f196 = 2131231010;
    public static final int emoji_1f197 = 2131231011;
    public static final int emoji_1f198 = 2131231012;
    public static final int emoji_1f199 = 2131231013;
    /**
     * This value and the next, 2131231015 and 2131231016, are followed by emoji_1f21a at 1017 and
     * emoji_1f22f at 1018 from the first run.
     */
    public static final int emoji_1f201 = 2131231015;
    public static final int emoji_1f202 = 2131231016;
    /**
     * Three values 1019 to 1021, then the first run holds 1022 to 1025.
     */
    public static final int emoji_1f232 = 2131231019;
    public static final int emoji_1f233 = 2131231020;
    public static final int emoji_1f234 = 2131231021;
    /**
     * 2131231026 sits between emoji_1f238 at 1025 and emoji_1f23a at 1027.
     */
    public static final int emoji_1f239 = 2131231026;
    /**
     * 2131231028 sits between emoji_1f23a at 1027 and emoji_1f251 at 1029.
     */
    public static final int emoji_1f250 = 2131231028;
    /**
     * Sixteen consecutive values 2131231030 through 2131231045 run to emoji_1f30f; 1046 is
     * emoji_1f310 in the first run.
     */
    public static final int emoji_1f300 = 2131231030;
    public static final int emoji_1f301 = 2131231031;
    public static final int emoji_1f302 = 2131231032;
    public static final int emoji_1f303 = 2131231033;
    public static final int emoji_1f304 = 2131231034;
    public static final int emoji_1f305 = 2131231035;
    public static final int emoji_1f306 = 2131231036;
    public static final int emoji_1f307 = 2131231037;
    public static final int emoji_1f308 = 2131231038;
    public static final int emoji_1f309 = 2131231039;
    public static final int emoji_1f30a = 2131231040;
    public static final int emoji_1f30b = 2131231041;
    public static final int emoji_1f30c = 2131231042;
    public static final int emoji_1f30d = 2131231043;
    public static final int emoji_1f30e = 2131231044;
    public static final int emoji_1f30f = 2131231045;
    /**
     * Fifteen consecutive values 2131231047 through 2131231061 run to emoji_1f31f; 1062 is
     * emoji_1f320 in the first run.
     */
    public static final int emoji_1f311 = 2131231047;
    public static final int emoji_1f312 = 2131231048;
    public static final int emoji_1f313 = 2131231049;
    public static final int emoji_1f314 = 2131231050;
    public static final int emoji_1f315 = 2131231051;
    public static final int emoji_1f316 = 2131231052;
    public static final int emoji_1f317 = 2131231053;
    public static final int emoji_1f318 = 2131231054;
    public static final int emoji_1f319 = 2131231055;
    public static final int emoji_1f31a = 2131231056;
    public static final int emoji_1f31b = 2131231057;
    public static final int emoji_1f31c = 2131231058;
    public static final int emoji_1f31d = 2131231059;
    public static final int emoji_1f31e = 2131231060;
    public static final int emoji_1f31f = 2131231061;
    /**
     * From here values rise by one from 2131231063 to 2131231160 at emoji_1f384, with no first-run
     * entry between them.
     */
    public static final int emoji_1f321 = 2131231063;
    public static final int emoji_1f324 = 2131231064;
    public static final int emoji_1f325 = 2131231065;
    public static final int emoji_1f326 = 2131231066;
    public static final int emoji_1f327 = 2131231067;
    public static final int emoji_1f328 = 2131231068;
    public static final int emoji_1f329 = 2131231069;
    public static final int emoji_1f32a = 2131231070;
    public static final int emoji_1f32b = 2131231071;
    public static final int emoji_1f32c = 2131231072;
    public static final int emoji_1f32d = 2131231073;
    public static final int emoji_1f32e = 2131231074;
    public static final int emoji_1f32f = 2131231075;
    public static final int emoji_1f330 = 2131231076;
    public static final int emoji_1f331 = 2131231077;
    public static final int emoji_1f332 = 2131231078;
    public static final int emoji_1f333 = 2131231079;
    public static final int emoji_1f334 = 2131231080;
    public static final int emoji_1f335 = 2131231081;
    public static final int emoji_1f336 = 2131231082;
    public static final int emoji_1f337 = 2131231083;
    public static final int emoji_1f338 = 2131231084;
    public static final int emoji_1f339 = 2131231085;
    public static final int emoji_1f33a = 2131231086;
    public static final int emoji_1f33b = 2131231087;
    public static final int emoji_1f33c = 2131231088;
    public static final int emoji_1f33d = 2131231089;
    public static final int emoji_1f33e = 2131231090;
    public static final int emoji_1f33f = 2131231091;
    public static final int emoji_1f340 = 2131231092;
    public static final int emoji_1f341 = 2131231093;
    public static final int emoji_1f342 = 2131231094;
    public static final int emoji_1f343 = 2131231095;
    public static final int emoji_1f344 = 2131231096;
    public static final int emoji_1f345 = 2131231097;
    public static final int emoji_1f346 = 2131231098;
    public static final int emoji_1f347 = 2131231099;
    public static final int emoji_1f348 = 2131231100;
    public static final int emoji_1f349 = 2131231101;
    public static final int emoji_1f34a = 2131231102;
    public static final int emoji_1f34b = 2131231103;
    public static final int emoji_1f34c = 2131231104;
    public static final int emoji_1f34d = 2131231105;
    public static final int emoji_1f34e = 2131231106;
    public static final int emoji_1f34f = 2131231107;
    public static final int emoji_1f350 = 2131231108;
    public static final int emoji_1f351 = 2131231109;
    public static final int emoji_1f352 = 2131231110;
    public static final int emoji_1f353 = 2131231111;
    public static final int emoji_1f354 = 2131231112;
    public static final int emoji_1f355 = 2131231113;
    public static final int emoji_1f356 = 2131231114;
    public static final int emoji_1f357 = 2131231115;
    public static final int emoji_1f358 = 2131231116;
    public static final int emoji_1f359 = 2131231117;
    public static final int emoji_1f35a = 2131231118;
    public static final int emoji_1f35b = 2131231119;
    public static final int emoji_1f35c = 2131231120;
    public static final int emoji_1f35d = 2131231121;
    public static final int emoji_1f35e = 2131231122;
    public static final int emoji_1f35f = 2131231123;
    public static final int emoji_1f360 = 2131231124;
    public static final int emoji_1f361 = 2131231125;
    public static final int emoji_1f362 = 2131231126;
    public static final int emoji_1f363 = 2131231127;
    public static final int emoji_1f364 = 2131231128;
    public static final int emoji_1f365 = 2131231129;
    public static final int emoji_1f366 = 2131231130;
    public static final int emoji_1f367 = 2131231131;
    public static final int emoji_1f368 = 2131231132;
    public static final int emoji_1f369 = 2131231133;
    public static final int emoji_1f36a = 2131231134;
    public static final int emoji_1f36b = 2131231135;
    public static final int emoji_1f36c = 2131231136;
    public static final int emoji_1f36d = 2131231137;
    public static final int emoji_1f36e = 2131231138;
    public static final int emoji_1f36f = 2131231139;
    public static final int emoji_1f370 = 2131231140;
    public static final int emoji_1f371 = 2131231141;
    public static final int emoji_1f372 = 2131231142;
    public static final int emoji_1f373 = 2131231143;
    public static final int emoji_1f374 = 2131231144;
    public static final int emoji_1f375 = 2131231145;
    public static final int emoji_1f376 = 2131231146;
    public static final int emoji_1f377 = 2131231147;
    public static final int emoji_1f378 = 2131231148;
    public static final int emoji_1f379 = 2131231149;
    public static final int emoji_1f37a = 2131231150;
    public static final int emoji_1f37b = 2131231151;
    public static final int emoji_1f37c = 2131231152;
    public static final int emoji_1f37d = 2131231153;
    public static final int emoji_1f37e = 2131231154;
    public static final int emoji_1f37f = 2131231155;
    public static final int emoji_1f380 = 2131231156;
    public static final int emoji_1f381 = 2131231157;
    public static final int emoji_1f382 = 2131231158;
    public static final int emoji_1f383 = 2131231159;
    /**
     * 2131231160 is one below emoji_1f385 at 1161 in the first run.
     */
    public static final int emoji_1f384 = 2131231160;
    /**
     * 2131231162 fills the gap between emoji_1f385 at 1161 and emoji_1f385_1f3fc at 1163, both
     * declared in the first run.
     */
    public static final int emoji_1f385_1f3fb = 2131231162;
    /**
     * Values rise by one from 1167 to 1188 at emoji_1f3a0; 1189 is emoji_1f3a1 in the first run.
     */
    public static final int emoji_1f386 = 2131231167;
    public static final int emoji_1f387 = 2131231168;
    public static final int emoji_1f388 = 2131231169;
    public static final int emoji_1f389 = 2131231170;
    public static final int emoji_1f38a = 2131231171;
    public static final int emoji_1f38b = 2131231172;
    public static final int emoji_1f38c = 2131231173;
    public static final int emoji_1f38d = 2131231174;
    public static final int emoji_1f38e = 2131231175;
    public static final int emoji_1f38f = 2131231176;
    public static final int emoji_1f390 = 2131231177;
    public static final int emoji_1f391 = 2131231178;
    public static final int emoji_1f392 = 2131231179;
    public static final int emoji_1f393 = 2131231180;
    public static final int emoji_1f396 = 2131231181;
    public static final int emoji_1f397 = 2131231182;
    public static final int emoji_1f399 = 2131231183;
    public static final int emoji_1f39a = 2131231184;
    public static final int emoji_1f39b = 2131231185;
    public static final int emoji_1f39e = 2131231186;
    public static final int emoji_1f39f = 2131231187;
    /**
     * 2131231188 sits one below emoji_1f3a1 at 1189.
     */
    public static final int emoji_1f3a0 = 2131231188;
    /**
     * Values rise from 1190 to 1208 at emoji_1f3b4; 1209 and 1210 are in the first run.
     */
    public static final int emoji_1f3a2 = 2131231190;
    public static final int emoji_1f3a3 = 2131231191;
    public static final int emoji_1f3a4 = 2131231192;
    public static final int emoji_1f3a5 = 2131231193;
    public static final int emoji_1f3a6 = 2131231194;
    public static final int emoji_1f3a7 = 2131231195;
    public static final int emoji_1f3a8 = 2131231196;
    public static final int emoji_1f3a9 = 2131231197;
    public static final int emoji_1f3aa = 2131231198;
    public static final int emoji_1f3ab = 2131231199;
    public static final int emoji_1f3ac = 2131231200;
    public static final int emoji_1f3ad = 2131231201;
    public static final int emoji_1f3ae = 2131231202;
    public static final int emoji_1f3af = 2131231203;
    public static final int emoji_1f3b0 = 2131231204;
    public static final int emoji_1f3b1 = 2131231205;
    public static final int emoji_1f3b2 = 2131231206;
    public static final int emoji_1f3b3 = 2131231207;
    public static final int emoji_1f3b4 = 2131231208;
    /**
     * Values rise from 1211 to 1222 at emoji_1f3c2; 1223 is emoji_1f3c3 in the first run.
     */
    public static final int emoji_1f3b7 = 2131231211;
    public static final int emoji_1f3b8 = 2131231212;
    public static final int emoji_1f3b9 = 2131231213;
    public static final int emoji_1f3ba = 2131231214;
    public static final int emoji_1f3bb = 2131231215;
    public static final int emoji_1f3bc = 2131231216;
    public static final int emoji_1f3bd = 2131231217;
    public static final int emoji_1f3be = 2131231218;
    public static final int emoji_1f3bf = 2131231219;
    public static final int emoji_1f3c0 = 2131231220;
    public static final int emoji_1f3c1 = 2131231221;
    public static final int emoji_1f3c2 = 2131231222;
    /**
     * 2131231224 fills the gap between emoji_1f3c3 at 1223 and emoji_1f3c3_1f3fc at 1225.
     */
    public static final int emoji_1f3c3_1f3fb = 2131231224;
    /**
     * 2131231230 fills the gap between emoji_1f3c4 at 1229 and emoji_1f3c4_1f3fc at 1231.
     */
    public static final int emoji_1f3c4_1f3fb = 2131231230;
    /**
     * This value and the next, 1235 and 1236, sit between the emoji_1f3c4 block ending at 1234 and
     * emoji_1f3c7 at 1237.
     */
    public static final int emoji_1f3c5 = 2131231235;
    public static final int emoji_1f3c6 = 2131231236;
    /**
     * 2131231238 fills the gap between emoji_1f3c7 at 1237 and emoji_1f3c7_1f3fc at 1239.
     */
    public static final int emoji_1f3c7_1f3fb = 2131231238;
    /**
     * This value and the next, 1243 and 1244, sit between the emoji_1f3c7 block ending at 1242 and
     * emoji_1f3ca at 1245.
     */
    public static final int emoji_1f3c8 = 2131231243;
    public static final int emoji_1f3c9 = 2131231244;
    /**
     * 2131231246 is one above emoji_1f3ca at 1245.
     */
    public static final int emoji_1f3ca_1f3fb = 2131231246;
    /**
     * 2131231252 is one above emoji_1f3cb at 1251.
     */
    public static final int emoji_1f3cb_1f3fb = 2131231252;
    /**
     * Values rise from 1257 to 1283 at emoji_1f3e6; 1284 is emoji_1f3e7 in the first run.
     */
    public static final int emoji_1f3cc = 2131231257;
    public static final int emoji_1f3cd = 2131231258;
    public static final int emoji_1f3ce = 2131231259;
    public static final int emoji_1f3cf = 2131231260;
    public static final int emoji_1f3d0 = 2131231261;
    public static final int emoji_1f3d1 = 2131231262;
    public static final int emoji_1f3d2 = 2131231263;
    public static final int emoji_1f3d3 = 2131231264;
    public static final int emoji_1f3d4 = 2131231265;
    public static final int emoji_1f3d5 = 2131231266;
    public static final int emoji_1f3d6 = 2131231267;
    public static final int emoji_1f3d7 = 2131231268;
    public static final int emoji_1f3d8 = 2131231269;
    public static final int emoji_1f3d9 = 2131231270;
    public static final int emoji_1f3da = 2131231271;
    public static final int emoji_1f3db = 2131231272;
    public static final int emoji_1f3dc = 2131231273;
    public static final int emoji_1f3dd = 2131231274;
    public static final int emoji_1f3de = 2131231275;
    public static final int emoji_1f3df = 2131231276;
    public static final int emoji_1f3e0 = 2131231277;
    public static final int emoji_1f3e1 = 2131231278;
    public static final int emoji_1f3e2 = 2131231279;
    public static final int emoji_1f3e3 = 2131231280;
    public static final int emoji_1f3e4 = 2131231281;
    public static final int emoji_1f3e5 = 2131231282;
    public static final int emoji_1f3e6 = 2131231283;
    /**
     * Values rise from 1285 to 1300 at emoji_1f3fa; 1301 to 1305 are in the first run.
     */
    public static final int emoji_1f3e8 = 2131231285;
    public static final int emoji_1f3e9 = 2131231286;
    public static final int emoji_1f3ea = 2131231287;
    public static final int emoji_1f3eb = 2131231288;
    public static final int emoji_1f3ec = 2131231289;
    public static final int emoji_1f3ed = 2131231290;
    public static final int emoji_1f3ee = 2131231291;
    public static final int emoji_1f3ef = 2131231292;
    public static final int emoji_1f3f0 = 2131231293;
    public static final int emoji_1f3f3 = 2131231294;
    public static final int emoji_1f3f4 = 2131231295;
    public static final int emoji_1f3f5 = 2131231296;
    public static final int emoji_1f3f7 = 2131231297;
    public static final int emoji_1f3f8 = 2131231298;
    public static final int emoji_1f3f9 = 2131231299;
    public static final int emoji_1f3fa = 2131231300;
    /**
     * Sixty-six consecutive values 2131231306 through 2131231371 run to emoji_1f441; 1372 is
     * emoji_1f442 in the first run.
     */
    public static final int emoji_1f400 = 2131231306;
    public static final int emoji_1f401 = 2131231307;
    public static final int emoji_1f402 = 2131231308;
    public static final int emoji_1f403 = 2131231309;
    public static final int emoji_1f404 = 2131231310;
    public static final int emoji_1f405 = 2131231311;
    public static final int emoji_1f406 = 2131231312;
    public static final int emoji_1f407 = 2131231313;
    public static final int emoji_1f408 = 2131231314;
    public static final int emoji_1f409 = 2131231315;
    public static final int emoji_1f40a = 2131231316;
    public static final int emoji_1f40b = 2131231317;
    public static final int emoji_1f40c = 2131231318;
    public static final int emoji_1f40d = 2131231319;
    public static final int emoji_1f40e = 2131231320;
    public static final int emoji_1f40f = 2131231321;
    public static final int emoji_1f410 = 2131231322;
    public static final int emoji_1f411 = 2131231323;
    public static final int emoji_1f412 = 2131231324;
    public static final int emoji_1f413 = 2131231325;
    public static final int emoji_1f414 = 2131231326;
    public static final int emoji_1f415 = 2131231327;
    public static final int emoji_1f416 = 2131231328;
    public static final int emoji_1f417 = 2131231329;
    public static final int emoji_1f418 = 2131231330;
    public static final int emoji_1f419 = 2131231331;
    public static final int emoji_1f41a = 2131231332;
    public static final int emoji_1f41b = 2131231333;
    public static final int emoji_1f41c = 2131231334;
    public static final int emoji_1f41d = 2131231335;
    public static final int emoji_1f41e = 2131231336;
    public static final int emoji_1f41f = 2131231337;
    public static final int emoji_1f420 = 2131231338;
    public static final int emoji_1f421 = 2131231339;
    public static final int emoji_1f422 = 2131231340;
    public static final int emoji_1f423 = 2131231341;
    public static final int emoji_1f424 = 2131231342;
    public static final int emoji_1f425 = 2131231343;
    public static final int emoji_1f426 = 2131231344;
    public static final int emoji_1f427 = 2131231345;
    public static final int emoji_1f428 = 2131231346;
    public static final int emoji_1f429 = 2131231347;
    public static final int emoji_1f42a = 2131231348;
    public static final int emoji_1f42b = 2131231349;
    public static final int emoji_1f42c = 2131231350;
    public static final int emoji_1f42d = 2131231351;
    public static final int emoji_1f42e = 2131231352;
    public static final int emoji_1f42f = 2131231353;
    public static final int emoji_1f430 = 2131231354;
    public static final int emoji_1f431 = 2131231355;
    public static final int emoji_1f432 = 2131231356;
    public static final int emoji_1f433 = 2131231357;
    public static final int emoji_1f434 = 2131231358;
    public static final int emoji_1f435 = 2131231359;
    public static final int emoji_1f436 = 2131231360;
    public static final int emoji_1f437 = 2131231361;
    public static final int emoji_1f438 = 2131231362;
    public static final int emoji_1f439 = 2131231363;
    public static final int emoji_1f43a = 2131231364;
    public static final int emoji_1f43b = 2131231365;
    public static final int emoji_1f43c = 2131231366;
    public static final int emoji_1f43d = 2131231367;
    public static final int emoji_1f43e = 2131231368;
    public static final int emoji_1f43f = 2131231369;
    public static final int emoji_1f440 = 2131231370;
    public static final int emoji_1f441 = 2131231371;
    /**
     * Each of these fifteen _1f3fb fields is one above its base in the first run, so most step by
     * six (1373, 1379, then 1387 onward); only between the second and third are emoji_1f444 and
     * emoji_1f445 declared.
     */
    public static final int emoji_1f442_1f3fb = 2131231373;
    public static final int emoji_1f443_1f3fb = 2131231379;
    /**
     * This value and the next, 1384 and 1385, sit between the emoji_1f443 block ending at 1383 and
     * emoji_1f446 at 1386.
     */
    public static final int emoji_1f444 = 2131231384;
    public static final int emoji_1f445 = 2131231385;
    public static final int emoji_1f446_1f3fb = 2131231387;
    public static final int emoji_1f447_1f3fb = 2131231393;
    public static final int emoji_1f448_1f3fb = 2131231399;
    public static final int emoji_1f449_1f3fb = 2131231405;
    public static final int emoji_1f44a_1f3fb = 2131231411;
    public static final int emoji_1f44b_1f3fb = 2131231417;
    public static final int emoji_1f44c_1f3fb = 2131231423;
    public static final int emoji_1f44d_1f3fb = 2131231429;
    public static final int emoji_1f44e_1f3fb = 2131231435;
    public static final int emoji_1f44f_1f3fb = 2131231441;
    /**
     * 2131231447 is one above emoji_1f450 at 1446, the last of the eleven bases stepping by six.
     */
    public static final int emoji_1f450_1f3fb = 2131231447;
    /**
     * Twenty-one consecutive values 2131231452 through 2131231472 run to emoji_1f465; 1473 is
     * emoji_1f466 in the first run.
     */
    public static final int emoji_1f451 = 2131231452;
    public static final int emoji_1f452 = 2131231453;
    public static final int emoji_1f453 = 2131231454;
    public static final int emoji_1f454 = 2131231455;
    public static final int emoji_1f455 = 2131231456;
    public static final int emoji_1f456 = 2131231457;
    public static final int emoji_1f457 = 2131231458;
    public static final int emoji_1f458 = 2131231459;
    public static final int emoji_1f459 = 2131231460;
    public static final int emoji_1f45a = 2131231461;
    public static final int emoji_1f45b = 2131231462;
    public static final int emoji_1f45c = 2131231463;
    public static final int emoji_1f45d = 2131231464;
    public static final int emoji_1f45e = 2131231465;
    public static final int emoji_1f45f = 2131231466;
    public static final int emoji_1f460 = 2131231467;
    public static final int emoji_1f461 = 2131231468;
    public static final int emoji_1f462 = 2131231469;
    public static final int emoji_1f463 = 2131231470;
    public static final int emoji_1f464 = 2131231471;
    public static final int emoji_1f465 = 2131231472;
    /**
     * These _1f3fb values 1474, 1480 and 1486 step by six; the next one, emoji_1f469_1f3fb at
     * 1504, is eighteen higher because the twelve joined-name fields at 1491 to 1502 lie between.
     */
    public static final int emoji_1f466_1f3fb = 2131231474;
    public static final int emoji_1f467_1f3fb = 2131231480;
    public static final int emoji_1f468_1f3fb = 2131231486;
    /**
     * 2131231504 is one above emoji_1f469 at 1503.
     */
    public static final int emoji_1f469_1f3fb = 2131231504;
    /**
     * Four consecutive values 1516 to 1519, after the seven-value joined-name block ending at 1515
     * and before emoji_1f46e at 1520.
     */
    public static final int emoji_1f46a = 2131231516;
    public static final int emoji_1f46b = 2131231517;
    public static final int emoji_1f46c = 2131231518;
    public static final int emoji_1f46d = 2131231519;
    /**
     * 2131231521 is one above emoji_1f46e at 1520.
     */
    public static final int emoji_1f46e_1f3fb = 2131231521;
    /**
     * 2131231526 sits between the emoji_1f46e block ending at 1525 and emoji_1f470 at 1527.
     */
    public static final int emoji_1f46f = 2131231526;
    /**
     * Nine _1f3fb values stepping by six, 1528 through 1576, each one above its base in the first
     * run.
     */
    public static final int emoji_1f470_1f3fb = 2131231528;
    public static final int emoji_1f471_1f3fb = 2131231534;
    public static final int emoji_1f472_1f3fb = 2131231540;
    public static final int emoji_1f473_1f3fb = 2131231546;
    public static final int emoji_1f474_1f3fb = 2131231552;
    public static final int emoji_1f475_1f3fb = 2131231558;
    public static final int emoji_1f476_1f3fb = 2131231564;
    public static final int emoji_1f477_1f3fb = 2131231570;
    public static final int emoji_1f478_1f3fb = 2131231576;
    /**
     * Three values 1581 to 1583 sit between the emoji_1f478 block ending at 1580 and emoji_1f47c
     * at 1584.
     */
    public static final int emoji_1f479 = 2131231581;
    public static final int emoji_1f47a = 2131231582;
    public static final int emoji_1f47b = 2131231583;
    /**
     * 2131231585 is one above emoji_1f47c at 1584.
     */
    public static final int emoji_1f47c_1f3fb = 2131231585;
    /**
     * Four values 1590 to 1593 sit between the emoji_1f47c block ending at 1589 and emoji_1f481 at
     * 1594.
     */
    public static final int emoji_1f47d = 2131231590;
    public static final int emoji_1f47e = 2131231591;
    public static final int emoji_1f47f = 2131231592;
    public static final int emoji_1f480 = 2131231593;
    /**
     * Values 1595, 1601 and 1607 step by six, each one above its base.
     */
    public static final int emoji_1f481_1f3fb = 2131231595;
    public static final int emoji_1f482_1f3fb = 2131231601;
    public static final int emoji_1f483_1f3fb = 2131231607;
    /**
     * 2131231612 sits between the emoji_1f483 block ending at 1611 and emoji_1f485 at 1613.
     */
    public static final int emoji_1f484 = 2131231612;
    /**
     * Values 1614, 1620 and 1626 step by six, each one above its base.
     */
    public static final int emoji_1f485_1f3fb = 2131231614;
    public static final int emoji_1f486_1f3fb = 2131231620;
    public static final int emoji_1f487_1f3fb = 2131231626;
    /**
     * Twenty-four consecutive values 2131231631 through 2131231654 run to emoji_1f49f; 1655 is
     * emoji_1f4a0 in the first run.
     */
    public static final int emoji_1f488 = 2131231631;
    public static final int emoji_1f489 = 2131231632;
    public static final int emoji_1f48a = 2131231633;
    public static final int emoji_1f48b = 2131231634;
    public static final int emoji_1f48c = 2131231635;
    public static final int emoji_1f48d = 2131231636;
    public static final int emoji_1f48e = 2131231637;
    public static final int emoji_1f48f = 2131231638;
    public static final int emoji_1f490 = 2131231639;
    public static final int emoji_1f491 = 2131231640;
    public static final int emoji_1f492 = 2131231641;
    public static final int emoji_1f493 = 2131231642;
    public static final int emoji_1f494 = 2131231643;
    public static final int emoji_1f495 = 2131231644;
    public static final int emoji_1f496 = 2131231645;
    public static final int emoji_1f497 = 2131231646;
    public static final int emoji_1f498 = 2131231647;
    public static final int emoji_1f499 = 2131231648;
    public static final int emoji_1f49a = 2131231649;
    public static final int emoji_1f49b = 2131231650;
    public static final int emoji_1f49c = 2131231651;
    public static final int emoji_1f49d = 2131231652;
    public static final int emoji_1f49e = 2131231653;
    public static final int emoji_1f49f = 2131231654;
    /**
     * Nine values 1656 to 1664 up to emoji_1f4a9; 1665 is emoji_1f4aa in the first run.
     */
    public static final int emoji_1f4a1 = 2131231656;
    public static final int emoji_1f4a2 = 2131231657;
    public static final int emoji_1f4a3 = 2131231658;
    public static final int emoji_1f4a4 = 2131231659;
    public static final int emoji_1f4a5 = 2131231660;
    public static final int emoji_1f4a6 = 2131231661;
    public static final int emoji_1f4a7 = 2131231662;
    public static final int emoji_1f4a8 = 2131231663;
    public static final int emoji_1f4a9 = 2131231664;
    /**
     * 2131231666 is one above emoji_1f4aa at 1665.
     */
    public static final int emoji_1f4aa_1f3fb = 2131231666;
    /**
     * Seventy-two consecutive values 2131231671 through 2131231742 run to emoji_1f4f2; 1743 and
     * 1744 are in the first run.
     */
    public static final int emoji_1f4ab = 2131231671;
    public static final int emoji_1f4ac = 2131231672;
    public static final int emoji_1f4ad = 2131231673;
    public static final int emoji_1f4ae = 2131231674;
    public static final int emoji_1f4af = 2131231675;
    public static final int emoji_1f4b0 = 2131231676;
    public static final int emoji_1f4b1 = 2131231677;
    public static final int emoji_1f4b2 = 2131231678;
    public static final int emoji_1f4b3 = 2131231679;
    public static final int emoji_1f4b4 = 2131231680;
    public static final int emoji_1f4b5 = 2131231681;
    public static final int emoji_1f4b6 = 2131231682;
    public static final int emoji_1f4b7 = 2131231683;
    public static final int emoji_1f4b8 = 2131231684;
    public static final int emoji_1f4b9 = 2131231685;
    public static final int emoji_1f4ba = 2131231686;
    public static final int emoji_1f4bb = 2131231687;
    public static final int emoji_1f4bc = 2131231688;
    public static final int emoji_1f4bd = 2131231689;
    public static final int emoji_1f4be = 2131231690;
    public static final int emoji_1f4bf = 2131231691;
    public static final int emoji_1f4c0 = 2131231692;
    public static final int emoji_1f4c1 = 2131231693;
    public static final int emoji_1f4c2 = 2131231694;
    public static final int emoji_1f4c3 = 2131231695;
    public static final int emoji_1f4c4 = 2131231696;
    public static final int emoji_1f4c5 = 2131231697;
    public static final int emoji_1f4c6 = 2131231698;
    public static final int emoji_1f4c7 = 2131231699;
    public static final int emoji_1f4c8 = 2131231700;
    public static final int emoji_1f4c9 = 2131231701;
    public static final int emoji_1f4ca = 2131231702;
    public static final int emoji_1f4cb = 2131231703;
    public static final int emoji_1f4cc = 2131231704;
    public static final int emoji_1f4cd = 2131231705;
    public static final int emoji_1f4ce = 2131231706;
    public static final int emoji_1f4cf = 2131231707;
    public static final int emoji_1f4d0 = 2131231708;
    public static final int emoji_1f4d1 = 2131231709;
    public static final int emoji_1f4d2 = 2131231710;
    public static final int emoji_1f4d3 = 2131231711;
    public static final int emoji_1f4d4 = 2131231712;
    public static final int emoji_1f4d5 = 2131231713;
    public static final int emoji_1f4d6 = 2131231714;
    public static final int emoji_1f4d7 = 2131231715;
    public static final int emoji_1f4d8 = 2131231716;
    public static final int emoji_1f4d9 = 2131231717;
    public static final int emoji_1f4da = 2131231718;
    public static final int emoji_1f4db = 2131231719;
    public static final int emoji_1f4dc = 2131231720;
    public static final int emoji_1f4dd = 2131231721;
    public static final int emoji_1f4de = 2131231722;
    public static final int emoji_1f4df = 2131231723;
    public static final int emoji_1f4e0 = 2131231724;
    public static final int emoji_1f4e1 = 2131231725;
    public static final int emoji_1f4e2 = 2131231726;
    public static final int emoji_1f4e3 = 2131231727;
    public static final int emoji_1f4e4 = 2131231728;
    public static final int emoji_1f4e5 = 2131231729;
    public static final int emoji_1f4e6 = 2131231730;
    public static final int emoji_1f4e7 = 2131231731;
    public static final int emoji_1f4e8 = 2131231732;
    public static final int emoji_1f4e9 = 2131231733;
    public static final int emoji_1f4ea = 2131231734;
    public static final int emoji_1f4eb = 2131231735;
    public static final int emoji_1f4ec = 2131231736;
    public static final int emoji_1f4ed = 2131231737;
    public static final int emoji_1f4ee = 2131231738;
    public static final int emoji_1f4ef = 2131231739;
    public static final int emoji_1f4f0 = 2131231740;
    public static final int emoji_1f4f1 = 2131231741;
    public static final int emoji_1f4f2 = 2131231742;
    /**
     * Fifty-seven consecutive values 2131231745 through 2131231801 run to emoji_1f52e; 1802 is
     * emoji_1f52f in the first run.
     */
    public static final int emoji_1f4f5 = 2131231745;
    public static final int emoji_1f4f6 = 2131231746;
    public static final int emoji_1f4f7 = 2131231747;
    public static final int emoji_1f4f8 = 2131231748;
    public static final int emoji_1f4f9 = 2131231749;
    public static final int emoji_1f4fa = 2131231750;
    public static final int emoji_1f4fb = 2131231751;
    public static final int emoji_1f4fc = 2131231752;
    public static final int emoji_1f4fd = 2131231753;
    public static final int emoji_1f4ff = 2131231754;
    public static final int emoji_1f500 = 2131231755;
    public static final int emoji_1f501 = 2131231756;
    public static final int emoji_1f502 = 2131231757;
    public static final int emoji_1f503 = 2131231758;
    public static final int emoji_1f504 = 2131231759;
    public static final int emoji_1f505 = 2131231760;
    public static final int emoji_1f506 = 2131231761;
    public static final int emoji_1f507 = 2131231762;
    public static final int emoji_1f508 = 2131231763;
    public static final int emoji_1f509 = 2131231764;
    public static final int emoji_1f50a = 2131231765;
    public static final int emoji_1f50b = 2131231766;
    public static final int emoji_1f50c = 2131231767;
    public static final int emoji_1f50d = 2131231768;
    public static final int emoji_1f50e = 2131231769;
    public static final int emoji_1f50f = 2131231770;
    public static final int emoji_1f510 = 2131231771;
    public static final int emoji_1f511 = 2131231772;
    public static final int emoji_1f512 = 2131231773;
    public static final int emoji_1f513 = 2131231774;
    public static final int emoji_1f514 = 2131231775;
    public static final int emoji_1f515 = 2131231776;
    public static final int emoji_1f516 = 2131231777;
    public static final int emoji_1f517 = 2131231778;
    public static final int emoji_1f518 = 2131231779;
    public static final int emoji_1f519 = 2131231780;
    public static final int emoji_1f51a = 2131231781;
    public static final int emoji_1f51b = 2131231782;
    public static final int emoji_1f51c = 2131231783;
    public static final int emoji_1f51d = 2131231784;
    public static final int emoji_1f51e = 2131231785;
    public static final int emoji_1f51f = 2131231786;
    public static final int emoji_1f520 = 2131231787;
    public static final int emoji_1f521 = 2131231788;
    public static final int emoji_1f522 = 2131231789;
    public static final int emoji_1f523 = 2131231790;
    public static final int emoji_1f524 = 2131231791;
    public static final int emoji_1f525 = 2131231792;
    public static final int emoji_1f526 = 2131231793;
    public static final int emoji_1f527 = 2131231794;
    public static final int emoji_1f528 = 2131231795;
    public static final int emoji_1f529 = 2131231796;
    public static final int emoji_1f52a = 2131231797;
    public static final int emoji_1f52b = 2131231798;
    public static final int emoji_1f52c = 2131231799;
    public static final int emoji_1f52d = 2131231800;
    public static final int emoji_1f52e = 2131231801;
    /**
     * Fifty-eight consecutive values 2131231803 through 2131231860 run to emoji_1f58d; 1861 is
     * emoji_1f590 in the first run.
     */
    public static final int emoji_1f530 = 2131231803;
    public static final int emoji_1f531 = 2131231804;
    public static final int emoji_1f532 = 2131231805;
    public static final int emoji_1f533 = 2131231806;
    public static final int emoji_1f534 = 2131231807;
    public static final int emoji_1f535 = 2131231808;
    public static final int emoji_1f536 = 2131231809;
    public static final int emoji_1f537 = 2131231810;
    public static final int emoji_1f538 = 2131231811;
    public static final int emoji_1f539 = 2131231812;
    public static final int emoji_1f53a = 2131231813;
    public static final int emoji_1f53b = 2131231814;
    public static final int emoji_1f53c = 2131231815;
    public static final int emoji_1f53d = 2131231816;
    public static final int emoji_1f549 = 2131231817;
    public static final int emoji_1f54a = 2131231818;
    public static final int emoji_1f54b = 2131231819;
    public static final int emoji_1f54c = 2131231820;
    public static final int emoji_1f54d = 2131231821;
    public static final int emoji_1f54e = 2131231822;
    public static final int emoji_1f550 = 2131231823;
    public static final int emoji_1f551 = 2131231824;
    public static final int emoji_1f552 = 2131231825;
    public static final int emoji_1f553 = 2131231826;
    public static final int emoji_1f554 = 2131231827;
    public static final int emoji_1f555 = 2131231828;
    public static final int emoji_1f556 = 2131231829;
    public static final int emoji_1f557 = 2131231830;
    public static final int emoji_1f558 = 2131231831;
    public static final int emoji_1f559 = 2131231832;
    public static final int emoji_1f55a = 2131231833;
    public static final int emoji_1f55b = 2131231834;
    public static final int emoji_1f55c = 2131231835;
    public static final int emoji_1f55d = 2131231836;
    public static final int emoji_1f55e = 2131231837;
    public static final int emoji_1f55f = 2131231838;
    public static final int emoji_1f560 = 2131231839;
    public static final int emoji_1f561 = 2131231840;
    public static final int emoji_1f562 = 2131231841;
    public static final int emoji_1f563 = 2131231842;
    public static final int emoji_1f564 = 2131231843;
    public static final int emoji_1f565 = 2131231844;
    public static final int emoji_1f566 = 2131231845;
    public static final int emoji_1f567 = 2131231846;
    public static final int emoji_1f56f = 2131231847;
    public static final int emoji_1f570 = 2131231848;
    public static final int emoji_1f573 = 2131231849;
    public static final int emoji_1f574 = 2131231850;
    public static final int emoji_1f575 = 2131231851;
    public static final int emoji_1f576 = 2131231852;
    public static final int emoji_1f577 = 2131231853;
    public static final int emoji_1f578 = 2131231854;
    public static final int emoji_1f579 = 2131231855;
    public static final int emoji_1f587 = 2131231856;
    public static final int emoji_1f58a = 2131231857;
    public static final int emoji_1f58b = 2131231858;
    public static final int emoji_1f58c = 2131231859;
    public static final int emoji_1f58d = 2131231860;
    /**
     * This value and the next, 1862 and 1868, are six apart, each one above its base in the first
     * run; emoji_1f596's own _1f3fb field is declared in the first run instead.
     */
    public static final int emoji_1f590_1f3fb = 2131231862;
    public static final int emoji_1f595_1f3fb = 2131231868;
    /**
     * Sixteen consecutive values 2131231879 through 2131231894 run to emoji_1f5e3; 1895 is
     * emoji_1f5e8 in the first run.
     */
    public static final int emoji_1f5a5 = 2131231879;
    public static final int emoji_1f5a8 = 2131231880;
    public static final int emoji_1f5b1 = 2131231881;
    public static final int emoji_1f5b2 = 2131231882;
    public static final int emoji_1f5bc = 2131231883;
    public static final int emoji_1f5c2 = 2131231884;
    public static final int emoji_1f5c3 = 2131231885;
    public static final int emoji_1f5c4 = 2131231886;
    public static final int emoji_1f5d1 = 2131231887;
    public static final int emoji_1f5d2 = 2131231888;
    public static final int emoji_1f5d3 = 2131231889;
    public static final int emoji_1f5dc = 2131231890;
    public static final int emoji_1f5dd = 2131231891;
    public static final int emoji_1f5de = 2131231892;
    public static final int emoji_1f5e1 = 2131231893;
    public static final int emoji_1f5e3 = 2131231894;
    /**
     * Seventy-seven consecutive values 2131231896 through 2131231972 run to emoji_1f644; 1973 is
     * emoji_1f645 in the first run.
     */
    public static final int emoji_1f5ef = 2131231896;
    public static final int emoji_1f5f3 = 2131231897;
    public static final int emoji_1f5fa = 2131231898;
    public static final int emoji_1f5fb = 2131231899;
    public static final int emoji_1f5fc = 2131231900;
    public static final int emoji_1f5fd = 2131231901;
    public static final int emoji_1f5fe = 2131231902;
    public static final int emoji_1f5ff = 2131231903;
    public static final int emoji_1f600 = 2131231904;
    public static final int emoji_1f601 = 2131231905;
    public static final int emoji_1f602 = 2131231906;
    public static final int emoji_1f603 = 2131231907;
    public static final int emoji_1f604 = 2131231908;
    public static final int emoji_1f605 = 2131231909;
    public static final int emoji_1f606 = 2131231910;
    public static final int emoji_1f607 = 2131231911;
    public static final int emoji_1f608 = 2131231912;
    public static final int emoji_1f609 = 2131231913;
    public static final int emoji_1f60a = 2131231914;
    public static final int emoji_1f60b = 2131231915;
    public static final int emoji_1f60c = 2131231916;
    public static final int emoji_1f60d = 2131231917;
    public static final int emoji_1f60e = 2131231918;
    public static final int emoji_1f60f = 2131231919;
    public static final int emoji_1f610 = 2131231920;
    public static final int emoji_1f611 = 2131231921;
    public static final int emoji_1f612 = 2131231922;
    public static final int emoji_1f613 = 2131231923;
    public static final int emoji_1f614 = 2131231924;
    public static final int emoji_1f615 = 2131231925;
    public static final int emoji_1f616 = 2131231926;
    public static final int emoji_1f617 = 2131231927;
    public static final int emoji_1f618 = 2131231928;
    public static final int emoji_1f619 = 2131231929;
    public static final int emoji_1f61a = 2131231930;
    public static final int emoji_1f61b = 2131231931;
    public static final int emoji_1f61c = 2131231932;
    public static final int emoji_1f61d = 2131231933;
    public static final int emoji_1f61e = 2131231934;
    public static final int emoji_1f61f = 2131231935;
    public static final int emoji_1f620 = 2131231936;
    public static final int emoji_1f621 = 2131231937;
    public static final int emoji_1f622 = 2131231938;
    public static final int emoji_1f623 = 2131231939;
    public static final int emoji_1f624 = 2131231940;
    public static final int emoji_1f625 = 2131231941;
    public static final int emoji_1f626 = 2131231942;
    public static final int emoji_1f627 = 2131231943;
    public static final int emoji_1f628 = 2131231944;
    public static final int emoji_1f629 = 2131231945;
    public static final int emoji_1f62a = 2131231946;
    public static final int emoji_1f62b = 2131231947;
    public static final int emoji_1f62c = 2131231948;
    public static final int emoji_1f62d = 2131231949;
    public static final int emoji_1f62e = 2131231950;
    public static final int emoji_1f62f = 2131231951;
    public static final int emoji_1f630 = 2131231952;
    public static final int emoji_1f631 = 2131231953;
    public static final int emoji_1f632 = 2131231954;
    public static final int emoji_1f633 = 2131231955;
    public static final int emoji_1f634 = 2131231956;
    public static final int emoji_1f635 = 2131231957;
    public static final int emoji_1f636 = 2131231958;
    public static final int emoji_1f637 = 2131231959;
    public static final int emoji_1f638 = 2131231960;
    public static final int emoji_1f639 = 2131231961;
    public static final int emoji_1f63a = 2131231962;
    public static final int emoji_1f63b = 2131231963;
    public static final int emoji_1f63c = 2131231964;
    public static final int emoji_1f63d = 2131231965;
    public static final int emoji_1f63e = 2131231966;
    public static final int emoji_1f63f = 2131231967;
    public static final int emoji_1f640 = 2131231968;
    public static final int emoji_1f641 = 2131231969;
    public static final int emoji_1f642 = 2131231970;
    public static final int emoji_1f643 = 2131231971;
    public static final int emoji_1f644 = 2131231972;
    /**
     * Values 1974, 1980 and 1986 step by six, each one above its base.
     */
    public static final int emoji_1f645_1f3fb = 2131231974;
    public static final int emoji_1f646_1f3fb = 2131231980;
    public static final int emoji_1f647_1f3fb = 2131231986;
    /**
     * Three values 1991 to 1993 sit between the emoji_1f647 block ending at 1990 and emoji_1f64b
     * at 1994.
     */
    public static final int emoji_1f648 = 2131231991;
    public static final int emoji_1f649 = 2131231992;
    public static final int emoji_1f64a = 2131231993;
    /**
     * Five values 1995 through 2019 stepping by six, each one above its base.
     */
    public static final int emoji_1f64b_1f3fb = 2131231995;
    public static final int emoji_1f64c_1f3fb = 2131232001;
    public static final int emoji_1f64d_1f3fb = 2131232007;
    public static final int emoji_1f64e_1f3fb = 2131232013;
    public static final int emoji_1f64f_1f3fb = 2131232019;
    /**
     * Thirty-five consecutive values 2131232024 through 2131232058 run to emoji_1f6a2; 2059 is
     * emoji_1f6a3 in the first run.
     */
    public static final int emoji_1f680 = 2131232024;
    public static final int emoji_1f681 = 2131232025;
    public static final int emoji_1f682 = 2131232026;
    public static final int emoji_1f683 = 2131232027;
    public static final int emoji_1f684 = 2131232028;
    public static final int emoji_1f685 = 2131232029;
    public static final int emoji_1f686 = 2131232030;
    public static final int emoji_1f687 = 2131232031;
    public static final int emoji_1f688 = 2131232032;
    public static final int emoji_1f689 = 2131232033;
    public static final int emoji_1f68a = 2131232034;
    public static final int emoji_1f68b = 2131232035;
    public static final int emoji_1f68c = 2131232036;
    public static final int emoji_1f68d = 2131232037;
    public static final int emoji_1f68e = 2131232038;
    public static final int emoji_1f68f = 2131232039;
    public static final int emoji_1f690 = 2131232040;
    public static final int emoji_1f691 = 2131232041;
    public static final int emoji_1f692 = 2131232042;
    public static final int emoji_1f693 = 2131232043;
    public static final int emoji_1f694 = 2131232044;
    public static final int emoji_1f695 = 2131232045;
    public static final int emoji_1f696 = 2131232046;
    public static final int emoji_1f697 = 2131232047;
    public static final int emoji_1f698 = 2131232048;
    public static final int emoji_1f699 = 2131232049;
    public static final int emoji_1f69a = 2131232050;
    public static final int emoji_1f69b = 2131232051;
    public static final int emoji_1f69c = 2131232052;
    public static final int emoji_1f69d = 2131232053;
    public static final int emoji_1f69e = 2131232054;
    public static final int emoji_1f69f = 2131232055;
    public static final int emoji_1f6a0 = 2131232056;
    public static final int emoji_1f6a1 = 2131232057;
    public static final int emoji_1f6a2 = 2131232058;
    /**
     * 2131232060 is one above emoji_1f6a3 at 2059.
     */
    public static final int emoji_1f6a3_1f3fb = 2131232060;
    /**
     * Five values 2065 to 2069 up to emoji_1f6a8; 2070 is emoji_1f6a9 in the first run.
     */
    public static final int emoji_1f6a4 = 2131232065;
    public static final int emoji_1f6a5 = 2131232066;
    public static final int emoji_1f6a6 = 2131232067;
    public static final int emoji_1f6a7 = 2131232068;
    public static final int emoji_1f6a8 = 2131232069;
    /**
     * Ten consecutive values 2071 through 2080 run to emoji_1f6b3; 2081 is emoji_1f6b4 in the
     * first run.
     */
    public static final int emoji_1f6aa = 2131232071;
    public static final int emoji_1f6ab = 2131232072;
    public static final int emoji_1f6ac = 2131232073;
    public static final int emoji_1f6ad = 2131232074;
    public static final int emoji_1f6ae = 2131232075;
    public static final int emoji_1f6af = 2131232076;
    public static final int emoji_1f6b0 = 2131232077;
    public static final int emoji_1f6b1 = 2131232078;
    public static final int emoji_1f6b2 = 2131232079;
    public static final int emoji_1f6b3 = 2131232080;
    /**
     * Values 2082, 2088 and 2094 step by six, each one above its base.
     */
    public static final int emoji_1f6b4_1f3fb = 2131232082;
    public static final int emoji_1f6b5_1f3fb = 2131232088;
    public static final int emoji_1f6b6_1f3fb = 2131232094;
    /**
     * Nine consecutive values 2099 through 2107 run to emoji_1f6bf; 2108 is emoji_1f6c0 in the
     * first run.
     */
    public static final int emoji_1f6b7 = 2131232099;
    public static final int emoji_1f6b8 = 2131232100;
    public static final int emoji_1f6b9 = 2131232101;
    public static final int emoji_1f6ba = 2131232102;
    public static final int emoji_1f6bb = 2131232103;
    public static final int emoji_1f6bc = 2131232104;
    public static final int emoji_1f6bd = 2131232105;
    public static final int emoji_1f6be = 2131232106;
    public static final int emoji_1f6bf = 2131232107;
    /**
     * 2131232109 is one above emoji_1f6c0 at 2108.
     */
    public static final int emoji_1f6c0_1f3fb = 2131232109;
    /**
     * Ten consecutive values 2114 through 2123 run to emoji_1f6cf; 2124 is emoji_1f6d0 in the
     * first run.
     */
    public static final int emoji_1f6c1 = 2131232114;
    public static final int emoji_1f6c2 = 2131232115;
    public static final int emoji_1f6c3 = 2131232116;
    public static final int emoji_1f6c4 = 2131232117;
    public static final int emoji_1f6c5 = 2131232118;
    public static final int emoji_1f6cb = 2131232119;
    public static final int emoji_1f6cc = 2131232120;
    public static final int emoji_1f6cd = 2131232121;
    public static final int emoji_1f6ce = 2131232122;
    public static final int emoji_1f6cf = 2131232123;
    /**
     * Nineteen consecutive values 2125 through 2143 run to emoji_1f917; 2144 is emoji_1f918 in the
     * first run.
     */
    public static final int emoji_1f6e0 = 2131232125;
    public static final int emoji_1f6e1 = 2131232126;
    public static final int emoji_1f6e2 = 2131232127;
    public static final int emoji_1f6e3 = 2131232128;
    public static final int emoji_1f6e4 = 2131232129;
    public static final int emoji_1f6e5 = 2131232130;
    public static final int emoji_1f6e9 = 2131232131;
    public static final int emoji_1f6eb = 2131232132;
    public static final int emoji_1f6ec = 2131232133;
    public static final int emoji_1f6f0 = 2131232134;
    public static final int emoji_1f6f3 = 2131232135;
    public static final int emoji_1f910 = 2131232136;
    public static final int emoji_1f911 = 2131232137;
    public static final int emoji_1f912 = 2131232138;
    public static final int emoji_1f913 = 2131232139;
    public static final int emoji_1f914 = 2131232140;
    public static final int emoji_1f915 = 2131232141;
    public static final int emoji_1f916 = 2131232142;
    public static final int emoji_1f917 = 2131232143;
    /**
     * 2131232145 is one above emoji_1f918 at 2144.
     */
    public static final int emoji_1f918_1f3fb = 2131232145;
    /**
     * Fifty-three consecutive values 2131232150 through 2131232202 run to emoji_2615; 2203 is
     * emoji_2618 in the first run.
     */
    public static final int emoji_1f980 = 2131232150;
    public static final int emoji_1f981 = 2131232151;
    public static final int emoji_1f982 = 2131232152;
    public static final int emoji_1f983 = 2131232153;
    public static final int emoji_1f984 = 2131232154;
    public static final int emoji_1f9c0 = 2131232155;
    public static final int emoji_203c = 2131232156;
    public static final int emoji_2049 = 2131232157;
    public static final int emoji_2122 = 2131232158;
    public static final int emoji_2139 = 2131232159;
    public static final int emoji_2194 = 2131232160;
    public static final int emoji_2195 = 2131232161;
    public static final int emoji_2196 = 2131232162;
    public static final int emoji_2197 = 2131232163;
    public static final int emoji_2198 = 2131232164;
    public static final int emoji_2199 = 2131232165;
    public static final int emoji_21a9 = 2131232166;
    public static final int emoji_21aa = 2131232167;
    public static final int emoji_231a = 2131232168;
    public static final int emoji_231b = 2131232169;
    public static final int emoji_2328 = 2131232170;
    public static final int emoji_23e9 = 2131232171;
    public static final int emoji_23ea = 2131232172;
    public static final int emoji_23eb = 2131232173;
    public static final int emoji_23ec = 2131232174;
    public static final int emoji_23ed = 2131232175;
    public static final int emoji_23ee = 2131232176;
    public static final int emoji_23ef = 2131232177;
    public static final int emoji_23f0 = 2131232178;
    public static final int emoji_23f1 = 2131232179;
    public static final int emoji_23f2 = 2131232180;
    public static final int emoji_23f3 = 2131232181;
    public static final int emoji_23f8 = 2131232182;
    public static final int emoji_23f9 = 2131232183;
    public static final int emoji_23fa = 2131232184;
    public static final int emoji_24c2 = 2131232185;
    public static final int emoji_25aa = 2131232186;
    public static final int emoji_25ab = 2131232187;
    public static final int emoji_25b6 = 2131232188;
    public static final int emoji_25c0 = 2131232189;
    public static final int emoji_25fb = 2131232190;
    public static final int emoji_25fc = 2131232191;
    public static final int emoji_25fd = 2131232192;
    public static final int emoji_25fe = 2131232193;
    public static final int emoji_2600 = 2131232194;
    public static final int emoji_2601 = 2131232195;
    public static final int emoji_2602 = 2131232196;
    public static final int emoji_2603 = 2131232197;
    public static final int emoji_2604 = 2131232198;
    public static final int emoji_260e = 2131232199;
    public static final int emoji_2611 = 2131232200;
    public static final int emoji_2614 = 2131232201;
    public static final int emoji_2615 = 2131232202;
    /**
     * 2131232205 is one above emoji_261d at 2204.
     */
    public static final int emoji_261d_1f3fb = 2131232205;
    /**
     * 2131232210 sits between the emoji_261d block ending at 2209 and emoji_2622 at 2211.
     */
    public static final int emoji_2620 = 2131232210;
    /**
     * Six consecutive values 2214 through 2219 run to emoji_263a; 2220 to 2231 are in the first
     * run.
     */
    public static final int emoji_262a = 2131232214;
    public static final int emoji_262e = 2131232215;
    public static final int emoji_262f = 2131232216;
    public static final int emoji_2638 = 2131232217;
    public static final int emoji_2639 = 2131232218;
    public static final int emoji_263a = 2131232219;
    /**
     * Four values 2232 to 2235; 2236 is emoji_2668 in the first run and 2237 is emoji_267b on the
     * line after.
     */
    public static final int emoji_2660 = 2131232232;
    public static final int emoji_2663 = 2131232233;
    public static final int emoji_2665 = 2131232234;
    public static final int emoji_2666 = 2131232235;
    public static final int emoji_267b = 2131232237;
    public static final int emoji_267f = 2131232238;
    /**
     * Six consecutive values 2239 through 2244 run to emoji_2699; 2245 and 2246 are in the first
     * run.
     */
    public static final int emoji_2692 = 2131232239;
    public static final int emoji_2693 = 2131232240;
    public static final int emoji_2694 = 2131232241;
    public static final int emoji_2696 = 2131232242;
    public static final int emoji_2697 = 2131232243;
    public static final int emoji_2699 = 2131232244;
    /**
     * Eleven consecutive values 2247 through 2257 run to emoji_26c8; 2258 is emoji_26ce in the
     * first run.
     */
    public static final int emoji_26a0 = 2131232247;
    public static final int emoji_26a1 = 2131232248;
    public static final int emoji_26aa = 2131232249;
    public static final int emoji_26ab = 2131232250;
    public static final int emoji_26b0 = 2131232251;
    public static final int emoji_26b1 = 2131232252;
    public static final int emoji_26bd = 2131232253;
    public static final int emoji_26be = 2131232254;
    public static final int emoji_26c4 = 2131232255;
    public static final int emoji_26c5 = 2131232256;
    public static final int emoji_26c8 = 2131232257;
    /**
     * Four values 2259 to 2262; 2263 is emoji_26e9 in the first run.
     */
    public static final int emoji_26cf = 2131232259;
    public static final int emoji_26d1 = 2131232260;
    public static final int emoji_26d3 = 2131232261;
    public static final int emoji_26d4 = 2131232262;
    /**
     * Nine consecutive values 2264 through 2272 run to emoji_26f8; 2273 is emoji_26f9 in the first
     * run.
     */
    public static final int emoji_26ea = 2131232264;
    public static final int emoji_26f0 = 2131232265;
    public static final int emoji_26f1 = 2131232266;
    public static final int emoji_26f2 = 2131232267;
    public static final int emoji_26f3 = 2131232268;
    public static final int emoji_26f4 = 2131232269;
    public static final int emoji_26f5 = 2131232270;
    public static final int emoji_26f7 = 2131232271;
    public static final int emoji_26f8 = 2131232272;
    /**
     * 2131232274 is one above emoji_26f9 at 2273.
     */
    public static final int emoji_26f9_1f3fb = 2131232274;
    /**
     * Six consecutive values 2279 through 2284 run to emoji_2709; 2285 is emoji_270a in the first
     * run.
     */
    public static final int emoji_26fa = 2131232279;
    public static final int emoji_26fd = 2131232280;
    public static final int emoji_2702 = 2131232281;
    public static final int emoji_2705 = 2131232282;
    public static final int emoji_2708 = 2131232283;
    public static final int emoji_2709 = 2131232284;
    /**
     * Four values 2286, 2292, 2298 and 2304 step by six, each one above its base.
     */
    public static final int emoji_270a_1f3fb = 2131232286;
    public static final int emoji_270b_1f3fb = 2131232292;
    public static final int emoji_270c_1f3fb = 2131232298;
    public static final int emoji_270d_1f3fb = 2131232304;
    /**
     * Five values 2309 to 2313; 2314 is emoji_2721 in the first run.
     */
    public static final int emoji_270f = 2131232309;
    public static final int emoji_2712 = 2131232310;
    public static final int emoji_2714 = 2131232311;
    public static final int emoji_2716 = 2131232312;
    public static final int emoji_271d = 2131232313;
    /**
     * This value and the next, 2315 and 2316, are followed by emoji_2734 at 2317 in the first run.
     */
    public static final int emoji_2728 = 2131232315;
    public static final int emoji_2733 = 2131232316;
    /**
     * Fifteen consecutive values 2318 through 2332 run to emoji_27b0; 2333 is emoji_27bf in the
     * first run.
     */
    public static final int emoji_2744 = 2131232318;
    public static final int emoji_2747 = 2131232319;
    public static final int emoji_274c = 2131232320;
    public static final int emoji_274e = 2131232321;
    public static final int emoji_2753 = 2131232322;
    public static final int emoji_2754 = 2131232323;
    public static final int emoji_2755 = 2131232324;
    public static final int emoji_2757 = 2131232325;
    public static final int emoji_2763 = 2131232326;
    public static final int emoji_2764 = 2131232327;
    public static final int emoji_2795 = 2131232328;
    public static final int emoji_2796 = 2131232329;
    public static final int emoji_2797 = 2131232330;
    public static final int emoji_27a1 = 2131232331;
    public static final int emoji_27b0 = 2131232332;
    /**
     * Ten consecutive values 2334 through 2343 run to emoji_3030; 2344 is emoji_303d in the first
     * run.
     */
    public static final int emoji_2934 = 2131232334;
    public static final int emoji_2935 = 2131232335;
    public static final int emoji_2b05 = 2131232336;
    public static final int emoji_2b06 = 2131232337;
    public static final int emoji_2b07 = 2131232338;
    public static final int emoji_2b1b = 2131232339;
    public static final int emoji_2b1c = 2131232340;
    public static final int emoji_2b50 = 2131232341;
    public static final int emoji_2b55 = 2131232342;
    public static final int emoji_3030 = 2131232343;
    /**
     * This value and the next, 2345 and 2346, close the second run; 2347 is emoji_871 in the first
     * run.
     */
    public static final int emoji_3297 = 2131232345;
    public static final int emoji_3299 = 2131232346;
    /**
     * Declared after the second run but valued 2131232376, between emoji_x at 2365 and
     * ic_action_send_now at 2377, so it belongs with the first run by value.
     */
    public static final int ic_action_keyboard = 2131232376;
    /**
     * 2131232509 is one above selector_emoji_travel at 2508 and six below
     * sym_keyboard_delete_holo_dark at 2515, so it too fits inside the first run by value despite
     * being declared last.
     */
    public static final int smiley = 2131232509;
}
